/*
 * Completion callback telling whether the player ended up signed in.
 */
package com.beldavel.LLSocialGPGS.util.Interfaces;

public interface ILLSignInListener
{
    void onComplete(boolean signedIn);
}
