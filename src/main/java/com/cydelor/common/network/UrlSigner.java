/*
 * Appends a sign query parameter computed by SignUtils over the unsigned url, choosing "&" or "?"
 * by whether a query already exists.
 */
package com.cydelor.common.network;

import com.cam001.util.SignUtils;

public class UrlSigner {

    /**
     * Appends sign = MD5 (hex) of the url as given, e.g. "/a?token=t" gives "/a?token=t&sign=...".
     */
    public static String sign(String url) {
        return url + (url.contains("?") ? "&" : "?") + "sign=" + SignUtils.signPath(url);
    }
}
