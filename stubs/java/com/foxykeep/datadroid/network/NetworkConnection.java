// Stand-in for the DataDroid library: a GET over HttpURLConnection that returns the headers and the body as UTF-8 text.
package com.foxykeep.datadroid.network;

import android.content.Context;

import com.foxykeep.datadroid.exception.ConnectionException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NetworkConnection {

    private static final int MAX_REDIRECTS = 5;

    private final String mUrl;
    private HashMap<String, String> mHeaders;

    public static final class ConnectionResult {
        public final Map<String, List<String>> headerMap;
        public final String body;

        public ConnectionResult(Map<String, List<String>> headerMap, String body) {
            this.headerMap = headerMap;
            this.body = body;
        }
    }

    /**
     * The context is ignored in this stub. Every request is a GET with no body, whereas the
     * library's class also has setters for method, parameters and gzip.
     */
    public NetworkConnection(Context context, String url) {
        mUrl = url;
    }

    public void setHeaderList(HashMap<String, String> headers) {
        mHeaders = headers;
    }

    /** Throws on a non-2xx status (with that status) or an I/O error (status -1). */
    public ConnectionResult execute() throws ConnectionException {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(mUrl);
            for (int redirects = 0; ; redirects++) {
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                conn.setInstanceFollowRedirects(true);
                if (mHeaders != null) {
                    for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                int status = conn.getResponseCode();
                String location = conn.getHeaderField("Location");
                // HttpURLConnection follows same-protocol redirects only; http <-> https ones are followed here.
                if (status / 100 == 3 && location != null && redirects < MAX_REDIRECTS) {
                    url = new URL(url, location);
                    conn.disconnect();
                    continue;
                }
                if (status < 200 || status > 299) {
                    throw new ConnectionException("HTTP status " + status + " for " + url, status);
                }
                return new ConnectionResult(conn.getHeaderFields(), read(conn.getInputStream()));
            }
        } catch (IOException e) {
            throw new ConnectionException(String.valueOf(e), -1);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
