/*
 * Turns a request into a lowercase hex MD5 of its UTF-8 bytes. signParams first builds a canonical
 * string, so the order of the parameters does not change the sign.
 */
package com.cam001.util;

import java.nio.charset.StandardCharsets;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signs: the MD5 (hex) of a path with its query, or of the parameters sorted by name as
 * "k1=v1&k2=v2".
 */
public class SignUtils {

    public static String signPath(String path) {
        return md5(path);
    }

    public static String signParams(Map<String, Object> params) throws DigestException {
        StringBuilder text = new StringBuilder();
        // TreeMap sorts the entries by key, so {b=2, a=1} gives "a=1&b=2". Values are appended
        // through String.valueOf, so a null value becomes "null".
        for (Map.Entry<String, Object> param : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(param.getKey()).append('=').append(param.getValue());
        }
        return md5(text.toString());
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x prints each byte as two digits, with negative bytes shown as their unsigned
                // value (-1 prints as "ff"). The result is therefore always 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is present on every Java platform, so this checked exception is wrapped as an
            // unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
