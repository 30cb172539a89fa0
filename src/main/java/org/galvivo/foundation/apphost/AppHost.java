/*
 * Static hub through which native code reaches the host Android application and the Unity thread.
 * Setup code assigns application, which isInitialized checks, and then calls run() on the thread
 * that owns the Unity looper; run() creates the two SynchronizationContext handlers. Every
 * invokeUnityCallback and postToUnityThread call depends on that order. Activity launches and
 * permission requests go through the weakly held current activity and ProxyActivity. Permission
 * requests and result-returning launches report a failure to their listener when no activity
 * exists. The logging wrappers at the end pass calls through and drop any null intent.
 */
package org.galvivo.foundation.apphost;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.galvivo.foundation.Log;
import org.galvivo.foundation.callbacks.UnityBooleanCallback;
import org.galvivo.foundation.callbacks.UnityInt32Callback;
import org.galvivo.foundation.callbacks.UnityJsonCallback;
import org.galvivo.foundation.callbacks.UnityStringCallback;
import org.galvivo.foundation.callbacks.UnityVoidCallback;

public final class AppHost {
	/**
	 * Gates unitySendMessage: while false, messages are only logged and never handed to
	 * UnityPlayer.
	 */
	public static boolean															unityPlayerAttached = false;
	/**
	 * Null until setup code assigns it; getApplicationContext, getPackageName and
	 * checkSelfPermission dereference it, so they throw before that.
	 */
	public static Application  														application;
	public static ActivityLifecycleDispatcher										lifecycleDispatcher;
	/**
	 * Source of request codes: the first call gets 1024, then 1025 and so on, and the atomic
	 * increment keeps codes distinct across threads.
	 */
	public static AtomicInteger														requestCodeCounter = new AtomicInteger(1024);
	/**
	 * Both contexts stay null until run(), so posting through them earlier throws
	 * NullPointerException.
	 */
	public static SynchronizationContext											unitySyncContext = null;
	public static SynchronizationContext											mainSyncContext = null;
	/**
	 * Held weakly so the activity can still be garbage-collected; every reader must handle a null
	 * result.
	 */
	public static WeakReference<Activity>											currentActivityRef;
	public static String															encodedApplicationPublicKey = null;

	/**
	 * Null when no activity was set, when it was cleared, or when it has been collected.
	 */
	public static Activity getCurrentActivity() {
		return currentActivityRef != null ? currentActivityRef.get() : null;
	}

	public static int checkSelfPermission(String permission) {
		return getApplicationContext().checkSelfPermission(permission);
	}

	public static ActivityLifecycleDispatcher getActivityLifecycleDispatcher() {
		return lifecycleDispatcher;
	}

	public static Context getApplicationContext() {
		return application.getApplicationContext();
	}

	/**
	 * Returns null for a missing or empty key and for any malformed encoding, because every
	 * exception is caught and logged.
	 */
	public static String getApplicationPublicKey() {
		if (encodedApplicationPublicKey == null || encodedApplicationPublicKey.isEmpty()) {
			Log.d("org.galvivo.foundation.apphost.AppHost", "There is no application public key.");
			return null;
		} else {
			try {
				// Decoding
				int k = Integer.parseInt(encodedApplicationPublicKey.substring(0, 2));
				// Layout as parsed: two digits give the segment count k, then k four-digit groups
				// each give a two-digit slot and a two-digit length, then the segment texts follow
				// back to back. Example: "02"+"0102"+"0003"+"ab"+"xyz" gives k=2 and text start
				// 10, then t[1]="ab" and t[0]="xyz", so the result is "xyzab".
				int[] p = new int[k + 1];
				String[] t = new String[k];
				// kend starts just past the header (2 + 4k characters) and advances by each
				// length, so segments are read in the order of their groups.
				int kend = 2 + k * 4;
				for (int i = 0; i < k; i++) {
					int pidx = 2 + i * 4;
					p[i] = Integer.parseInt(encodedApplicationPublicKey.substring(pidx, pidx + 2));
					int len = Integer.parseInt(encodedApplicationPublicKey.substring(pidx + 2, pidx + 4));
					// A slot outside 0..k-1 throws here, which lands in the catch and yields null.
					t[p[i]] = encodedApplicationPublicKey.substring(kend, kend + len);
					kend += len;
				}

				StringBuilder publicKey = new StringBuilder();
				// Joining by slot index rather than by read order restores the segments' intended
				// order.
				for (int i = 0; i < k; i++) {
					publicKey.append(t[i]);
				}

				return publicKey.toString();

			} catch (Throwable e) {
				Log.e(	"org.galvivo.foundation.apphost.AppHost", "Failed to get the application public key.");
				return null;
			}
		}
	}

	public static SynchronizationContext getMainSyncContext() {
		return mainSyncContext;
	}

	public static String getPackageName() {
		return application.getPackageName();
	}

	public static int getUniqueRequestCode() {
		return requestCodeCounter.getAndIncrement();
	}

	public static SynchronizationContext getUnitySyncContext() {
		return unitySyncContext;
	}

	/**
	 * Runs the callback later on the Unity thread instead of the calling one; a null callback is
	 * ignored.
	 */
	public static void invokeUnityCallback(UnityVoidCallback callback) {
		if (callback == null) {
			return;
		}
		AppHost.getUnitySyncContext().post(
			new Runnable() {
				@Override
				public void run() {
					callback.onComplete();
				}
			}
		);
	}

	public static void invokeUnityCallback(UnityBooleanCallback callback, boolean value) {
		if (callback == null) {
			return;
		}
		AppHost.getUnitySyncContext().post(
			new Runnable() {
				@Override
				public void run() {
					callback.onComplete(value);
				}
			}
		);
	}

	public static void invokeUnityCallback(UnityInt32Callback callback, int value) {
		if (callback == null) {
			return;
		}
		AppHost.getUnitySyncContext().post(
			new Runnable() {
				@Override
				public void run() {
					callback.onComplete(value);
				}
			}
		);
	}

	/**
	 * A null value reaches the callback as an empty string.
	 */
	public static void invokeUnityCallback(UnityStringCallback callback, String value) {
		if (callback == null) {
			return;
		}
		AppHost.getUnitySyncContext().post(
			new Runnable() {
				@Override
				public void run() {
					callback.onComplete(value != null ? value : "");
				}
			}
		);
	}

	/**
	 * The object is serialized on the Unity thread when the runnable runs; a null object arrives
	 * as an empty string.
	 */
	public static void invokeUnityCallback(UnityJsonCallback callback, JsonObject json) {
		if (callback == null) {
			return;
		}
		AppHost.getUnitySyncContext().post(
			new Runnable() {
				@Override
				public void run() {
					String result = null;
					if (json != null) {
						result = json.toString();
					}
					callback.onComplete(result != null ? result : "");
				}
			}
		);
	}

	public static boolean isInitialized() {
		return application != null;
	}

	public static boolean isRunning() {
		return false;
	}

	public static boolean isUnityPlayer() {
		return unityPlayerAttached;
	}

	/**
	 * Opens the system app-details screen for this package through the wrapper chain into
	 * startActivity; no result is reported back.
	 */
	public static void openApplicationSettings() {
		Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", AppHost.getPackageName(), null);
		intent.setData(uri);
		safedk_AppHost_startActivity(intent);
	}

	public static void postToUnityThread(Runnable runnable) {
		if (runnable == null) {
			return;
		}
		getUnitySyncContext().post(runnable);
	}

	/**
	 * Without a current activity, the listener is called at once on this thread, with one result
	 * of 255 per permission; otherwise ProxyActivity carries the request.
	 */
	public static void requestPermissions(int requestCode, String[] permissions, PermissionsResultListener resultListener) {
		Activity activity = getCurrentActivity();
		if (activity == null) {
			Log.e("org.galvivo.foundation.apphost.AppHost", "Unable to request permissions because main activity doesn't exist.");
			if (resultListener != null) {
				int[] errorGrantResults = new int[permissions.length];
				Arrays.fill(errorGrantResults, 255);
				resultListener.onRequestPermissionsResult(requestCode, permissions, errorGrantResults);
			}
			return;
		}

		ProxyActivity.requestPermissions(
			activity,
			requestCode,
			permissions,
			resultListener
		);
	}

	public static void requestPermissions(String[] permissions, PermissionsResultListener resultListener) {
		int requestCode = getUniqueRequestCode();
		requestPermissions(requestCode, permissions, resultListener);
	}

	/**
	 * Must be called on the thread that is to run Unity callbacks, because that thread's looper
	 * becomes the Unity context. It throws when application is unset or when the thread has no
	 * looper.
	 */
	public static void run() {
		if (isRunning()) {
			return;
		}

		if (!isInitialized()) {
			throw new RuntimeException("Failed to run AppHost. It should first be initialized.");
		}

		Looper mainLooper = Looper.getMainLooper();
		Looper unityLooper = Looper.myLooper();

		if (mainLooper == null || unityLooper == null) {
			throw new RuntimeException("Failed to run AppHost. Main looper or Unity looper has not been defined.");
		}

		mainSyncContext = new SynchronizationContext(mainLooper);
		unitySyncContext = new SynchronizationContext(unityLooper);
	}

	public static void setEncodedApplicationPublicKey(String key) {
		encodedApplicationPublicKey = key;
	}

	public static boolean shouldShowRequestPermissionRationale(String permission) {
		Activity activity = getCurrentActivity();
		// Reports false whenever no activity is available.
		return activity != null ? activity.shouldShowRequestPermissionRationale(permission) : false;
	}

	/**
	 * Passes through the logging wrapper, which drops a null intent, and then reaches
	 * startActivity(intent, null).
	 */
	public static void startActivity(Intent intent) {
		safedk_AppHost_startActivity(intent, null);
	}

	public static void startActivity(Intent intent, Bundle options) {
		// With no activity the launch is only logged; no exception is thrown and nobody is
		// notified.
		Activity activity = getCurrentActivity();
		if (activity != null) {
			safedk_Activity_startActivity(activity, intent, options);
		} else {
			Log.e("org.galvivo.foundation.apphost.AppHost", "Unable to start new activity because main activity doesn't exist.");
		}
	}

	/**
	 * Overloads without a request code take the next value from requestCodeCounter.
	 */
	public static void startActivityForResult(Intent intent, ActivityResultListener resultListener) {
		safedk_AppHost_startActivityForResult(intent, getUniqueRequestCode(), null, resultListener);
	}

	public static void startActivityForResult(Intent intent, Bundle options, ActivityResultListener resultListener) {
		safedk_AppHost_startActivityForResult(intent, getUniqueRequestCode(), options, resultListener);
	}

	public static void startActivityForResult(Intent intent, int requestCode, ActivityResultListener resultListener) {
		safedk_AppHost_startActivityForResult(intent, requestCode, null, resultListener);
	}

	/**
	 * With no activity, the listener gets RESULT_CANCELED and null data synchronously. A null
	 * intent is already dropped by the wrapper before reaching here, so in that case the listener
	 * is never called.
	 */
	public static void startActivityForResult(Intent intent, int requestCode, Bundle options, ActivityResultListener resultListener) {
		final Activity activity = getCurrentActivity();
		if (activity == null) {
			Log.e("org.galvivo.foundation.apphost.AppHost", "Unable to start new activity because main activity doesn't exist.");
			if (resultListener != null) {
				resultListener.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
			}
			return;
		}

		safedk_ProxyActivity_startActivityForResult(activity, intent, requestCode, options, resultListener);
	}

	public static void unitySendMessage(String gameObjectId, String functionName) {
		unitySendMessage(gameObjectId, functionName, null);
	}

	/**
	 * A null arg is sent as "". The call is logged even when no Unity player is attached and
	 * nothing is sent.
	 */
	public static void unitySendMessage(String gameObjectId, String functionName, String arg) {
		if (arg == null) {
			arg = "";
		}

		Log.d("org.galvivo.foundation.apphost.AppHost", "Call '%s.%s(\"%s\")'", gameObjectId, functionName, arg);
		if (!isUnityPlayer()) {
			return;
		}
		UnityPlayer.UnitySendMessage(gameObjectId, functionName, arg);
	}

	/**
	 * These instance methods delegate to the static lifecycleDispatcher, which must be assigned
	 * first or they throw.
	 */
	public void addActivityLifecycleListener(ActivityLifecycleListener listener) {
		lifecycleDispatcher.addActivityLifecycleListener(listener);
	}

	public void removeActivityLifecycleListener(ActivityLifecycleListener listener) {
		lifecycleDispatcher.removeActivityLifecycleListener(listener);
	}

	public void addActivityLifecycleListener(ActivityLifecycleListener listener, boolean addToBack) {
		lifecycleDispatcher.addActivityLifecycleListener(listener, addToBack);
	}

	public void removeActivityLifecycleListener(ActivityLifecycleListener listener, boolean removeFromBack) {
		lifecycleDispatcher.removeActivityLifecycleListener(listener, removeFromBack);
	}

	/**
	 * Null clears the reference; otherwise the activity is wrapped weakly so AppHost never keeps
	 * it alive.
	 */
	public static void setCurrentActivity(Activity activity) {
		if (activity == null) {
			currentActivityRef = null;
		} else {
			currentActivityRef = new WeakReference<Activity>(activity);
		}
	}

	// SafeDK call wrappers: log the call and skip it when the intent is null.
	public static void safedk_Activity_startActivity(Activity activity, Intent intent, Bundle options) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;Landroid/os/Bundle;)V");
		if (intent == null) {
			return;
		}
		activity.startActivity(intent, options);
	}

	/**
	 * A null intent returns without calling the listener, so a caller waiting on it gets no
	 * answer.
	 */
	public static void safedk_AppHost_startActivityForResult(Intent intent, int requestCode,
			Bundle options, ActivityResultListener resultListener) {
		Logger.d("SafeDK-Special|SafeDK: Call> Lorg/galvivo/foundation/apphost/AppHost;->startActivityForResult(Landroid/content/Intent;ILandroid/os/Bundle;Lorg/galvivo/foundation/apphost/ActivityResultListener;)V");
		if (intent == null) {
			return;
		}
		startActivityForResult(intent, requestCode, options, resultListener);
	}

	/**
	 * openApplicationSettings goes through this, then startActivity(Intent), the two-argument
	 * wrapper and startActivity(Intent, Bundle), so one launch logs two call lines.
	 */
	public static void safedk_AppHost_startActivity(Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Lorg/galvivo/foundation/apphost/AppHost;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		startActivity(intent);
	}

	public static void safedk_AppHost_startActivity(Intent intent, Bundle options) {
		Logger.d("SafeDK-Special|SafeDK: Call> Lorg/galvivo/foundation/apphost/AppHost;->startActivity(Landroid/content/Intent;Landroid/os/Bundle;)V");
		if (intent == null) {
			return;
		}
		startActivity(intent, options);
	}

	public static void safedk_ProxyActivity_startActivityForResult(Activity activity,
			Intent intent, int requestCode, Bundle options, ActivityResultListener resultListener) {
		Logger.d("SafeDK-Special|SafeDK: Call> Lorg/galvivo/foundation/apphost/ProxyActivity;->startActivityForResult(Landroid/app/Activity;Landroid/content/Intent;ILandroid/os/Bundle;Lorg/galvivo/foundation/apphost/ActivityResultListener;)V");
		if (intent == null) {
			return;
		}
		ProxyActivity.startActivityForResult(activity, intent, requestCode, options, resultListener);
	}
}
