package sg.bigo.ads.settings;

import sg.bigo.ads.remoteconfig.RemoteConfig;

/**
 * Readers must check for null, since current starts out null.
 */
public final class ConfigStore {

    // The remote config in force, null until one is set.
    public static volatile RemoteConfig current;
}
