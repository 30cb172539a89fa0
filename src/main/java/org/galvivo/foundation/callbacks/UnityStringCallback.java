/*
 * Receives a string result; AppHost.invokeUnityCallback never passes null.
 */
package org.galvivo.foundation.callbacks;

public interface UnityStringCallback {
	public void onComplete(String result);
}
