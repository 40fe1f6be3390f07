/*
 * Holds no fields; create returns a new instance on each call.
 */
package sg.bigo.ads.options;

public final class RequestOptions {

    public static RequestOptions create() {
        return new RequestOptions();
    }
}
