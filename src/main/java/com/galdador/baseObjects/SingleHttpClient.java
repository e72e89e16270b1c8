/*
 * Lazily builds one process-wide Apache DefaultHttpClient, backed by a thread-safe connection pool
 * for http on port 80 and https on port 443, and returns it. get() is synchronized, so concurrent
 * first calls create only one client, and every later call returns the same instance.
 */
package com.galdador.baseObjects;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SingleHttpClient {

    private static final String TAG = "SingleHttpClient";
    private static DefaultHttpClient httpClient;
    /**
     * These are package-visible and each is checked for null separately, so parameters or a
     * connection manager assigned within the package before the first get() are reused instead of
     * being built here.
     */
    static HttpParams httpParams;
    static ClientConnectionManager connManager;

    private SingleHttpClient() {
    };

    public static synchronized DefaultHttpClient get() {
        if (httpClient == null) {
            if (httpParams == null) {
                httpParams = new BasicHttpParams();
                // Waits at most 1 s for a pooled connection, 5 s to connect and 10 s between reads
                // on the socket; all values are in milliseconds.
                ConnManagerParams.setTimeout(httpParams, 1000);
                HttpConnectionParams.setConnectionTimeout(httpParams, 5 * 1000);
                HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);
            }

            if (connManager == null) {
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme("http", PlainSocketFactory
                        .getSocketFactory(), 80));
                schemeRegistry.register(new Scheme("https", SSLSocketFactory
                        .getSocketFactory(), 443));
                // A thread-safe manager lets the one shared client serve requests from several
                // threads at once.
                connManager = new ThreadSafeClientConnManager(httpParams,
                        schemeRegistry);
            }

            httpClient = new DefaultHttpClient(connManager, httpParams);
        }

        return httpClient;
    }
}
