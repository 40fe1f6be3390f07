/*
 * Describes one request: an id, its URL and a context. timeoutMs starts at 30000, which HttpClient
 * uses for connect and read alike.
 */
package sg.bigo.ads.request;

import android.content.Context;

import sg.bigo.ads.options.RequestOptions;

public final class HttpRequest {

    public final int id;
    public final RequestUrl url;
    public final Context context;
    public RequestOptions options;
    public long timeoutMs = 30000;

    public HttpRequest(int id, RequestUrl url, Context context) {
        this.id = id;
        this.url = url;
        this.context = context;
    }
}
