package org.galvivo.foundation.apphost;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.galvivo.foundation.Log;

/**
 * Provider of activity life-cycle dispatch service.
 */

public class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks {

    //region State.

    public final String tag = ActivityLifecycleDispatcher.class.getName();

    /**
     * Indicate that we have not yet had a valid state sent. Note that there is a difference between
     * {@code ACTIVITY_STATE_NONE} and {@code ACTIVITY_STATE_DESTROYED}.
     */
    public static final int ACTIVITY_STATE_NONE = 0;

    /**
     * Indicates that the launch activity has had {@code onCreate} called.
     */
    public static final int ACTIVITY_STATE_CREATED = 1;

    /**
     * Indicates that the launch activity has had {@code onCreate} AND {@code onStart} called.
     */
    public static final int ACTIVITY_STATE_STARTED = 2;

    /**
     * Indicates that the launch activity has had {@code onCreate} AND {@code onStart} AND
     * {@code onResume} called.
     */
    public static final int ACTIVITY_STATE_RESUMED = 3;

    /**
     * Indicates that the launch activity has had {@code onPause} called.
     */
    public static final int ACTIVITY_STATE_PAUSED = 4;

    /**
     * Indicates that both {@code onPause} and {@code onStop} have been called for the launch
     * activity.
     */
    public static final int ACTIVITY_STATE_STOPPED = 5;

    /**
     * Indicates that the launch activity has been pulled from play - but may not have been
     * gracefully shutdown.
     */
    public static final int ACTIVITY_STATE_DESTROYED = 6;

    /**
     * Indicates the last state we got from any {@code onCreate}, {@code onStart}, {@code onResume},
     * {@code onPause}, {@code onStop} or {@code onDestroy} calls for the 'launch' activity for the
     * application.
     */
    public int state;

    /**
     * The 'known' launch activity for the application.
     */
    public String launchActivityClassName = null;

    //endregion

    //region Lifecycle Calls.

    public ActivityLifecycleDispatcher(Context context) {

        // Assume by default we have not been destroyed.
        this.state = ACTIVITY_STATE_NONE;

        // Not dispatching.
        this.dispatching = false;

        // Create our listener collections.
        this.listeners = new ArrayList<>();
        // Changes requested while a dispatch loop is running are queued here, so the listeners
        // list is never structurally modified while it is being iterated.
        this.pendingAdds = new ArrayList<>();
        this.pendingRemoves = new ArrayList<>();

        // Automagically figure out what the launch activity is. Note that there may well be more
        // than one activity that is automatically launched, but we are specifically interested in
        // THE standard activity that AppHost is attached to.

        Intent intent = context
                .getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());

        String launchActivityClassName = null;

        // getLaunchIntentForPackage returns null when the package has no launcher activity; in
        // that case nothing is ever tracked, because isLaunchActivity then always returns false.
        if ((intent != null) && (intent.getComponent() != null)) {
            launchActivityClassName = intent.getComponent().getClassName();
        }

        if (launchActivityClassName == null) {
            Log.e(tag, "Unable to determine a launch activity.");
        }

        this.launchActivityClassName = launchActivityClassName;
    }

    /**
     * Indicates if the specified {@link Activity} is the 'launch' activity, aka the activity that
     * we care about.
     *
     * @param activity The activity we need to check.
     * @return {@code true} if the activity is the launch activity, otherwise {@code false}
     */
    public final boolean isLaunchActivity(Activity activity) {

        // Other activities (for example ones used for logging in or for OAuth authorisations)
        // are ignored; only the launch activity is tracked.

        if (this.launchActivityClassName == null) {
            return false;
        }

        // Matches by exact class name, so a subclass of the launch activity does not count.
        return (activity.getClass().getName().equals(this.launchActivityClassName));

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        // Events from any other activity are ignored entirely: they change neither the state nor
        // the current activity.
        if (!isLaunchActivity(activity)) {
            return;
        }

        synchronized (this) {
            AppHost.setCurrentActivity(activity);
            this.state = ACTIVITY_STATE_CREATED;

            this.dispatching = true;
            // The size is read once before the loop. A listener added during dispatch goes to
            // pendingAdds, so the count stays valid while the loop runs.
            int numListeners = this.listeners.size();
            Log.d(tag, "Broadcast onActivityCreated to %d listeners.", numListeners);
            for (int index = 0; index < numListeners; index++) {
                this.listeners.get(index).onCreate();
            }
            // Dispatching is cleared before the flush so that the queued adds and removes apply
            // directly instead of being queued again.
            this.dispatching = false;

            // Listeners queued during this dispatch do not receive this event, and a listener
            // queued for removal still received it.
            this.flushPendingChanges();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

        if (!isLaunchActivity(activity)) {
            return;
        }

        synchronized (this) {
            this.state = ACTIVITY_STATE_STARTED;

            this.dispatching = true;
            int numListeners = this.listeners.size();
            Log.d(tag, "Broadcast onActivityStarted to %d listeners.", numListeners);
            for (int index = 0; index < numListeners; index++) {
                this.listeners.get(index).onStart();
            }
            this.dispatching = false;

            this.flushPendingChanges();
        }


    }

    @Override
    public void onActivityResumed(Activity activity) {

        if (!isLaunchActivity(activity)) {
            return;
        }

        synchronized (this) {
            this.state = ACTIVITY_STATE_RESUMED;

            this.dispatching = true;
            int numListeners = this.listeners.size();
            Log.d(tag, "Broadcast onActivityResumed to %d listeners.", numListeners);

            for (int index = 0; index < numListeners; index++) {
                this.listeners.get(index).onResume();
            }
            this.dispatching = false;

            this.flushPendingChanges();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

        if (!isLaunchActivity(activity)) {
            return;
        }

        synchronized (this) {
            this.state = ACTIVITY_STATE_PAUSED;

            this.dispatching = true;
            int numListeners = this.listeners.size();
            Log.d(tag, "Broadcast onActivityPaused to %d listeners.", numListeners);

            // Teardown events run in reverse registration order, so the last listener set up is
            // the first torn down, mirroring the forward order used for create, start and resume.
            for (int index = numListeners - 1; index >= 0; index--) {
                this.listeners.get(index).onPause();
            }
            this.dispatching = false;

            this.flushPendingChanges();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

        if (!isLaunchActivity(activity)) {
            return;
        }

        synchronized (this) {
            this.state = ACTIVITY_STATE_STOPPED;

            this.dispatching = true;
            int numListeners = this.listeners.size();
            Log.d(tag, "Broadcast onActivityStopped to %d listeners.", numListeners);

            for (int index = numListeners - 1; index >= 0; index--) {
                this.listeners.get(index).onStop();
            }
            this.dispatching = false;

            this.flushPendingChanges();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        // Not supported.
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

        if (!isLaunchActivity(activity)) {
            return;
        }

        synchronized (this) {
            this.state = ACTIVITY_STATE_DESTROYED;

            this.dispatching = true;
            int numListeners = this.listeners.size();
            Log.d(tag, "Broadcast onActivityDestroyed to %d listeners.", numListeners);

            for (int index = numListeners - 1; index >= 0; index--) {
                this.listeners.get(index).onDestroy();
            }
            this.dispatching = false;

            this.flushPendingChanges();

            // The current activity is cleared only after every listener has seen onDestroy and
            // pending changes are flushed.
            AppHost.setCurrentActivity(null);
        }
    }

    //endregion

    //region Listeners

    /**
     * If {@code true}, we are currently dispatching an event to a listener.
     */
    public boolean dispatching;

    /**
     * Listeners in the current dispatch loop.
     */
    public List<ActivityLifecycleListener> listeners;

    /**
     * Listeners that we intend to dispatch in the future.
     */
    public List<ActivityLifecycleListener> pendingAdds;

    /**
     * Listeners that we intend to remove in the future.
     */
    public List<ActivityLifecycleListener> pendingRemoves;

    public void addActivityLifecycleListener(ActivityLifecycleListener listener) {
        this.addActivityLifecycleListener(listener, false);
    }

    public void addActivityLifecycleListener(ActivityLifecycleListener listener, boolean replay) {
        synchronized (this) {
            // Adds queued during dispatch go through flushPendingChanges, which calls the
            // non-replay overload, so the replay flag is lost for them.
            if (this.dispatching) {
                this.pendingAdds.add(listener);
            } else {
                this.listeners.add(listener);
                // Replay brings a late listener up to the current state in order, e.g. state
                // RESUMED (3) gives onCreate, onStart, onResume, and STOPPED (5) adds onPause and
                // onStop.
                if (replay) {
                    if (this.state >= ACTIVITY_STATE_CREATED)
                        listener.onCreate();

                    if (this.state >= ACTIVITY_STATE_STARTED)
                        listener.onStart();

                    if (this.state >= ACTIVITY_STATE_RESUMED)
                        listener.onResume();

                    if (this.state >= ACTIVITY_STATE_PAUSED)
                        listener.onPause();

                    if (this.state >= ACTIVITY_STATE_STOPPED)
                        listener.onStop();

                    if (this.state >= ACTIVITY_STATE_DESTROYED)
                        listener.onDestroy();
                }
            }
        }
    }

    public void removeActivityLifecycleListener(ActivityLifecycleListener listener) {
        this.removeActivityLifecycleListener(listener, false);
    }

    public void removeActivityLifecycleListener(ActivityLifecycleListener listener, boolean expedite) {
        synchronized (this) {
            if (this.dispatching) {
                this.pendingRemoves.add(listener);
            } else {
                // List.remove drops only the first equal entry, so a listener added twice stays
                // registered once.
                this.listeners.remove(listener);

                // Expedite runs the teardown calls this listener has not yet seen, e.g. from
                // RESUMED (3) it gets onPause, onStop, onDestroy, and from STOPPED (5) only
                // onDestroy. From NONE (0) it also gets all three.
                if (expedite) {
                    if (this.state < ACTIVITY_STATE_PAUSED)
                        listener.onPause();

                    if (this.state < ACTIVITY_STATE_STOPPED)
                        listener.onStop();

                    if (this.state < ACTIVITY_STATE_DESTROYED)
                        listener.onDestroy();
                }
            }
        }
    }

    /**
     * Process any pending item additions or removals.
     */
    public final void flushPendingChanges() {
        // Removals are applied before additions, so a listener both removed and re-added during
        // one dispatch ends up registered.
        synchronized (this) {
            if (this.pendingRemoves.size() > 0) {
                for (ActivityLifecycleListener listener : this.pendingRemoves) {
                    this.removeActivityLifecycleListener(listener);
                }
                this.pendingRemoves.clear();
            }

            if (this.pendingAdds.size() > 0) {
                for (ActivityLifecycleListener listener : this.pendingAdds) {
                    this.addActivityLifecycleListener(listener);
                }
                this.pendingAdds.clear();
            }
        }
    }

    //endregion
}
