/*
 * Pairs an error text with a response object; FetchResponseHandler casts the response to
 * HttpResponse.
 */
package sg.bigo.ads.network;

public final class HttpResult {

    // Null on a 2xx answer.
    public final String error;
    public final Object response;

    public HttpResult(String error, Object response) {
        this.error = error;
        this.response = response;
    }
}
