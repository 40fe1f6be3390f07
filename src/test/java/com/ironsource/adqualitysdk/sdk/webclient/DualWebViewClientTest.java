/*
 * Tests DualWebViewClient, built from a delegate and a wrapped client, using Recorder clients that
 * append each call to one shared list. Each page callback should reach the wrapped client, then
 * the delegate, even when the wrapped one throws. A URL override should try wrapped clients from
 * outer to inner and ask the delegate only when none claims it. The bridge should hand out the
 * delegate under PRIMARY_KEY and answer or log other names.
 */
package com.ironsource.adqualitysdk.sdk.webclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DualWebViewClientTest {

    /**
     * Every Recorder claims CLAIMED, and none claims OTHER.
     */
    private static final String CLAIMED = "https://claimed.test/";
    private static final String OTHER = "https://other.test/";

    /**
     * Shared by all recorders, so its order shows the order in which clients were called.
     */
    private final List<String> calls = new ArrayList<>();
    private WebView webView;

    @Before
    public void setUp() {
        // A real WebView needs the Robolectric application context.
        webView = new WebView(RuntimeEnvironment.getApplication());
    }

    // Records what it is told; claims CLAIMED, and throws from onPageStarted when failing.
    private class Recorder extends WebViewClient {
        final String name;
        final boolean failing;

        Recorder(String name, boolean failing) {
            this.name = name;
            this.failing = failing;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            calls.add(name + " started");
            if (failing) {
                // Thrown after recording, so the entry shows the call arrived.
                throw new IllegalStateException("broken client");
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            calls.add(name + " finished");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            calls.add(name + " url " + url);
            return CLAIMED.equals(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            calls.add(name + " request " + request.getUrl());
            return CLAIMED.equals(request.getUrl().toString());
        }
    }

    /**
     * A main-frame GET for the given URL; Recorder reads only getUrl.
     */
    private static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void callbacksReachTheWrappedClientThenTheDelegate() {
        // The wrapped recorder throws; the expected list still has the delegate started, and no
        // exception reaches this test.
        DualWebViewClient client = new DualWebViewClient(new Recorder("delegate", false), new Recorder("wrapped", true));
        webView.setWebViewClient(client);

        client.onPageStarted(webView, OTHER, null);
        client.onPageFinished(webView, OTHER);

        assertEquals(List.of("wrapped started", "delegate started", "wrapped finished", "delegate finished"), calls);

        // With a null delegate and nothing claimed, override is false and intercept is null.
        DualWebViewClient alone = new DualWebViewClient(null, new Recorder("wrapped", false));
        assertFalse(alone.shouldOverrideUrlLoading(webView, OTHER));
        assertNull(alone.shouldInterceptRequest(webView, OTHER));
    }

    @Test
    public void aClaimedUrlIsOverriddenAndNestedWrappersAreTold() {
        DualWebViewClient inner = new DualWebViewClient(new Recorder("delegate", false), new Recorder("inner", false));
        // The inner client serves as outer's delegate, so the clients nest.
        DualWebViewClient outer = new DualWebViewClient(inner, new Recorder("outer", false));

        assertTrue(outer.shouldOverrideUrlLoading(webView, CLAIMED));
        // Once a wrapped client claims the URL, the inner wrapped one is still told, but the
        // delegate is never asked.
        assertEquals(List.of("outer url " + CLAIMED, "inner url " + CLAIMED), calls);

        calls.clear();
        assertTrue(outer.shouldOverrideUrlLoading(webView, request(CLAIMED)));
        assertEquals(List.of("outer request " + CLAIMED, "inner request " + CLAIMED), calls);

        calls.clear();
        assertFalse(outer.shouldOverrideUrlLoading(webView, OTHER));
        // An unclaimed URL passes through all three clients, ending at the delegate, and the
        // result is false.
        assertEquals(List.of("outer url " + OTHER, "inner url " + OTHER, "delegate url " + OTHER), calls);
    }

    @Test
    public void bridgeHandsOutTheDelegateAndAnswersOtherNames() {
        WebViewClient delegate = new WebViewClient();
        DualWebViewClient client = new DualWebViewClient(delegate, new WebViewClient());
        BridgeRequest request = () -> "cb-7";
        List<String> answers = new ArrayList<>();

        // PRIMARY_KEY hands back the delegate object itself.
        assertSame(delegate, client.invokeBridgeMethod(request, DualWebViewClient.PRIMARY_KEY, new ArrayList(), null, null));
        // Any other name returns null and answers once through onError with the request's callback
        // id.
        assertNull(client.invokeBridgeMethod(request, "unknown", new ArrayList(), null, (id, message) -> answers.add(id)));
        assertEquals(List.of("cb-7"), answers);

        ShadowLog.clear();
        // With no handler, the NullPointerException is caught and logged as an error naming cb-7,
        // and null is still returned.
        assertNull(client.invokeBridgeMethod(request, "unknown", new ArrayList(), null, null));
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("ErrorReporter").get(0);
        assertEquals(Log.ERROR, item.type);
        assertTrue(item.msg.contains("cb-7"));
        assertTrue(item.throwable instanceof NullPointerException);
    }
}
