// Stand-in for Minecraft, written from the mod's callers only (not the real code): just the members the mod uses.
package net.minecraft;

public abstract class class_1703 {
    public final java.util.List<class_1735> field_7761 = new java.util.ArrayList<>();
    public final int field_7763;
    final class_3917<?> type;
    private final java.util.List<class_3913> data = new java.util.ArrayList<>();
    private class_1799 cursor = class_1799.field_8037;
    protected class_1703(class_3917<?> type, int syncId) { this.type = type; field_7763 = syncId; }
    protected static void method_17359(class_1263 inventory, int expectedSize) {
        if (inventory.method_5439() < expectedSize) {
            throw new IllegalArgumentException("Container size " + inventory.method_5439() + " is smaller than expected " + expectedSize);
        }
    }
    protected void method_17360(class_3913 properties) { data.add(properties); }
    protected class_1735 method_7621(class_1735 slot) { field_7761.add(slot); return slot; }
    /** Moves the stack into the slots [start, end): first onto equal stacks, then into the first empty slot that takes it. */
    protected boolean method_7616(class_1799 stack, int startIndex, int endIndex, boolean fromLast) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int n = 0; n < endIndex - startIndex && !stack.method_7960(); n++) {
                class_1735 slot = field_7761.get(fromLast ? endIndex - 1 - n : startIndex + n);
                class_1799 in = slot.method_7677();
                if (pass == 0 && !in.method_7960() && class_1799.method_31577(in, stack)) {
                    // Only the stack's limit caps this, unlike Minecraft, which also applies the
                    // slot's own limit.
                    int move = Math.min(stack.method_7947(), in.method_7914() - in.method_7947());
                    if (move <= 0) continue;
                    in.method_7933(move);
                    stack.method_7934(move);
                    slot.method_7668();
                    moved = true;
                } else if (pass == 1 && in.method_7960() && slot.method_7680(stack)) {
                    class_1799 placed = stack.method_7972();
                    placed.method_7939(Math.min(stack.method_7947(), stack.method_7914()));
                    stack.method_7934(placed.method_7947());
                    slot.method_53512(placed);
                    return true;
                }
            }
        }
        return moved;
    }
    public class_1799 method_34255() { return cursor; }
    public abstract boolean method_7597(class_1657 player);
    public abstract class_1799 method_7601(class_1657 player, int slot);
    /** Gives a carried stack back to the player. */
    public void method_7595(class_1657 player) {
        if (cursor.method_7960()) return;
        player.method_31548().method_7394(cursor);
        if (!cursor.method_7960()) player.method_7328(cursor, false);
        cursor = class_1799.field_8037;
    }

    /** Stand-in: a slot click sent by the client. PICKUP takes the slot's stack onto the cursor or puts the
     * cursor stack down (merging equal stacks, swapping others); slot -999 drops it. QUICK_MOVE runs method_7601. */
    public void click(int slotId, class_1713 type, class_1657 player) {
        if (type == class_1713.field_7794) {
            if (slotId >= 0 && slotId < field_7761.size()) method_7601(player, slotId);
            return;
        }
        if (slotId == -999) {
            if (!cursor.method_7960()) player.method_7328(cursor, false);
            cursor = class_1799.field_8037;
            return;
        }
        if (slotId < 0 || slotId >= field_7761.size()) return;
        class_1735 slot = field_7761.get(slotId);
        class_1799 in = slot.method_7677();
        // Takes the whole stack whatever the button, unlike Minecraft, where a right-click takes
        // half.
        if (cursor.method_7960()) {
            cursor = in;
            slot.method_53512(class_1799.field_8037);
        } else if (!slot.method_7680(cursor)) {
            return;
        } else if (!in.method_7960() && class_1799.method_31577(in, cursor)) {
            int move = Math.min(cursor.method_7947(), in.method_7914() - in.method_7947());
            in.method_7933(move);
            cursor.method_7934(move);
            slot.method_7668();
            if (cursor.method_7960()) cursor = class_1799.field_8037;
        } else {
            slot.method_53512(cursor);
            cursor = in;
        }
    }
}
