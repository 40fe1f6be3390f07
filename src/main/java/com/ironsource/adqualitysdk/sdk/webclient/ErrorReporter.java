/*
 * Logs a failed bridge call at error level under tag ErrorReporter, adding extra after a space
 * only when it is non-null.
 */
package com.ironsource.adqualitysdk.sdk.webclient;

public final class ErrorReporter {

    public static void report(String callbackId, String message, Throwable throwable, Object extra) {
        DebugLog.log("ErrorReporter", "bridge call " + callbackId + " failed: " + message + (extra == null ? "" : " " + extra), throwable, true);
    }
}
