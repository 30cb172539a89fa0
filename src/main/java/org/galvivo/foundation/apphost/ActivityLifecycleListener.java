package org.galvivo.foundation.apphost;

/**
 * Receives the launch activity's life-cycle events from {@link ActivityLifecycleDispatcher}.
 */
public interface ActivityLifecycleListener {
	/**
	 * Each method mirrors the Activity callback of the same name.
	 */
	public void onCreate();

	public void onStart();

	public void onResume();

	public void onPause();

	public void onStop();

	public void onDestroy();
}
