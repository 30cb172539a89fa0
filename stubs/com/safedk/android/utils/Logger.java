// Stand-in for SafeDK's Logger (an ad SDK's tool, not served): writes its line to android.util.Log.
package com.safedk.android.utils;

public class Logger {
    public static void d(String message) {
        android.util.Log.d("SafeDK", message);
    }
}
