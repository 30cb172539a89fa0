/*
 * Receives an int result, posted to the Unity thread by AppHost.
 */
package org.galvivo.foundation.callbacks;

public interface UnityInt32Callback {
	public void onComplete(int result);
}
