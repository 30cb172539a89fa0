/*
 * Exercises the dispatcher that forwards the launched LLActivity's life-cycle to listeners. A
 * listener added or removed from inside a callback only takes part from the next event on. A
 * listener added with replay gets every event that has already happened. One removed with expedite
 * gets the events that would end the life-cycle. A second, plain Activity leaves the tracked state
 * and the current activity alone.
 */
package org.galvivo.foundation.apphost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.beldavel.LLActivity.LLActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import support.LaunchedApp;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleDispatcherTest {

    @Test
    public void changesDuringADispatchWaitForItsEnd() {
        ActivityController<LLActivity> controller = LaunchedApp.launch();
        ActivityLifecycleDispatcher dispatcher = AppHost.getActivityLifecycleDispatcher();
        AppHostTest.Recorder late = new AppHostTest.Recorder();
        AppHostTest.Recorder leaving = new AppHostTest.Recorder();
        // Changes the listener list from within its own pause callback, while the dispatcher is
        // still delivering pause.
        AppHostTest.Recorder changer = new AppHostTest.Recorder() {
            @Override
            public void onPause() {
                super.onPause();
                dispatcher.addActivityLifecycleListener(late);
                dispatcher.removeActivityLifecycleListener(leaving);
            }
        };
        dispatcher.addActivityLifecycleListener(leaving);
        dispatcher.addActivityLifecycleListener(changer);

        // Pause then stop: the list changes made during pause must only show up at stop.
        controller.pause().stop();

        // leaving is removed during the pause dispatch but still gets that pause, then nothing
        // more; late, added at that point, misses pause and first hears stop.
        assertEquals(List.of("pause"), leaving.calls);
        assertEquals(List.of("pause", "stop"), changer.calls);
        assertEquals(List.of("stop"), late.calls);
    }

    @Test
    public void replayAndExpediteBringAListenerUpToDate() {
        ActivityController<LLActivity> controller = LaunchedApp.launch();
        ActivityLifecycleDispatcher dispatcher = AppHost.getActivityLifecycleDispatcher();
        controller.pause().stop();

        AppHostTest.Recorder replayed = new AppHostTest.Recorder();
        // With replay true, a listener joining after stop gets create, start, resume, pause and
        // stop at once, in order.
        dispatcher.addActivityLifecycleListener(replayed, true);
        assertEquals(List.of("create", "start", "resume", "pause", "stop"), replayed.calls);

        AppHostTest.Recorder expedited = new AppHostTest.Recorder();
        // Expediting a removal after stop delivers only destroy, the one step still missing; the
        // plain add and remove below deliver nothing.
        dispatcher.removeActivityLifecycleListener(expedited, true);
        assertEquals(List.of("destroy"), expedited.calls);

        AppHostTest.Recorder plain = new AppHostTest.Recorder();
        dispatcher.addActivityLifecycleListener(plain);
        dispatcher.removeActivityLifecycleListener(plain);
        assertEquals(List.of(), plain.calls);
    }

    @Test
    public void otherActivitiesAreNotTracked() {
        LLActivity launcher = LaunchedApp.launch().get();
        ActivityLifecycleDispatcher dispatcher = AppHost.getActivityLifecycleDispatcher();
        // A plain Activity run through its whole life-cycle must leave the dispatcher at resumed
        // and the launcher as current activity.
        Robolectric.buildActivity(android.app.Activity.class).setup().pause().stop().destroy();

        assertEquals(ActivityLifecycleDispatcher.ACTIVITY_STATE_RESUMED, dispatcher.state);
        assertSame(launcher, AppHost.getCurrentActivity());
    }
}
