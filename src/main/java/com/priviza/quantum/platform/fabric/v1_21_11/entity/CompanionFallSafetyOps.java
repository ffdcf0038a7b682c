package com.priviza.quantum.platform.fabric.v1_21_11.entity;

import com.priviza.quantum.platform.fabric.v1_21_11.tasks.chains.FabricMLGBucketTask;
import com.priviza.quantum.tasks.chains.FallSafetyTask;

/**
 * Per-entity {@link FabricMLGBucketTask} accessor. The task is created
 * lazily on the first {@code getOrCreate()} call and reused afterwards.
 */
public final class CompanionFallSafetyOps {

    private final FabricCompanionEntity owner;
    /**
     * The task is created lazily and held per entity. Access is unsynchronized, so it is assumed
     * to be used from one thread.
     */
    private FabricMLGBucketTask task;

    public CompanionFallSafetyOps(FabricCompanionEntity owner) {
        this.owner = owner;
    }

    public FallSafetyTask getOrCreate() {
        // The task is built once and the same instance is returned, so its state persists across
        // calls.
        if (task == null) task = new FabricMLGBucketTask(owner);
        return task;
    }
}
