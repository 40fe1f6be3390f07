package com.ironsource.adqualitysdk.sdk.webclient;

// The bridge caller's own answer channel, handed through unchanged.
public interface ResponseCallback {
}
