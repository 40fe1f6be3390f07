/*
 * Opens one HttpURLConnection per request and folds the outcome into an HttpResult. The result is
 * either an error text with the connection dropped, or an HttpResponse holding the still-open
 * connection and stream, which the caller must close. enqueue runs the same call on a shared pool.
 */
package sg.bigo.ads.network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import sg.bigo.ads.concurrent.CachedThreadPool;
import sg.bigo.ads.request.HttpRequest;
import sg.bigo.ads.response.HttpResponse;

public final class HttpClient {

    /**
     * No core threads and no queue: each task takes an idle thread or a new one, and a thread
     * expires after 60 seconds idle.
     */
    public static final CachedThreadPool executor = new CachedThreadPool(TimeUnit.SECONDS, new ThreadPoolExecutor.AbortPolicy());

    public static HttpResult execute(HttpRequest request) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url.url).openConnection();
            // The same timeout bounds both connecting and each read; 30000 ms fits an int.
            connection.setConnectTimeout((int) request.timeoutMs);
            connection.setReadTimeout((int) request.timeoutMs);
            int code = connection.getResponseCode();
            // Integer division picks the status class: 204/100 is 2 and passes, while 404/100 is 4
            // and fails.
            if (code / 100 != 2) {
                connection.disconnect();
                return new HttpResult("http status " + code, null);
            }
            return new HttpResult(null, new HttpResponse(connection, connection.getInputStream()));
        } catch (IOException e) {
            if (connection != null) {
                connection.disconnect();
            }
            return new HttpResult("request failed: " + e, null);
        }
    }

    // Runs the request on a background thread and hands the result to the handler.
    public static void enqueue(final HttpRequest request, final Consumer<HttpResult> handler) {
        executor.execute(() -> handler.accept(execute(request)));
    }
}
