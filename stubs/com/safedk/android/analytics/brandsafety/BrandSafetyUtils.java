// Stand-in for the brand-safety monitor that the app build weaves into the web client: it logs what it is told and changes nothing.
package com.safedk.android.analytics.brandsafety;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.safedk.android.utils.Logger;

public final class BrandSafetyUtils {

    public static void onWebViewPageStarted(String sdk, WebView view, String url) {
        Logger.d(sdk + " page started: " + url);
    }

    public static void onWebViewReceivedError(String sdk, WebView view, int errorCode, String description, String failingUrl) {
        Logger.d(sdk + " error " + errorCode + " " + description + ": " + failingUrl);
    }

    public static void onWebViewReceivedError(String sdk, WebView view, WebResourceRequest request, WebResourceError error) {
        Logger.d(sdk + " error " + error.getErrorCode() + " " + error.getDescription() + ": " + request.getUrl());
    }

    public static void onShouldOverrideUrlLoading(String sdk, WebView view, WebResourceRequest request, boolean overridden) {
        Logger.d(sdk + " override " + overridden + ": " + request.getUrl());
    }

    public static void onShouldOverrideUrlLoading(String sdk, WebView view, String url, boolean overridden) {
        Logger.d(sdk + " override " + overridden + ": " + url);
    }
}
