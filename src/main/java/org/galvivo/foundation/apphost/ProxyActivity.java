/*
 * Both static entry points store a listener under the request code, put that code plus either the
 * permissions or the target Intent and options into extras, and start this activity. onCreate
 * makes the matching request with the same code, and the answer callback removes the listener and
 * hands it the result before finishing. The listener map is static, shared by all requests and
 * guarded by its own monitor.
 */
package org.galvivo.foundation.apphost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Translucent activity that asks for permissions or starts an activity for a result on behalf of
 * a listener, hands the answer to that listener and finishes. A listener can't travel in an
 * Intent, so it is kept here by request code until its answer comes.
 */
public class ProxyActivity extends Activity {

	public static final String EXTRA_REQUEST_CODE = "org.galvivo.foundation.apphost.REQUEST_CODE";
	public static final String EXTRA_PERMISSIONS = "org.galvivo.foundation.apphost.PERMISSIONS";
	public static final String EXTRA_INTENT = "org.galvivo.foundation.apphost.INTENT";
	public static final String EXTRA_OPTIONS = "org.galvivo.foundation.apphost.OPTIONS";

	/**
	 * One listener per code: starting a request with a code still waiting replaces its listener.
	 */
	public static final Map<Integer, ActivityListener> listeners = new HashMap<>();

	public static void requestPermissions(Activity activity, int requestCode, String[] permissions, PermissionsResultListener resultListener) {
		Intent proxyIntent = new Intent(activity, ProxyActivity.class);
		proxyIntent.putExtra(EXTRA_PERMISSIONS, permissions);
		start(activity, proxyIntent, requestCode, resultListener);
	}

	public static void startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options, ActivityResultListener resultListener) {
		Intent proxyIntent = new Intent(activity, ProxyActivity.class);
		proxyIntent.putExtra(EXTRA_INTENT, intent);
		proxyIntent.putExtra(EXTRA_OPTIONS, options);
		start(activity, proxyIntent, requestCode, resultListener);
	}

	private static void start(Activity activity, Intent proxyIntent, int requestCode, ActivityListener resultListener) {
		synchronized (listeners) {
			listeners.put(requestCode, resultListener);
		}
		proxyIntent.putExtra(EXTRA_REQUEST_CODE, requestCode);
		activity.startActivity(proxyIntent);
	}

	private static ActivityListener takeListener(int requestCode) {
		synchronized (listeners) {
			// Removal means each listener is called at most once, and an answer whose code has no
			// listener is dropped.
			return listeners.remove(requestCode);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated proxy has already made its request.
		if (savedInstanceState != null) {
			return;
		}

		Intent intent = getIntent();
		// A missing code reads as 0.
		int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, 0);
		String[] permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
		// Only an Intent without permissions is treated as a start-for-result request.
		if (permissions != null) {
			requestPermissions(permissions, requestCode);
		} else {
			startActivityForResult(intent.getParcelableExtra(EXTRA_INTENT), requestCode, intent.getBundleExtra(EXTRA_OPTIONS));
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The cast assumes the code was registered through requestPermissions; a result listener
		// under that code would fail here.
		PermissionsResultListener resultListener = (PermissionsResultListener) takeListener(requestCode);
		if (resultListener != null) {
			resultListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		// Finishes even when no listener was found, so the proxy does not stay open.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ActivityResultListener resultListener = (ActivityResultListener) takeListener(requestCode);
		if (resultListener != null) {
			resultListener.onActivityResult(requestCode, resultCode, data);
		}
		finish();
	}
}
