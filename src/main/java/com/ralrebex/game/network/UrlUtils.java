/*
 * Strips the query string from a URL and moves its name=value pairs into the map the caller passes
 * in, so the two can be sent separately.
 */
package com.ralrebex.game.network;

import android.text.TextUtils;

import java.net.URI;
import java.util.Map;

/**
 * @ClassName UrlUtils
 */
public class UrlUtils {

    public static String urlSkipParams(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        try {
            URI uri = URI.create(url);
            String query = uri.getQuery();
            if (query != null) {
                // 去掉url中的参数
                url = url.replace("?" + uri.getRawQuery(), "");
                // Pairs come from the decoded query, while the removal above uses the raw text. A
                // piece like "flag" or "a=b=c" does not split into exactly two parts and is
                // skipped.
                String[] array = query.split("\\&");
                for (int i = 0; i < array.length; i++) {
                    String[] array1 = array[i].split("=");
                    if (array1.length == 2) {
                        params.put(array1[0], array1[1]);
                    }
                }
            }
        } catch (Exception e) {
            // When URI.create rejects the string, the URL is returned exactly as it was given.
            e.printStackTrace();
        }
        return url;
    }
}
