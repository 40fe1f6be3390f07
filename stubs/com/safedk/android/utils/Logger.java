// Stand-in for the brand-safety monitor's logger, which the app build weaves into the web client: it only logs.
package com.safedk.android.utils;

import android.util.Log;

public final class Logger {

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
