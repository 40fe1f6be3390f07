package com.ironsource.adqualitysdk.sdk.webclient;

// Hidden-string helper: appends the text it is given, undecoded, and the plain part to the builder.
public final class ConcatDecryptor {

    /**
     * The builder is changed and its whole text is returned. For example, a builder holding "a"
     * with data "b" and plain "c" gives "abc".
     */
    public static String decrypt(String data, String key, StringBuilder builder, String plain) {
        return builder.append(data).append(plain).toString();
    }
}
