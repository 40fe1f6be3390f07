/*
 * Shared h5 style state; the fields are volatile, so writes on one thread are seen on others.
 */
package sg.bigo.ads.sdkconfig;

import org.json.JSONObject;

public final class SdkConfig {

    public volatile int h5StyleVersion;
    public volatile JSONObject h5StyleManifest;
    public volatile String h5StyleManifestUrl;
}
