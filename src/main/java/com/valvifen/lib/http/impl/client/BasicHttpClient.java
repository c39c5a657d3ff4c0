package com.valvifen.lib.http.impl.client;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The one HttpClient that every HttpRun thread shares, on a thread-safe connection manager. A
 * server that stays silent ends in SocketTimeoutException instead of a hang.
 */
public class BasicHttpClient {

	private static final int CONNECTION_TIMEOUT_MS = 10000;
	private static final int SOCKET_TIMEOUT_MS = 20000;

	private static HttpClient mHttpClient;

	public static synchronized HttpClient getHttpClient() {
		if (mHttpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT_MS);
			HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MS);
			mHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(), params);
		}
		return mHttpClient;
	}
}
