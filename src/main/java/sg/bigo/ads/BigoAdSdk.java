/*
 * Holds one process-wide SdkConfig; getConfig returns it whatever context is passed.
 */
package sg.bigo.ads;

import android.content.Context;

import sg.bigo.ads.sdkconfig.SdkConfig;

public final class BigoAdSdk {

    public static final SdkConfig config = new SdkConfig();

    public static SdkConfig getConfig(Context context) {
        return config;
    }
}
