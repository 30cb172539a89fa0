package com.beldavel.LLActivity.util;

import android.content.Intent;

/**
 * Holds the listener type that LLActivity forwards its events to.
 */
public class LLInterfaces
{
    /**
     * Receives LLActivity's events; onActivityResult returns true when it took the result.
     */
    public interface ILLActivityListener
    {
        void onResume();

        void onPause();

        void onDestroy();

        void onStop();

        /**
         * A false return lets the next handler see the same result.
         */
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
