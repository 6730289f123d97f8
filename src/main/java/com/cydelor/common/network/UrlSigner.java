package com.cydelor.common.network;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UrlSigner {

    /**
     * Appends sign = MD5 (hex) of the url as given, e.g. "/a?token=t" gives "/a?token=t&sign=...".
     */
    public static String sign(String url) {
        try {
            StringBuilder sign = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))) {
                sign.append(String.format("%02x", b));
            }
            return url + (url.contains("?") ? "&" : "?") + "sign=" + sign;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
