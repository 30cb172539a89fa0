// Stand-in for Google Play services' TaskCompletionSource: a Task completed by hand (not the real library).
package com.google.android.gms.tasks;

import java.util.Objects;

public class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new Task<>() {};

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.complete(result, null);
    }

    public void setException(Exception e) {
        task.complete(null, Objects.requireNonNull(e, "exception"));
    }
}
