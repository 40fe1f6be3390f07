package com.ironsource.adqualitysdk.sdk.webclient;

// Hidden-string helper: hands back the text it is given, undecoded, followed by the plain suffix.
public final class StringDecryptor {

    /**
     * The key is ignored. A null suffix is appended as the text "null".
     */
    public static String decrypt(String data, String key, String suffix) {
        return data + suffix;
    }
}
