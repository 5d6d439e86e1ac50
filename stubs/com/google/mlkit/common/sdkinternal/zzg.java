// Stands in for ML Kit's internal task continuation (com.google.mlkit.common.sdkinternal.zzg):
// then() hands the finished task to the function it was made with and returns the next task.
package com.google.mlkit.common.sdkinternal;

import java.util.function.Function;

import unnamed.PendingTask;

public class zzg {
    private final Function<PendingTask, PendingTask> next;

    public zzg(Function<PendingTask, PendingTask> next) {
        this.next = next;
    }

    public Object then(PendingTask task) throws Exception {
        return next.apply(task);
    }
}
