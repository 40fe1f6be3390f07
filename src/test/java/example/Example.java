/*
 * Runs the three components in order, printing results instead of asserting. First a style is
 * fetched from a loopback StyleServer and opened. Then a DualWebViewClient wraps an app client,
 * and last an ImpressionTracker is given one impression. The style step closes the LocalVersion
 * before the server.
 */
package example;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.mediation.ImpressionService;
import com.ironsource.adqualitysdk.sdk.webclient.DualWebViewClient;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.bidmachine.analytics.internal.core.ClockProvider;
import io.bidmachine.analytics.internal.event.EventModel;
import io.bidmachine.analytics.internal.impression.ImpressionTracker;
import io.bidmachine.analytics.internal.impression.StringRegistry;
import io.bidmachine.analytics.internal.model.MonitorEvent;
import io.bidmachine.analytics.internal.tracker.BaseImpressionTracker;
import sg.bigo.ads.h5style.H5StyleManifestLoader;
import sg.bigo.ads.h5style.LocalVersion;
import sg.bigo.ads.h5style.StyleServer;

// Does the app's part for the three components, under Robolectric: run it with mvn -B test -Dtest=Example
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // 1. Download a two-file style from a loopback server and open it.
        try (StyleServer server = new StyleServer()) {
            // Version 1 has two files, and index.html loads app.js; the call returns the manifest
            // URL.
            String manifestUrl = server.serveStyle(1, "index.html", "<html><script src=\"app.js\"></script></html>", "app.js", "console.log('style');");
            StyleServer.Answer answer = new StyleServer.Answer();
            H5StyleManifestLoader.requestManifest(context, manifestUrl, 1, answer);
            // Waits for the listener's answer, so the version is looked up only after the fetch
            // ends.
            answer.await();
            System.out.println("style: version " + answer.version + " downloaded, error code " + answer.code);
            LocalVersion style = H5StyleManifestLoader.findReadyVersion(context, 1);
            System.out.println("style: entry " + style.entryUrl);
            // Closing releases the version; LocalVersion acts only on its first close.
            style.close();
        }

        // 2. Wrap the app's WebViewClient, which claims one URL.
        WebView webView = new WebView(context);
        WebViewClient appClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return url.startsWith("market://");
            }
        };
        // A plain WebViewClient is the delegate and the app client the wrapped one, which the
        // tests show gets each callback first.
        DualWebViewClient client = new DualWebViewClient(new WebViewClient(), appClient);
        webView.setWebViewClient(client);
        client.onPageStarted(webView, "https://ads.example/page", (Bitmap) null);
        client.onPageFinished(webView, "https://ads.example/page");
        // The first URL prints overridden=true through the app client; neither client claims the
        // second, so it prints false.
        for (String url : new String[]{"market://details?id=app", "https://ads.example/next"}) {
            System.out.println("web: " + url + " overridden=" + client.shouldOverrideUrlLoading(webView, url));
        }

        // 3. Track one impression.
        ImpressionTracker tracker = new ImpressionTracker(ClockProvider.SystemClockProvider.INSTANCE);
        // The listener is set before start, so the first event has somewhere to go.
        tracker.setListener(new BaseImpressionTracker.Listener() {
            @Override
            public void onEvent(EventModel event) {
                System.out.println("impression: " + event);
            }

            @Override
            public void onMonitorEvent(MonitorEvent event) {
                System.out.println("impression monitor: " + event);
            }
        });
        // Configured before the impression, so the event carries this payload.
        tracker.configure(new EventModel.EventPayload(Map.of("network", "example")));
        tracker.start(context);
        Bundle values = new Bundle();
        // Values are lower case; the tracker upper-cases ad type and precision before comparing,
        // and the price string is parsed as a number.
        values.putString("price", "0.012");
        values.putString("currency", "USD");
        values.putString("ad_type", "banner");
        values.putString("precision", "precise");
        // Sent under the action the tracker hooks, so the listener prints one impression event.
        ImpressionService.getInstance(context).sendImpression(StringRegistry.intentActionKey, values);
        // Stops delivery to the tracker, as the tracker tests show.
        tracker.stop(context);
    }
}
