/*
 * Blocking HTTP GET helpers. getBytes opens the connection with fixed timeouts, rejects error
 * statuses and reads the whole body into memory through readFully, and get decodes those bytes as
 * text. Both run on the calling thread, and on Android the main thread is not allowed network
 * access.
 */
package com.myapp.downloader.util;

import org.apache.http.conn.ConnectTimeoutException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public final class HttpUtils {

    // The body of a GET of url as UTF-8 text.
    public static String get(final String url) throws IOException {
        // Malformed UTF-8 sequences become the replacement character instead of throwing.
        return new String(getBytes(url), "UTF-8");
    }

    // The body of a GET of url. A status of 400 or more throws IOException, and a connect taking
    // over 10 s throws ConnectTimeoutException, which BloodcatTask and MirrorTask catch.
    static byte[] getBytes(final String url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        // A read that stalls for 20 s throws SocketTimeoutException, which is passed on unchanged,
        // unlike the connect timeout.
        connection.setReadTimeout(20000);
        try {
            try {
                connection.connect();
            }
            catch (final SocketTimeoutException e) {
                throw new ConnectTimeoutException(e.getMessage());
            }
            final int code = connection.getResponseCode();
            if (code >= 400) throw new IOException("HTTP " + code + " for " + url);
            final InputStream in = connection.getInputStream();
            try {
                return readFully(in);
            }
            finally {
                in.close();
            }
        }
        finally {
            // Runs on every path, after the stream has been closed.
            connection.disconnect();
        }
    }

    // Reads in to its end; the caller closes it.
    static byte[] readFully(final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) out.write(buffer, 0, count);
        return out.toByteArray();
    }
}
