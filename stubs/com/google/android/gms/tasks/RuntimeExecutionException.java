// Stand-in for Google Play services' RuntimeExecutionException: wraps a failed Task's exception (not the real library).
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
