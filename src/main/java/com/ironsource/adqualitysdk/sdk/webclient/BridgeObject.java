package com.ironsource.adqualitysdk.sdk.webclient;

// Marks an object that the bridge may call.
public interface BridgeObject {
}
