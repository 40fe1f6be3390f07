/*
 * The bridge asks an object to run a named method through this single call.
 */
package com.ironsource.adqualitysdk.sdk.webclient;

import java.util.ArrayList;

public interface BridgeMethodHandler {

    Object invokeBridgeMethod(BridgeRequest request, String methodName, ArrayList args, ResponseCallback originalResponseCallback, CompletionHandler completionHandler);
}
