// Stand-in for Google Play services' Continuation: work run after a Task completes (not the real library).
package com.google.android.gms.tasks;

public interface Continuation<TResult, TContinuationResult> {
    TContinuationResult then(Task<TResult> task) throws Exception;
}
