// Stand-in for the game's chat commands and status screen (the host's player input), not the real code.
package standin;

import com.mojang.brigadier.CommandDispatcher;
import com.priviza.quantum.entity.PlatformEntity;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.*;
import net.minecraft.server.MinecraftServer;

public final class Commands {
    private static final class_2960 COMPANION = class_2960.method_60655("quantum", "companion");
    private static final class_1304[] SLOTS = {class_1304.field_6173, class_1304.field_6171, class_1304.field_6169,
            class_1304.field_6174, class_1304.field_6172, class_1304.field_6166};
    private static final String[] SLOT_NAMES = {"mainhand", "offhand", "head", "chest", "legs", "feet"};

    private static CommandDispatcher<FabricClientCommandSource> clientCommands;

    private Commands() {}

    /** Runs one game command line ("/setblock ...", "/fill ...", "/give ...", "/summon ...", "/tp ...", "/damage ..."); returns its feedback. */
    public static String run(MinecraftServer server, class_3222 player, String line) {
        // The client commands the mod registered come first, as the game's chat sends them there.
        if (clientCommands == null) {
            clientCommands = new CommandDispatcher<>();
            for (ClientCommandRegistrationCallback l : ClientCommandRegistrationCallback.EVENT.listeners()) l.register(clientCommands, null);
        }
        if (clientCommands.execute(line.trim().substring(1), null) >= 0) return "";
        String[] a = line.trim().replaceFirst("^/", "").split("\\s+");
        class_3218 world = server.method_30002();
        try {
            switch (a[0]) {
                case "setblock" -> {
                    class_2338 pos = pos(player, a, 1);
                    // The set's result and any mode word after the block are ignored here, so a
                    // change is always reported; the game's /setblock fails when the block already
                    // has that state.
                    world.method_8501(pos, state(a[4]));
                    return "Changed the block at " + pos.method_23854();
                }
                case "fill" -> {
                    class_2338 from = pos(player, a, 1), to = pos(player, a, 4);
                    class_2680 state = state(a[7]);
                    int n = 0;
                    // Unlike the game's /fill, there is no 32768-block volume limit and no mode
                    // word, and a fill that changes nothing still reports success with 0.
                    for (int x = Math.min(from.method_10263(), to.method_10263()); x <= Math.max(from.method_10263(), to.method_10263()); x++)
                        for (int y = Math.min(from.method_10264(), to.method_10264()); y <= Math.max(from.method_10264(), to.method_10264()); y++)
                            for (int z = Math.min(from.method_10260(), to.method_10260()); z <= Math.max(from.method_10260(), to.method_10260()); z++)
                                if (world.method_8501(new class_2338(x, y, z), state)) n++;
                    return "Successfully filled " + n + " block(s)";
                }
                case "give" -> {
                    // The item comes from a[1] with no targets, so this takes "/give <item>
                    // [count]" for the one player, where the game's /give names targets first.
                    class_2960 id = id(a[1]);
                    if (!class_7923.field_41178.method_10250(id)) return "Unknown item: " + a[1];
                    int count = a.length > 2 ? Integer.parseInt(a[2]) : 1;
                    class_1799 stack = new class_1799(class_7923.field_41178.method_63535(id), count);
                    player.method_31548().method_7394(stack);
                    return "Gave " + (count - stack.method_7947()) + " [" + id + "] to " + player.method_5477().getString();
                }
                case "summon" -> {
                    class_2960 id = id(a[1]);
                    if (!class_7923.field_41177.method_10250(id)) return "Unknown entity: " + a[1];
                    // Coordinates are required here and floored to a block; the game's /summon
                    // defaults to the sender's position and keeps fractional coordinates.
                    class_2338 at = pos(player, a, 2);
                    double x = at.method_10263() + 0.5, y = at.method_10264(), z = at.method_10260() + 0.5;
                    class_1297 entity;
                    if (id.method_12832().equals("item")) {
                        // "/summon item x y z [item id] [count]": the dropped stack, stone when not given.
                        class_1792 item = class_7923.field_41178.method_63535(id(a.length > 5 ? a[5] : "stone"));
                        entity = new class_1542(world, x, y, z, new class_1799(item, a.length > 6 ? Integer.parseInt(a[6]) : 1));
                    } else {
                        entity = class_7923.field_41177.method_63535(id).create(world);
                        if (entity == null) return "Unable to summon entity: " + id;
                        entity.method_5814(x, y, z);
                    }
                    world.method_8649(entity);
                    return "Summoned new " + entity.method_5477().getString() + " #" + entity.method_5628();
                }
                case "tp" -> {
                    // "/tp [player|companion|id] x y z": the player when no target is named.
                    boolean named = a.length > 4;
                    // Only "player", "companion" or a numeric entity id are targets, not the
                    // game's selectors or names, and the destination is floored then centred: 10.3
                    // 64.7 2 gives 10.5 64 2.5.
                    class_1297 who = named ? entity(world, player, a[1]) : player;
                    class_2338 to = pos(player, a, named ? 2 : 1);
                    who.method_5859(to.method_10263() + 0.5, to.method_10264(), to.method_10260() + 0.5);
                    return "Teleported " + who.method_5477().getString() + " to " + to.method_23854();
                }
                case "damage" -> {
                    class_1297 target = entity(world, player, a[1]);
                    // "by" is looked for right after the amount, where the game's /damage puts a
                    // damage type first; that type is not read, and the kind comes from the
                    // attacker instead.
                    class_1297 attacker = a.length > 4 && a[3].equals("by") ? entity(world, player, a[4]) : null;
                    if (!(target instanceof class_1309 living)) return "No entity was found: " + a[1];
                    float amount = Float.parseFloat(a[2]);
                    String kind = attacker == null ? "generic" : attacker instanceof class_1657 ? "player" : "mob";
                    living.method_64397(world, new class_1282(kind, attacker, attacker), amount);
                    return "Applied " + amount + " damage to " + living.method_5477().getString() + " (health " + living.method_6032() + ")";
                }
                default -> { return "Unknown command: " + a[0]; }
            }
        } catch (RuntimeException e) {
            return "Bad command '" + line + "': " + e;
        }
    }

    /** What the game shows a player: positions, health, hunger, inventories and held items, nearby entities. */
    public static String status(MinecraftServer server, class_3222 player) {
        class_3218 world = server.method_30002();
        StringBuilder out = new StringBuilder();
        out.append("Player ").append(describe(player)).append('\n');
        out.append("  equipment: ").append(equipment(player)).append('\n');
        List<String> stacks = new ArrayList<>();
        List<class_1799> main = player.method_31548().method_67533();
        for (int i = 0; i < main.size(); i++) if (!main.get(i).method_7960()) stacks.add(i + "=" + stack(main.get(i)));
        out.append("  inventory: ").append(stacks.isEmpty() ? "empty" : String.join(", ", stacks)).append('\n');
        class_1297 companion = companion(world);
        if (companion instanceof class_1309 living) {
            out.append("Companion ").append(describe(living));
            if (companion instanceof PlatformEntity pe) {
                out.append(" hunger ").append(pe.getHungerLevel()).append("/20").append('\n');
                out.append("  equipment: ").append(equipment(living)).append('\n');
                out.append("  inventory: ").append(pe.inventorySnapshot().isEmpty() ? "empty" : pe.inventorySnapshot()).append('\n');
            } else {
                out.append('\n');
            }
        } else {
            out.append("Companion: none\n");
        }
        out.append("Nearby entities:\n");
        for (class_1297 e : world.method_18198(class_5575.method_31795(class_1297.class), e -> e != player && e != companion)) {
            double dx = e.method_23317() - player.method_23317(), dz = e.method_23321() - player.method_23321();
            if (dx * dx + dz * dz > 64 * 64) continue;
            out.append("  #").append(e.method_5628()).append(' ').append(class_7923.field_41177.method_10221(e.method_5864()));
            if (e instanceof class_1542 item) out.append(' ').append(stack(item.method_6983()));
            out.append(" at ").append(xyz(e));
            if (e instanceof class_1309 living) out.append(" health ").append(living.method_6032());
            out.append('\n');
        }
        return out.toString();
    }

    private static String describe(class_1309 e) {
        return "#" + e.method_5628() + " \"" + e.method_5477().getString() + "\" at " + xyz(e)
                + " health " + e.method_6032() + "/" + e.method_6063();
    }

    private static String xyz(class_1297 e) {
        return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", e.method_23317(), e.method_23318(), e.method_23321());
    }

    private static String equipment(class_1309 e) {
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < SLOTS.length; i++) {
            class_1799 s = e.method_6118(SLOTS[i]);
            if (!s.method_7960()) parts.add(SLOT_NAMES[i] + "=" + stack(s));
        }
        return parts.isEmpty() ? "none" : String.join(", ", parts);
    }

    private static String stack(class_1799 s) {
        return s.method_7947() + " " + class_7923.field_41178.method_10221(s.method_7909());
    }

    private static class_1297 companion(class_3218 world) {
        for (class_1297 e : world.method_18198(class_5575.method_31795(class_1297.class), e -> e.method_5805()))
            if (COMPANION.equals(class_7923.field_41177.method_10221(e.method_5864()))) return e;
        return null;
    }

    /** "player", "companion" or a numeric entity id. */
    private static class_1297 entity(class_3218 world, class_3222 player, String who) {
        return who.equals("player") ? player : who.equals("companion") ? companion(world) : world.method_8469(Integer.parseInt(who));
    }

    private static class_2960 id(String text) {
        return class_2960.method_60654(text.contains(":") ? text : "minecraft:" + text);
    }

    /** Three coordinates from a[i]; "~" and "~n" are relative to the player. */
    private static class_2338 pos(class_3222 player, String[] a, int i) {
        double[] base = {player.method_23317(), player.method_23318(), player.method_23321()};
        double[] c = new double[3];
        for (int k = 0; k < 3; k++) {
            // Only "~" relative values and plain numbers are read; the game's "^" local
            // coordinates fail to parse here and end as a bad command.
            String t = a[i + k];
            c[k] = t.startsWith("~") ? base[k] + (t.length() > 1 ? Double.parseDouble(t.substring(1)) : 0) : Double.parseDouble(t);
        }
        return class_2338.method_49637(c[0], c[1], c[2]);
    }

    /** "id" or "id[key=value,...]" as a block state. */
    private static class_2680 state(String text) {
        int bracket = text.indexOf('[');
        class_2960 id = id(bracket < 0 ? text : text.substring(0, bracket));
        if (!class_7923.field_41175.method_10250(id)) throw new IllegalArgumentException("Unknown block: " + id);
        class_2248 block = class_7923.field_41175.method_63535(id);
        class_2680 state = block.method_9564();
        if (bracket < 0) return state;
        for (String pair : text.substring(bracket + 1, text.length() - 1).split(",")) {
            String[] kv = pair.split("=");
            state = with(state, block.method_9595().method_11663(kv[0].trim()), kv[1].trim());
        }
        return state;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static class_2680 with(class_2680 state, class_2769 property, String value) {
        if (property == null) throw new IllegalArgumentException("Unknown property in " + value);
        return state.method_11657(property, (Comparable) property.method_11900(value).orElseThrow());
    }
}
