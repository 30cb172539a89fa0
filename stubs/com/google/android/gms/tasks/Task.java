// Stand-in for Google Play services' Task: the result of an operation, with listeners (not the real library).
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

// Abstract as in the real API; TaskCompletionSource makes the only (anonymous) subclass.
public abstract class Task<TResult> {
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    Task() {}

    // Runs the waiting listeners on the completing thread.
    void complete(TResult result, Exception exception) {
        List<Runnable> toRun;
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true;
            this.result = result;
            this.exception = exception;
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        toRun.forEach(Runnable::run);
    }

    // Runs the action when the task completes, or at once if it already has.
    private Task<TResult> whenComplete(Runnable action) {
        synchronized (this) {
            if (!complete) {
                pending.add(action);
                return this;
            }
        }
        action.run();
        return this;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return whenComplete(() -> listener.onComplete(this));
    }

    // The activity is ignored: the listener runs exactly as with the plain overload.
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return whenComplete(() -> {
            if (isSuccessful()) listener.onSuccess(result);
        });
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return whenComplete(() -> {
            if (exception != null) listener.onFailure(exception);
        });
    }

    // The returned task completes as the continuation's task does, or fails if the continuation throws.
    public <TContinuationResult> Task<TContinuationResult> continueWithTask(
            Continuation<TResult, Task<TContinuationResult>> continuation) {
        TaskCompletionSource<TContinuationResult> next = new TaskCompletionSource<>();
        whenComplete(() -> {
            Task<TContinuationResult> task;
            try {
                task = continuation.then(this);
                if (task == null) throw new NullPointerException("Continuation returned null");
            } catch (Exception e) {
                next.setException(e);
                return;
            }
            task.addOnCompleteListener(done -> next.getTask().complete(done.result, done.exception));
        });
        return next.getTask();
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized TResult getResult() {
        return getResult(RuntimeExecutionException.class);
    }

    public synchronized <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (exceptionType.isInstance(exception)) throw exceptionType.cast(exception);
        if (exception != null) throw new RuntimeExecutionException(exception);
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }
}
