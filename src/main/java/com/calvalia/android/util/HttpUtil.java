/*
 * Sends one form-style POST per call over HttpURLConnection and returns the whole reply as text.
 * post encodes the optional body as UTF-8 form data and sends it with a fixed Content-Length. It
 * then reads the response stream to its end and decodes it as UTF-8. Any IOException is logged and
 * turns into null, and the connection is always disconnected in finally.
 */
package com.calvalia.android.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * HTTP calls to the content and analytics servers.
 */
public final class HttpUtil {

    /**
     * Milliseconds, used for both the connect timeout and the read timeout, so a connect or a
     * single read waiting longer than 30 seconds fails the call.
     */
    private static final int TIMEOUT = 30000;

    private HttpUtil() {
    }

    /**
     * POSTs to url (callers put their parameters in its query string, or in body); body, if not
     * null, is sent form-encoded, otherwise the body is empty. Returns the reply text, or null when
     * the request fails, which the callers' parsers turn into a failed result.
     */
    public static String post(String url, List<NameValuePair> body) {
        HttpURLConnection connection = null;
        try {
            byte[] data = body == null ? new byte[0] : URLEncodedUtils.format(body, "utf-8").getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            // A null body still declares a length of zero, so the request is complete without any
            // bytes written.
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();

            // An error status makes getInputStream throw IOException, so such replies also come
            // back as null.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                reply.write(buffer, 0, count);
            }
            in.close();
            return reply.toString("UTF-8");
        } catch (IOException e) {
            Log.e("ichannelsports", "HttpUtil post " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
