/*
 * Receives a bridge call's failure, keyed by that call's callback id.
 */
package com.ironsource.adqualitysdk.sdk.webclient;

public interface CompletionHandler {

    void onError(String callbackId, String message);
}
