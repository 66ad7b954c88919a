// Stand-in for the push SDK core's HTTP client: a real POST through HttpURLConnection. A URL that
// is not absolute is resolved against the base URL of the setting mt.base_url (the address
// service, on this machine).
package com.brinomex.privates.common.https;

import android.content.Context;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtils {
    public static Pair<Integer, byte[]> postPair(Context context, String url, Map<String, String> headers, byte[] body,
            boolean retry) {
        try {
            URL target = new URL(new URL(System.getProperty("mt.base_url", "http://127.0.0.1/")), url);
            HttpURLConnection connection = (HttpURLConnection) target.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body == null ? new byte[0] : body);
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    stream.transferTo(answer);
                }
            }
            return new Pair<>(code, answer.toByteArray());
        } catch (Exception e) {
            return new Pair<>(-1, null);
        }
    }
}
