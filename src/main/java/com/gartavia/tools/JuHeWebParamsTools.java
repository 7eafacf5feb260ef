package com.gartavia.tools;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class JuHeWebParamsTools {

    /**
     * The map as an application/x-www-form-urlencoded body (UTF-8); null values are sent as "".
     */
    public static String paramEncode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = e.getValue() == null ? "" : e.getValue();
            sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
                    .append('=')
                    .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
        }
        return sb.toString();
    }
}
