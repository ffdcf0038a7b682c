package com.priviza.quantum.tasks.subclasses;

import com.priviza.quantum.entity.PlatformEntity;
import com.priviza.quantum.entity.PlatformWorld;
import com.priviza.quantum.entity.Pos3d;
import com.priviza.quantum.tasks.TaskContext;
import com.priviza.quantum.tasks.TaskStatus;

import java.util.List;
import java.util.Optional;

final class MiningPhases {
    private MiningPhases() {}
    static Optional<Pos3d> doExpansiveScan(PlatformWorld w, PlatformEntity me, List<Pos3d> excluded, List<String> ids) { return Optional.empty(); }
    static boolean queueContains(MiningState s, Pos3d p) { return false; }
    static TaskStatus tickBranchMine(MiningState s, TaskContext c, PlatformEntity me, PlatformWorld w, List<String> ids) { return TaskStatus.FAILED; }
    static TaskStatus tickStairsDescent(MiningState s, Pos3d target, TaskContext c, PlatformEntity me, PlatformWorld w, List<String> ids) { return TaskStatus.FAILED; }
    static TaskStatus tickDirectMine(MiningState s, Pos3d target, TaskContext c, PlatformEntity me, PlatformWorld w, List<String> ids) { return TaskStatus.FAILED; }
    static int veinCheckAndPush(MiningState s, PlatformWorld w, Pos3d justBroken, List<String> ids) { return 0; }
}
