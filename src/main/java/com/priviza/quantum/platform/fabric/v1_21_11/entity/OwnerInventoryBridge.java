package com.priviza.quantum.platform.fabric.v1_21_11.entity;

import com.priviza.quantum.core.QuantumLogger;

/**
 * Companion ↔ owner inventory transfer helpers for
 * {@link FabricCompanionEntity}.
 *
 * <ul>
 *   <li>{@link #takeFromOwner} — remove up to {@code count} items
 *       whose id matches a name substring from the OWNER's
 *       inventory (main section only).</li>
 *   <li>{@link #giveToOwner} — insert {@code count} items into
 *       the owner's player inventory, dropping any leftover at the
 *       owner's feet.</li>
 * </ul>
 *
 * <p>Both helpers run the mutation on the server's main thread via
 * {@code execute()} and block up to {@link #EXEC_AWAIT_SECONDS}
 * waiting for it to complete, so the count they return reflects
 * the finished mutation.
 */
final class OwnerInventoryBridge {

    /** Server-main-thread execute timeout. */
    private static final long EXEC_AWAIT_SECONDS = 2L;

    private OwnerInventoryBridge() { /* utility class */ }


    /**
     * Remove up to {@code count} items whose ID contains
     * {@code nameSubstring} (case-insensitive, also tried in
     * snake_case and without a trailing 's') from the OWNER's
     * inventory (main section only), decrementing each matching
     * stack in place. When a stack's path equals one of those forms,
     * only such stacks are taken. Returns the total removed.
     */
    static int takeFromOwner(String nameSubstring, int count) {
        if (nameSubstring == null || nameSubstring.isBlank() || count <= 0) return 0;
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc == null) return 0;
        net.minecraft.server.MinecraftServer server = mc.method_1576();
        if (server == null) return 0;
        // The owner is the player entity on the integrated server that has the same UUID as the
        // local client player; without a local world and player, nothing moves.
        net.minecraft.class_3222 sp = (mc.field_1724 == null) ? null
                : server.method_3760().method_14602(mc.field_1724.method_5667());
        if (sp == null) return 0;
        java.util.concurrent.atomic.AtomicInteger removed = new java.util.concurrent.atomic.AtomicInteger(0);
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // Three encodings of the caller's name: [raw] is the
        // lowercased, trimmed literal; [snake] replaces spaces with
        // underscores; [singular] strips a trailing 's' from the
        // snake form. matchesAny counts a hit on any of them.
        String lcRaw = nameSubstring.toLowerCase(java.util.Locale.ROOT).trim();
        String lcSnake = lcRaw.replace(' ', '_');
        // The length guard keeps a lone "s" from becoming an empty needle, which would match every
        // id.
        String lcSingular = (lcSnake.endsWith("s") && lcSnake.length() > 1)
                ? lcSnake.substring(0, lcSnake.length() - 1) : lcSnake;
        // The work runs on the server thread, and this thread waits on the latch; after a timeout,
        // removed may still be 0 or a partial count.
        server.execute(() -> {
            try {
                int remaining = count;
                net.minecraft.class_1661 inv = sp.method_31548();
                int size = inv.method_67533().size();
                // An exact path match narrows the scan to exact matches, so "beef" never takes
                // cooked beef while raw beef is there; the companion receives the named item.
                java.util.List<String> forms = java.util.List.of(lcRaw, lcSnake, lcSingular);
                boolean exact = false;
                for (net.minecraft.class_1799 st : inv.method_67533())
                    exact |= !st.method_7960() && forms.contains(net.minecraft.class_7923.field_41178.method_10221(st.method_7909()).method_12832());
                // Only the main inventory list is scanned, in slot order, until count is met. A
                // request for 10 with stacks of 4 and 64 takes 4, then 6.
                for (int i = 0; i < size && remaining > 0; i++) {
                    net.minecraft.class_1799 stack = inv.method_67533().get(i);
                    if (stack.method_7960()) continue;
                    net.minecraft.class_2960 key = net.minecraft.class_7923.field_41178.method_10221(stack.method_7909());
                    if (key == null) continue;
                    if (exact ? !forms.contains(key.method_12832()) : !matchesAny(key, lcRaw, lcSnake, lcSingular)) continue;
                    int take = Math.min(stack.method_7947(), remaining);
                    stack.method_7934(take);
                    remaining -= take;
                    removed.addAndGet(take);
                }
                // Marks the inventory changed once, after all decrements.
                inv.method_5431();
            } catch (Throwable t) {
                QuantumLogger.warn("INVENTORY_TRANSFER", "takeFromOwner threw — " + t.getClass().getSimpleName() + ": " + t.getMessage());
            } finally {
                // The latch is counted down in finally, so an exception in the loop never makes
                // the caller wait the full timeout.
                done.countDown();
            }
        });
        awaitExec(done);
        return removed.get();
    }


    /**
     * Insert {@code count} of [itemId] into the OWNER's player
     * inventory, dropping any leftover at the owner's feet.
     * Returns the count handed over, placed or dropped.
     */
    static int giveToOwner(String itemId, int count) {
        if (itemId == null || itemId.isBlank() || count <= 0) return 0;
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc == null) return 0;
        net.minecraft.server.MinecraftServer server = mc.method_1576();
        if (server == null) return 0;
        net.minecraft.class_3222 sp = (mc.field_1724 == null) ? null
                : server.method_3760().method_14602(mc.field_1724.method_5667());
        if (sp == null) return 0;
        net.minecraft.class_1792 item = resolveItemForGive(itemId);
        if (item == null) {
            QuantumLogger.warn("INVENTORY_TRANSFER",
                    "giveToOwner — couldn't resolve item id '" + itemId
                    + "' (normalised forms tried)");
            return 0;
        }
        java.util.concurrent.atomic.AtomicInteger added = new java.util.concurrent.atomic.AtomicInteger(0);
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        server.execute(() -> {
            try {
                net.minecraft.class_1799 stack = new net.minecraft.class_1799(item, count);
                int original = stack.method_7947();
                // Insertion shrinks the given stack in place; what remains in it is the leftover.
                boolean ok = sp.method_31548().method_7394(stack);
                if (ok && stack.method_7960()) {
                    added.set(original);
                } else {
                    int leftover = stack.method_7947();
                    int placed = original - leftover;
                    // The leftover is dropped at the owner's feet and counted as given, so a caller
                    // does not hand it over a second time.
                    added.set(placed + leftover);
                    if (leftover > 0) sp.method_7328(stack, false);
                }
                sp.method_31548().method_5431();
            } catch (Throwable t) {
                QuantumLogger.warn("INVENTORY_TRANSFER", "giveToOwner threw — " + t.getClass().getSimpleName() + ": " + t.getMessage());
            } finally {
                done.countDown();
            }
        });
        awaitExec(done);
        return added.get();
    }


    // ───────────────────────────────────────────────────────────────
    //  Helpers
    // ───────────────────────────────────────────────────────────────

    /** True iff {@code key} (a registry id) contains
     * {@code lc} (a lowercased substring) in either the path
     * or the full {@code namespace:path} string. */
    private static boolean matches(net.minecraft.class_2960 key, String lc) {
        // This helper is not called by either transfer method, which use matchesAny instead.
        return key.method_12832().toLowerCase(java.util.Locale.ROOT).contains(lc)
                || key.toString().toLowerCase(java.util.Locale.ROOT).contains(lc);
    }

    /** True iff the full id or the path of {@code key} contains
     * any of {@code raw}, {@code snake} or {@code singular}. */
    private static boolean matchesAny(net.minecraft.class_2960 key, String raw, String snake, String singular) {
        String full = key.toString().toLowerCase(java.util.Locale.ROOT);
        String path = key.method_12832().toLowerCase(java.util.Locale.ROOT);
        return full.contains(raw) || path.contains(raw)
                || full.contains(snake) || path.contains(snake)
                || full.contains(singular) || path.contains(singular);
    }

    /** Awaits a {@link java.util.concurrent.CountDownLatch}
     * within {@link #EXEC_AWAIT_SECONDS}; on interruption
     * re-sets the interrupt flag. */
    private static void awaitExec(java.util.concurrent.CountDownLatch done) {
        try {
            // The result of await is ignored: after 2 seconds the caller goes on and reads
            // whatever count the task has set by then.
            done.await(EXEC_AWAIT_SECONDS, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
    }


    /**
     * Resolve a raw item-id string into a registered
     * {@link net.minecraft.class_1792}. Lowercases and trims the
     * input, drops any namespace prefix, and tries snake_case and
     * space-stripped forms, each with and without a trailing 's',
     * under the {@code minecraft} namespace.
     *
     * <p>Returns null if no variant resolves; parse failures on a
     * form are swallowed and the next form is tried.
     */
    private static net.minecraft.class_1792 resolveItemForGive(String itemId) {
        String raw = itemId.toLowerCase(java.util.Locale.ROOT).trim();
        if (raw.contains(":")) raw = raw.substring(raw.indexOf(':') + 1);
        String snake = raw.replace(' ', '_');
        String nospace = raw.replace(" ", "");
        String snakeSingular = (snake.endsWith("s") && snake.length() > 1)
                ? snake.substring(0, snake.length() - 1) : snake;
        String nospaceSingular = (nospace.endsWith("s") && nospace.length() > 1)
                ? nospace.substring(0, nospace.length() - 1) : nospace;
        // The unstripped forms first, so an id that is itself registered wins over its singular.
        String[] forms = { snake, nospace, raw, snakeSingular, nospaceSingular };
        for (String form : forms) {
            // Only prepend the default namespace when the form has
            // no colon of its own.
            String candidate = form.contains(":") ? form : "minecraft:" + form;
            try {
                net.minecraft.class_2960 id = net.minecraft.class_2960.method_60654(candidate);
                // Ids that are not registered are skipped here, so the registry's default entry is
                // never returned for a name it does not know.
                if (!net.minecraft.class_7923.field_41178.method_10250(id)) continue;
                // Only accept the lookup if it round-trips to the
                // same id (not a default fallback entry).
                net.minecraft.class_1792 resolved = net.minecraft.class_7923.field_41178.method_63535(id);
                net.minecraft.class_2960 roundTrip =
                        net.minecraft.class_7923.field_41178.method_10221(resolved);
                // Resolves only when the registry maps the item back to the exact id that was
                // asked for.
                if (roundTrip != null && roundTrip.equals(id)) return resolved;
            } catch (Throwable t) {
                // Invalid id string (e.g. containing spaces); try
                // the next form.
            }
        }
        return null;
    }

}
