package com.ironsource.adqualitysdk.sdk.webclient;

import android.util.Log;

/**
 * Both levels pass the throwable on, and it may be null.
 */
public final class DebugLog {

    // An error when the flag is set, else a debug line.
    public static void log(String tag, String message, Throwable throwable, boolean error) {
        if (error) {
            Log.e(tag, message, throwable);
        } else {
            Log.d(tag, message, throwable);
        }
    }
}
