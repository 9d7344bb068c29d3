package com.calvitia.positioning.core.network;

import android.content.Context;

import com.calvitia.positioning.R;

import java.io.ByteArrayOutputStream;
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

    /** The server's address, ending in "/"; relative urls of its data resolve against it. */
    public String getBaseUrl() {
        return baseUrl;
    }

    /** Opens a GET of a path of the server; throws when it does not answer 2xx. */
    public HttpURLConnection openGet(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        int status = connection.getResponseCode();
        if (status / 100 != 2) {
            connection.disconnect();
            throw new IOException("GET " + path + ": HTTP " + status);
        }
        return connection;
    }

    /** The body of a GET of a path of the server (blocking). */
    public String get(String path) throws IOException {
        HttpURLConnection connection = openGet(path);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            return body.toString(StandardCharsets.UTF_8.name());
        } finally {
            connection.disconnect();
        }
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
