/*
 * A bridge call, seen here only through its callback id.
 */
package com.ironsource.adqualitysdk.sdk.webclient;

public interface BridgeRequest {

    String getCallbackId();
}
