package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.beldavel.LLActivity.LLActivity;

import org.galvivo.foundation.Log;
import org.galvivo.foundation.apphost.AppHost;
import org.galvivo.foundation.apphost.AppHostProvider;
import org.galvivo.foundation.apphost.ProxyActivity;
import org.galvivo.foundation.storage.StorageService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android and Unity join it: AppHostProvider created, LLActivity launched,
 * AppHost.run() called. Static state from an earlier test is reset first.
 */
public final class LaunchedApp {

    public static ActivityController<LLActivity> launch() {
        // Every static the tests touch is reset, so a test never sees an earlier test's activity,
        // key, authority, pending proxy listeners or log level.
        AppHost.application = null;
        AppHost.currentActivityRef = null;
        AppHost.encodedApplicationPublicKey = null;
        StorageService.fileProviderAuthority = null;
        ProxyActivity.listeners.clear();
        Log.level = Log.LEVEL_ERRORS_ONLY;

        // As Android installs a provider of the app's own package: on the Application itself.
        new AppHostProvider().attachInfo(RuntimeEnvironment.getApplication(), null);
        // setup() takes LLActivity to resumed before AppHost.run() is called.
        ActivityController<LLActivity> controller = Robolectric.buildActivity(LLActivity.class).setup();
        AppHost.run();
        return controller;
    }

    /** Runs what was posted to the main (and here also Unity) thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the system's part: starts the ProxyActivity that the activity asked for. */
    public static ProxyActivity startProxy(Activity from) {
        // Each call consumes the next started Intent, and create() alone is enough for the proxy
        // to start its request.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(ProxyActivity.class, intent).create().get();
    }
}
