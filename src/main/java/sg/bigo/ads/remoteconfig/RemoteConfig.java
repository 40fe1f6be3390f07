/*
 * Settings from the remote config; the int field is 0 until assigned.
 */
package sg.bigo.ads.remoteconfig;

public final class RemoteConfig {

    public int h5StyleDownloadTimeout;
}
