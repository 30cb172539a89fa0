/*
 * Turns the platform's per-permission grant results into this package's three-way status codes and
 * passes both arrays, with the original names, to one RequestPermissionsCallback.
 */
package org.galvivo.foundation.permissions;

import org.galvivo.foundation.apphost.PermissionsResultListener;

public class PermissionsResultHandler implements PermissionsResultListener {

    public RequestPermissionsCallback callback;

    public PermissionsResultHandler(RequestPermissionsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // With no callback the result is dropped and nothing is computed.
        if (callback == null) {
            return;
        }

        int[] status = new int[permissions.length];

        for (int i = 0, s = permissions.length; i < s; ++i) {
            String permission = permissions[i];

            // grantResults is read at the same index as permissions, so both arrays must have the
            // same length.
            if (grantResults[i] == android.content.pm.PackageManager.PERMISSION_DENIED) {
                // A denial that can still be asked about again counts as unauthorized, not final.
                if (PermissionsService.shouldShowRequestPermissionRationale(permission)) {
                    status[i] = PermissionsService.PERMISSION_STATUS_UNAUTHORIZED;
                } else {
                    status[i] = PermissionsService.PERMISSION_STATUS_DENIED;
                }
            } else {
                status[i] = PermissionsService.PERMISSION_STATUS_GRANTED;
            }
        }

        callback.onComplete(permissions, grantResults, status);
    }
}
