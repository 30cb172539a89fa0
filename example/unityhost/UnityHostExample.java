/*
 * Runs, under Robolectric, the steps a Unity game takes on a device. Secure settings and the app
 * host's provider are set up, LLActivity is launched, and the game layer's static entry points are
 * called in script order. Google's sign-in screen and the permission dialog are answered by hand
 * through the activities' shadows. Results arrive through printer callbacks, and those delivered
 * through the main Looper print only after runUnityThread. Nothing is asserted; the printed lines
 * are the output.
 */
package unityhost;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.beldavel.LLActivity.ILLLibSetCallback;
import com.beldavel.LLActivity.LLActivity;
import com.beldavel.LLSocialGPGS.LLLocalUserGPGS;
import com.beldavel.LLSocialGPGS.LLSavedGamesGPGS;
import com.beldavel.LLSocialGPGS.LLSocialGPGS;
import com.beldavel.Utilities.Utilities;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.io.File;

import org.galvivo.foundation.apphost.AppHost;
import org.galvivo.foundation.apphost.AppHostProvider;
import org.galvivo.foundation.apphost.ProxyActivity;
import org.galvivo.foundation.permissions.PermissionsService;
import org.galvivo.foundation.storage.StorageService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Does the host's part that Unity does on a device: Android starts the app, then the C# scripts
 * call the Java entry points with callbacks that print what they receive.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /** A C# callback object: prints each result under its name. */
    static ILLLibSetCallback printer(String name) {
        // Both overloads print alike, so one line per answer shows which entry point replied,
        // whether it reports a boolean or a string.
        return new ILLLibSetCallback() {
            public void OnCallback(boolean result) { System.out.println(name + ": " + result); }
            public void OnCallback(String result) { System.out.println(name + ": " + result); }
        };
    }

    /**
     * Runs every task already posted to the main Looper, including results that
     * BeldaVelCallbackProxy posted from the main thread.
     */
    static void runUnityThread() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() {
        // Android's part: the device's settings, the manifest's provider, then the launcher activity.
        ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
        // The Utilities getters at the end read these back; limit_ad_tracking 0 is the value with
        // which GameLayerTest sees both advertising-id getters return the stored id.
        Settings.Secure.putString(settings, Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Settings.Secure.putString(settings, "advertising_id", "38400000-8cf0-11bd-b23e-10b96e40000d");
        Settings.Secure.putInt(settings, "limit_ad_tracking", 0);
        // Attaching by hand runs the provider's onCreate on the application, as the system would
        // at start-up, before any activity exists.
        new AppHostProvider().attachInfo(RuntimeEnvironment.getApplication(), null);
        // setup() drives create, start and resume, so LLActivity.selfInstance is set before the
        // scripts run.
        LLActivity activity = Robolectric.buildActivity(LLActivity.class).setup().get();

        // The C# scripts' part.
        AppHost.run();
        LLSocialGPGS.LLSocialGPGSInit("web-client-id.apps.example");
        LLLocalUserGPGS.LLLocalUserGPGSAuthenticate(printer("Authenticate"));
        // Google's sign-in screen: the user agrees.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // Builds the result Intent a consenting user sends back for account g-1001 named Ada.
        Intent agreed = GoogleSignIn.agreeOnScreen(screen.intent, "g-1001", "Ada");
        // LLActivity offers this result to its handlers in order until one takes it.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, agreed);
        runUnityThread();
        System.out.println("Player: " + LLLocalUserGPGS.LLLocalUserGPGSGetCurrentPlayerJSON());
        System.out.println("Server auth code: " + LLSocialGPGS.LLSocialGPGSGetServerAuthCode());

        // LoadScores asks for up to 10 rows; GameLayerTest names the two selector values 2 and 2
        // as TOP and ALL_TIME.
        LLSocialGPGS.LLSocialGPGSSubmitScore(4200, "leaderboard_high_score", printer("SubmitScore"));
        LLSocialGPGS.LLSocialGPGSLoadScores("leaderboard_high_score", 2, 2, 10, printer("LoadScores"));
        LLSocialGPGS.LLSocialGPGSUnlockAchievement("achievement_first_word", printer("UnlockAchievement"));
        LLSocialGPGS.LLSocialGPGSLoadAchievements(printer("LoadAchievements"));

        // Save and load report only through the two callbacks set here, so they are set first.
        LLSavedGamesGPGS.LLSavedGamesGPGSInit();
        LLSavedGamesGPGS.LLSavedGamesGPGSSetCallbacks(printer("GameProgressSaved"), printer("GameProgressLoaded"));
        LLSavedGamesGPGS.LLSavedGamesGPGSSaveGameProgress("{\"level\":7,\"coins\":120}");
        LLSavedGamesGPGS.LLSavedGamesGPGSLoadGameProgress();
        runUnityThread();

        PermissionsService.requestPermission(Manifest.permission.CAMERA,
                status -> System.out.println("Camera permission status: " + status));
        // The system's permission dialog: the user allows.
        ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class, shadowOf(activity).getNextStartedActivity()).create().get();
        ShadowActivity.PermissionsRequest request = shadowOf(proxy).getLastRequestedPermission();
        // ProxyActivity looks up the listener by the request code it asked with, passes on the
        // grant and finishes.
        proxy.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        runUnityThread();

        System.out.println("Shared file URI: " + StorageService.getUriForSharedFile(new File(StorageService.getSharedStorageRoot(), "screenshot.png")));
        // Manifest meta-data; the three ids below come from the secure settings written at the
        // start.
        System.out.println("Meta-data APP_ID: " + Utilities.UtilitiesGetMetaDataString("com.google.android.gms.games.APP_ID"));
        System.out.println("Meta-data gms version: " + Utilities.UtilitiesGetMetaDataInt("com.google.android.gms.version"));
        System.out.println("Android id: " + Utilities.UtilitiesGetAndroidId());
        System.out.println("Amazon advertising id: " + Utilities.UtilitiesGetAmazonAdvertisingId());
        System.out.println("Google Play advertising id: " + Utilities.UtilitiesGetGooglePlayAdvertisingId());
        AppHost.unitySendMessage("GameManager", "OnJavaReady", "done");
    }
}
