/*
 * Wraps the URL string that HttpClient opens.
 */
package sg.bigo.ads.request;

public final class RequestUrl {

    public final String url;

    public RequestUrl(String url) {
        this.url = url;
    }
}
