package com.calvitia.positioning.core.network;

import android.content.Context;

import com.calvitia.positioning.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Client of the content server, whose address is the setting content_server_url.
 */
public class WebApiClient {
    private static final int TIMEOUT_MS = 15000;
    private final String baseUrl;

    public WebApiClient(Context context) {
        String url = context.getString(R.string.content_server_url);
        baseUrl = url.endsWith("/") ? url : url + "/";
    }

    /** Posts a JSON body to a path of the server (blocking); returns the HTTP status. */
    public int postJson(String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (body != null) body.close();
            return status;
        } finally {
            connection.disconnect();
        }
    }
}
