/*
 * Checks and requests Android runtime permissions for the host app and reports the outcome to
 * Unity callbacks. Below Android M permissions are granted at install time, so every check and
 * request reports granted without asking. From M on, requests go through AppHost, and a
 * PermissionsResultHandler maps each outcome to the status constants below. The Unity-facing
 * overloads reduce those statuses to one int for a single permission, or to a JSON object keyed by
 * permission name.
 */
package org.galvivo.foundation.permissions;

import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.JsonObject;

import org.galvivo.foundation.apphost.AppHost;
import org.galvivo.foundation.callbacks.UnityInt32Callback;
import org.galvivo.foundation.callbacks.UnityJsonCallback;

public final class PermissionsService {

    /**
     * Values sent to Unity are 0 for unauthorized (not settled, can ask again), 1 for granted and
     * 2 for denied.
     */
    public static final int PERMISSION_STATUS_UNAUTHORIZED = 0;
    public static final int PERMISSION_STATUS_GRANTED = 1;
    public static final int PERMISSION_STATUS_DENIED = 2;

    public static int checkPermission(String permission) {
        // Install-time grants apply below M, so the answer is always granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return PackageManager.PERMISSION_GRANTED;
        }

        return AppHost.checkSelfPermission(permission);
    }

    /**
     * Request a permission from this host.
     *
     * @param permission the permission to request.
     * @param callback   the callback for a status.
     */
    public static void requestPermission(String permission, UnityInt32Callback callback) {
        requestPermissions(new String[]{permission}, new RequestPermissionsCallback() {
            @Override
            public void onComplete(String[] permissions, int[] grantResults, int[] status) {
                // Only one permission was requested, so the single status at index 0 is the
                // answer; an interrupted request gives empty arrays and counts as unauthorized.
                AppHost.invokeUnityCallback(callback, status.length > 0 ? status[0] : PERMISSION_STATUS_UNAUTHORIZED);
            }
        });
    }

    public static void requestPermissions(String[] permissions, RequestPermissionsCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // A null callback on these versions ends the call at once; from M on it is handed to
            // the result handler, which ignores the result.
            if (callback == null) {
                return;
            }

            // For two permissions both result slots become PackageManager.PERMISSION_GRANTED and
            // both status slots become 1.
            int[] results = new int[permissions.length];
            int[] status = new int[permissions.length];

            for (int i = 0, s = permissions.length; i < s; ++i) {
                results[i] = PackageManager.PERMISSION_GRANTED;
                status[i] = PERMISSION_STATUS_GRANTED;
            }

            callback.onComplete(permissions, results, status);
            // Returning here keeps older versions from reaching the AppHost request API.
            return;
        }

        AppHost.requestPermissions(permissions, new PermissionsResultHandler(callback));
    }

    public static void requestPermissions(String[] permissions, final UnityJsonCallback callback) {
        PermissionsService.requestPermissions(permissions, new RequestPermissionsCallback() {
            @Override
            public void onComplete(String[] permissions, int[] grantResults, int[] status) {

                JsonObject jsonObject = new JsonObject();

                // Requesting CAMERA and RECORD_AUDIO with only the first granted gives
                // {"...CAMERA":1,"...RECORD_AUDIO":2} or 0 for the second; a repeated name keeps
                // the last status.
                for (int i = 0, s = permissions.length; i < s; ++i) {
                    jsonObject.addProperty(permissions[i], status[i]);
                }

                AppHost.invokeUnityCallback(callback, jsonObject);
            }
        });
    }

    public static boolean shouldShowRequestPermissionRationale(String permission) {
        // Older versions never show a rationale, because there is no runtime prompt to explain.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        return AppHost.shouldShowRequestPermissionRationale(permission);
    }

}
