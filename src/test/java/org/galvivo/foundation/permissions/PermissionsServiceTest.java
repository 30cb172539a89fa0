/*
 * Plays the Android permission flow against PermissionsService. A request makes the launched
 * activity start ProxyActivity, and the test answers through the proxy's
 * onRequestPermissionsResult. It then idles the main looper before checking what the service
 * reported. Cases covered are a grant, an interrupted request, and denials told apart by whether a
 * rationale may be shown, reported as JSON. A last case covers the immediate 255 results when no
 * activity is current.
 */
package org.galvivo.foundation.permissions;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.beldavel.LLActivity.LLActivity;

import java.util.ArrayList;
import java.util.List;

import org.galvivo.foundation.apphost.AppHost;
import org.galvivo.foundation.apphost.ProxyActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import support.LaunchedApp;

@RunWith(RobolectricTestRunner.class)
public class PermissionsServiceTest {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

    /** Plays the system's dialog: the proxy asks, the user answers with the given results. */
    private static void answer(LLActivity activity, int... grantResults) {
        ProxyActivity proxy = LaunchedApp.startProxy(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(proxy).getLastRequestedPermission();
        // Hands the answer straight to the proxy with the request code and permissions it asked
        // for, in place of the system dialog.
        proxy.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grantResults);
        // The proxy must close itself once it has the answer.
        assertTrue(proxy.isFinishing());
        // Idles the looper so callbacks queued by the result reach the test before its assertions.
        LaunchedApp.idle();
    }

    @Test
    public void requestPermissionGivesGranted() {
        LLActivity activity = LaunchedApp.launch().get();
        // Nothing is granted yet, so the check gives PERMISSION_DENIED.
        assertEquals(PERMISSION_DENIED, PermissionsService.checkPermission(CAMERA));
        List<Integer> statuses = new ArrayList<>();
        PermissionsService.requestPermission(CAMERA, statuses::add);
        answer(activity, PERMISSION_GRANTED);
        // The raw PERMISSION_GRANTED is reported as the service's own GRANTED status.
        assertEquals(List.of(PermissionsService.PERMISSION_STATUS_GRANTED), statuses);

        // An interrupted request: the system answers with empty arrays.
        PermissionsService.requestPermission(CAMERA, statuses::add);
        ProxyActivity proxy = LaunchedApp.startProxy(activity);
        // Empty arrays, as an interrupted request gives, are expected to come out as UNAUTHORIZED.
        proxy.onRequestPermissionsResult(shadowOf(proxy).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        LaunchedApp.idle();
        assertEquals(PermissionsService.PERMISSION_STATUS_UNAUTHORIZED, (int) statuses.get(1));
    }

    @Test
    public void denialIsUnauthorizedWhileARationaleMayBeShownAndDeniedOtherwise() {
        LLActivity activity = LaunchedApp.launch().get();
        // Only CAMERA may show a rationale; LOCATION stays false.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        assertTrue(PermissionsService.shouldShowRequestPermissionRationale(CAMERA));
        assertFalse(PermissionsService.shouldShowRequestPermissionRationale(LOCATION));

        List<String> json = new ArrayList<>();
        PermissionsService.requestPermissions(new String[]{CAMERA, LOCATION}, json::add);
        answer(activity, PERMISSION_DENIED, PERMISSION_DENIED);

        // Both are denied: CAMERA, whose rationale may still show, gets 0 and LOCATION gets 2,
        // keyed by permission in request order.
        assertEquals(List.of("{\"" + CAMERA + "\":0,\"" + LOCATION + "\":2}"), json);
    }

    @Test
    public void withoutActivityEveryResultIs255() {
        LaunchedApp.launch();
        AppHost.setCurrentActivity(null);
        List<int[]> grantResults = new ArrayList<>();
        // The cast picks the overload whose callback receives the raw arrays.
        PermissionsService.requestPermissions(new String[]{CAMERA, LOCATION},
                (RequestPermissionsCallback) (permissions, results, status) -> grantResults.add(results));
        // With no current activity nothing can be asked, so each permission reports 255 at once
        // and no rationale is offered.
        assertArrayEquals(new int[]{255, 255}, grantResults.get(0));
        assertFalse(PermissionsService.shouldShowRequestPermissionRationale(CAMERA));
    }
}
