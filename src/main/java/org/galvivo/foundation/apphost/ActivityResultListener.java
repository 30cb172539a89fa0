package org.galvivo.foundation.apphost;

import android.content.Intent;

/**
 * Indicates we want to be notified of activity results.
 */
public interface ActivityResultListener extends ActivityListener {

    /**
     * Invoked when an activity result is returned.
     *
     * @param requestCode The request code (application defined).
     * @param resultCode  The result code {@see android.app.Activity#RESULT_OK}
     * @param intent      The intent (if not null).
     */
    void onActivityResult(int requestCode, int resultCode, Intent intent);
}
