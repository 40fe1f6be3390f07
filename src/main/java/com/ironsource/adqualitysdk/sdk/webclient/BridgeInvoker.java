package com.ironsource.adqualitysdk.sdk.webclient;

// Answers a bridge call that the object named by tag has no method for.
public final class BridgeInvoker {

    public final BridgeRequest request;
    public final CompletionHandler completionHandler;
    public final String tag;
    public final String methodName;

    public BridgeInvoker(BridgeRequest request, CompletionHandler completionHandler, String tag, String methodName) {
        this.request = request;
        this.completionHandler = completionHandler;
        this.tag = tag;
        this.methodName = methodName;
    }

    /**
     * This always answers with an error. The callback id is passed through as given, and the
     * message names both the method and the tag.
     */
    public void invoke(String callbackId) {
        completionHandler.onError(callbackId, "no bridge method " + methodName + " on " + tag);
    }
}
