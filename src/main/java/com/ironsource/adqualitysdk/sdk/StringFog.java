package com.ironsource.adqualitysdk.sdk;

// Hidden-string helper: hands back the text it is given, undecoded.
public final class StringFog {

    /**
     * The key is never read, so the data comes back exactly as passed, null included.
     */
    public static String decrypt(String data, String key) {
        return data;
    }
}
