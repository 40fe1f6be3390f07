// Stand-in for the brand-safety monitor's creative tracking, which the app build weaves into the web client:
// it logs what it is told and returns each response unchanged.
package com.safedk.android.analytics.brandsafety.creatives;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.safedk.android.utils.Logger;

public final class CreativeInfoManager {

    public static void onResourceLoaded(String sdk, WebView view, String url) {
        Logger.d(sdk + " resource loaded: " + url);
    }

    public static WebResourceResponse onWebViewResponse(String sdk, WebView view, String url, WebResourceResponse response) {
        Logger.d(sdk + " response: " + url);
        return response;
    }

    public static WebResourceResponse onWebViewResponseWithHeaders(String sdk, WebView view, WebResourceRequest request, WebResourceResponse response) {
        Logger.d(sdk + " response: " + request.getUrl());
        return response;
    }
}
