/*
 * Signals completion without a value, posted to the Unity thread by AppHost.
 */
package org.galvivo.foundation.callbacks;

public interface UnityVoidCallback {
	public void onComplete();
}
