package com.brisaro.indoorpin.sdk.helper;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Requests urls[0] on a worker thread; the result is the whole response body as text, or "" on
 * an error. With no body (no addValue) it is a GET; with one it is a POST of that body, by
 * default the added values form-encoded. Subclasses override onPostExecute.
 */
public class JsonReadTaskBase2 extends AsyncTask<String, Void, String> {
    protected String body;
    protected String contentType = "application/x-www-form-urlencoded";

    public void addValue(String key, String value) {
        try {
            body = (body == null ? "" : body + "&") + URLEncoder.encode(key, "UTF-8") + "="
                    + URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            URL url = new URL(urls[0]);
            // Callers put raw values in the query; they are escaped here as Android's own
            // HttpURLConnection does.
            url = new URL(new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(),
                    url.getQuery(), null).toASCIIString());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; )
                result.write(buffer, 0, n);
            in.close();
            return result.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
