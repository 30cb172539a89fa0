/*
 * Receives the requested permissions together with their grant results and grant states.
 */
package org.galvivo.foundation.permissions;

public interface RequestPermissionsCallback 
{
	public void onComplete(String[] permissions, int[] grantResults, int[] grantStates);
}
