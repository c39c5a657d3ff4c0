package com.valvifen.lib.http.methods;

import org.apache.http.HttpEntity;

/**
 * One GET request for HttpRun: its URL, the id its reply is reported under, and whether the reply
 * is wanted as a stream.
 */
public class HttpRequest {

	private final String mUrl;
	private final int mRequestId;
	private boolean mStream = false;

	public HttpRequest(String url, int requestId) {
		mUrl = url;
		mRequestId = requestId;
	}

	public String getUrl() {
		return mUrl;
	}

	public int getRequestId() {
		return mRequestId;
	}

	public String getMethod() {
		return "GET";
	}

	/**
	 * A GET carries no body.
	 */
	public HttpEntity getEntity() {
		return null;
	}

	public void setStream(boolean isStream) {
		mStream = isStream;
	}

	public boolean isStream() {
		return mStream;
	}
}
