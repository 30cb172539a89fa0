/*
 * An ActivityListener that also receives the results of permission requests.
 */
package org.galvivo.foundation.apphost;

public interface PermissionsResultListener extends ActivityListener
{
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
