/*
 * Signs a request url by passing it unchanged to SignUtils.signPath.
 */
package com.cam001.util;

public class SignUtil {

    /**
     * The request's signature: the MD5 of its path and query, in hex (as SignUtils signs a path).
     */
    public static String sign(String url) {
        return SignUtils.signPath(url);
    }
}
