/*
 * Completion callback telling whether a requested permission was granted.
 */
package com.beldavel.LLSocialGPGS.util.Interfaces;

public interface ILLPermissionListener
{
    void onComplete(boolean permissionWasGranted);
}
