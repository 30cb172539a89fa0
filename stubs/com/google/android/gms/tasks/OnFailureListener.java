// Stand-in for Google Play services' OnFailureListener: called when a Task fails (not the real library).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
