package com.priviza.quantum.platform.fabric.v1_21_11.entity;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_11368;
import net.minecraft.class_11372;

/**
 * Lifetime gameplay statistics for a single companion character. One of these
 * lives per companion — they're a persistent part of <em>this</em> character,
 * not of the player or the session.
 *
 * <p>This is a single lifetime tally, not time-bucketed (no daily/weekly or
 * session rollups). Deltas are supplied by callers (e.g. the result of a
 * mining or crafting run); this class only counts. All state is plain
 * {@link AtomicInteger} and mutation is safe from any thread.
 *
 * <p>{@link #writeNbt} / {@link #readNbt} take a key prefix for the stored keys.
 */
public final class CompanionStats {

	private final AtomicInteger kills = new AtomicInteger(0);
	private final AtomicInteger deaths = new AtomicInteger(0);
	private final AtomicInteger mined = new AtomicInteger(0);
	private final AtomicInteger crafted = new AtomicInteger(0);
	private final AtomicInteger smelted = new AtomicInteger(0);
	private final AtomicInteger eaten = new AtomicInteger(0);

	/** Record a confirmed kill. Not a batched count — one call per kill. */
	public void logKill() {
		kills.incrementAndGet();
	}

	/** Record the companion's death. */
	public void logDeath() {
		deaths.incrementAndGet();
	}

	/** Record blocks mined. Non-positive deltas are ignored. */
	public void logMined(int count) {
		// Zero and negative counts are dropped, so the counter can never go down.
		if (count > 0) mined.addAndGet(count);
	}

	/** Record items crafted. Non-positive deltas are ignored. */
	public void logCrafted(int count) {
		if (count > 0) crafted.addAndGet(count);
	}

	/** Record items smelted. Non-positive deltas are ignored. */
	public void logSmelted(int count) {
		if (count > 0) smelted.addAndGet(count);
	}

	/** Record a finished eat action. */
	public void logEaten() {
		eaten.incrementAndGet();
	}

	public int getKills() { return kills.get(); }
	public int getDeaths() { return deaths.get(); }
	public int getMined() { return mined.get(); }
	public int getCrafted() { return crafted.get(); }
	public int getSmelted() { return smelted.get(); }
	public int getEaten() { return eaten.get(); }

	/**
	 * Reset the whole character record to zero. The reset is per-counter
	 * atomic but not a single transaction across all six.
	 */
	public void resetAll() {
		kills.set(0);
		deaths.set(0);
		mined.set(0);
		crafted.set(0);
		smelted.set(0);
		eaten.set(0);
	}

	/**
	 * Serialise all six counters into {@code out} under keys prefixed by
	 * {@code keyPrefix} (e.g. {@code "QuantumStats"} → {@code QuantumStatsKills}).
	 * Does nothing if either argument is null.
	 */
	public void writeNbt(class_11372 out, String keyPrefix) {
		if (out == null || keyPrefix == null) return;
		// Keys are the prefix with the stat name appended. With the prefix "QuantumStats" they
		// come out as QuantumStatsKills, QuantumStatsDeaths and so on.
		out.method_71465(keyPrefix + "Kills", kills.get());
		out.method_71465(keyPrefix + "Deaths", deaths.get());
		out.method_71465(keyPrefix + "Mined", mined.get());
		out.method_71465(keyPrefix + "Crafted", crafted.get());
		out.method_71465(keyPrefix + "Smelted", smelted.get());
		out.method_71465(keyPrefix + "Eaten", eaten.get());
	}

	/**
	 * Restore counters from {@code in}. Missing keys default to 0 and negative
	 * values are clamped to 0.
	 */
	public void readNbt(class_11368 in, String keyPrefix) {
		if (in == null || keyPrefix == null) return;
		// A missing key becomes 0 and a negative stored value is clamped up to 0. A null argument
		// leaves every counter as it was.
		kills.set(Math.max(0, in.method_71424(keyPrefix + "Kills", 0)));
		deaths.set(Math.max(0, in.method_71424(keyPrefix + "Deaths", 0)));
		mined.set(Math.max(0, in.method_71424(keyPrefix + "Mined", 0)));
		crafted.set(Math.max(0, in.method_71424(keyPrefix + "Crafted", 0)));
		smelted.set(Math.max(0, in.method_71424(keyPrefix + "Smelted", 0)));
		eaten.set(Math.max(0, in.method_71424(keyPrefix + "Eaten", 0)));
	}
}
