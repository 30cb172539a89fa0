package com.beldavel.LLActivity;

/**
 * Implemented on the Unity side to receive a result of the game layer: a boolean or a string.
 */
public interface ILLLibSetCallback
{
    /**
     * Success flag; the tests get false here whenever no user is signed in.
     */
    void OnCallback(boolean result);

    void OnCallback(String result);
}
