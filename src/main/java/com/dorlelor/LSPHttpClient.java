package com.dorlelor;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Hands out the HTTP client of the server requests. Every caller shuts the connection manager of
 * its client down when done, so each call returns a new client.
 */
public class LSPHttpClient {

	private static final int CONNECTION_TIMEOUT = 20000;
	private static final int SOCKET_TIMEOUT = 30000;

	private static LSPHttpClient instance = null;

	private LSPHttpClient() {
		super();
	}

	public static synchronized LSPHttpClient getInstance() {
		if (instance == null) {
			instance = new LSPHttpClient();
		}
		return instance;
	}

	/**
	 * A new client with its own connection manager, with the default parameters plus connection
	 * and read timeouts.
	 */
	public HttpClient getHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
		return client;
	}
}
