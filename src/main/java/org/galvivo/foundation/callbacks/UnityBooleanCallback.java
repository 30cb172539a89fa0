/*
 * Receives a boolean result, posted to the Unity thread by AppHost.
 */
package org.galvivo.foundation.callbacks;

public interface UnityBooleanCallback {
	public void onComplete(boolean result);
}
