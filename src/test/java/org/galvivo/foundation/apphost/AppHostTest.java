/*
 * Drives AppHost through a launched app. The current activity follows LLActivity's life-cycle.
 * Unity callbacks and posted runnables wait on the main looper until it idles. A UnitySendMessage
 * call is caught from standard output, and activity results travel back through ProxyActivity. An
 * encoded public key is split into parts that are joined by position.
 */
package org.galvivo.foundation.apphost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.beldavel.LLActivity.LLActivity;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import support.LaunchedApp;

@RunWith(RobolectricTestRunner.class)
public class AppHostTest {

    /** Records each life-cycle call it gets. */
    static class Recorder implements ActivityLifecycleListener {
        final List<String> calls = new ArrayList<>();
        public void onCreate() { calls.add("create"); }
        public void onStart() { calls.add("start"); }
        public void onResume() { calls.add("resume"); }
        public void onPause() { calls.add("pause"); }
        public void onStop() { calls.add("stop"); }
        public void onDestroy() { calls.add("destroy"); }
    }

    @Test
    public void launchActivityLifecycleReachesListenersAndCurrentActivity() {
        ActivityController<LLActivity> controller = LaunchedApp.launch();
        assertSame(controller.get(), AppHost.getCurrentActivity());

        Recorder recorder = new Recorder();
        // With replay true the recorder, added after launch, first receives create, start and
        // resume, then the pause, stop and destroy driven below.
        AppHost.getActivityLifecycleDispatcher().addActivityLifecycleListener(recorder, true);
        controller.pause().stop().destroy();

        assertEquals(List.of("create", "start", "resume", "pause", "stop", "destroy"), recorder.calls);
        // Destroying the launcher clears the current activity.
        assertNull(AppHost.getCurrentActivity());
    }

    @Test
    public void unityCallbacksArriveOnTheUnityThreadWithNullAsEmpty() {
        LaunchedApp.launch();
        List<Object> received = new ArrayList<>();
        // The casts pick the String and JsonObject overloads; the expected list shows both nulls
        // arriving as empty strings.
        AppHost.invokeUnityCallback(received::add, (String) null);
        AppHost.invokeUnityCallback(received::add, (JsonObject) null);
        JsonObject json = new JsonObject();
        json.addProperty("a", 1);
        AppHost.invokeUnityCallback(received::add, json);
        AppHost.invokeUnityCallback((int value) -> received.add(value), 7);
        AppHost.invokeUnityCallback((boolean value) -> received.add(value), true);
        AppHost.invokeUnityCallback(() -> received.add("void"));
        AppHost.postToUnityThread(() -> received.add("posted"));
        // Nothing runs inline: every callback is queued, so the list stays empty until the looper
        // idles.
        assertEquals(List.of(), received);

        LaunchedApp.idle();
        // Queue order is kept; the JSON object arrives as its compact string, and the int and
        // boolean arrive boxed.
        assertEquals(List.of("", "", "{\"a\":1}", 7, true, "void", "posted"), received);
    }

    @Test
    public void unitySendMessageReachesUnity() {
        LaunchedApp.launch();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // An autoflushing stream catches the printed line; the finally block restores System.out
        // even if the call throws.
        System.setOut(new PrintStream(printed, true));
        try {
            AppHost.unitySendMessage("GameManager", "OnReady");
        } finally {
            System.setOut(out);
        }
        // With no argument given, the message carries an empty string.
        assertEquals("UnitySendMessage GameManager.OnReady(\"\")", printed.toString().trim());
    }

    @Test
    public void activityResultComesBackThroughProxyActivity() {
        LLActivity activity = LaunchedApp.launch().get();
        List<Object> results = new ArrayList<>();
        Intent pick = new Intent(Intent.ACTION_PICK);
        // Request code 77 must come back unchanged, together with the result code and the data
        // Intent.
        AppHost.startActivityForResult(pick, 77, (requestCode, resultCode, data) -> {
            results.add(requestCode);
            results.add(resultCode);
            results.add(data.getAction());
        });

        // The activity only starts ProxyActivity; the proxy launches the pick Intent, relays its
        // result and finishes.
        ProxyActivity proxy = LaunchedApp.startProxy(activity);
        Intent started = shadowOf(proxy).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, started.getAction());
        shadowOf(proxy).receiveResult(started, Activity.RESULT_OK, new Intent("picked"));

        assertEquals(List.of(77, Activity.RESULT_OK, "picked"), results);
        assertEquals(true, proxy.isFinishing());
    }

    @Test
    public void withoutActivityTheResultIsCanceled() {
        LaunchedApp.launch();
        // With no current activity there is nothing to start from; the callback is expected to run
        // at once, without idling, with RESULT_CANCELED.
        AppHost.setCurrentActivity(null);
        List<Integer> results = new ArrayList<>();
        AppHost.startActivityForResult(new Intent(Intent.ACTION_PICK), (requestCode, resultCode, data) -> results.add(resultCode));
        assertEquals(List.of(Activity.RESULT_CANCELED), results);
    }

    @Test
    public void openApplicationSettingsShowsThisPackage() {
        LLActivity activity = LaunchedApp.launch().get();
        AppHost.openApplicationSettings();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The package URI names the test app's own package.
        assertEquals(Uri.parse("package:com.alrero.wordink"), started.getData());
    }

    @Test
    public void encodedApplicationKeyIsJoinedByPosition() {
        // Read as the result implies: 02 parts, then a two-digit position and two-digit length per
        // part (01,03 and 00,02), then the data; abc lands at position 1 and de at 0, giving
        // deabc.
        AppHost.setEncodedApplicationPublicKey("02" + "0103" + "0002" + "abc" + "de");
        assertEquals("deabc", AppHost.getApplicationPublicKey());

        // Empty, non-numeric, headers with no data, and 010105abc, which claims five characters
        // where three follow, all yield null.
        for (String malformed : new String[]{"", "0x", "020103", "010105abc"}) {
            AppHost.setEncodedApplicationPublicKey(malformed);
            assertNull(malformed, AppHost.getApplicationPublicKey());
        }
        AppHost.setEncodedApplicationPublicKey(null);
        assertNull(AppHost.getApplicationPublicKey());
    }
}
