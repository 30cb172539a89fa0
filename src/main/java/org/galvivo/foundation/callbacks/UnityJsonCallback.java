/*
 * Receives JSON text, empty when AppHost had no object to send.
 */
package org.galvivo.foundation.callbacks;

public interface UnityJsonCallback {
	public void onComplete(String json);
}
