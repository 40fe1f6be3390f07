/*
 * Answers a manifest request, echoing its url, version and id, with either a manifest or an error.
 */
package sg.bigo.ads.h5style;

import org.json.JSONObject;

public interface ManifestListener {

    void onSuccess(String url, int version, int requestId, JSONObject manifest);

    void onError(String url, int version, int requestId, int code, String message);
}
