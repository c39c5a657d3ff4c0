/* Stand-in for the ArcGIS Runtime SDK for Android class RequestContext: the credentials and
 * service URL of a request, and what the token service said about them. */
package com.esri.core.internal.io.handler;

import com.esri.core.io.UserCredentials;

public class RequestContext {
	UserCredentials credentials;
	String serviceUrl;
	private String tokenServiceUrl;
	private boolean ssl;

	public RequestContext(UserCredentials credentials, String serviceUrl) {
		this.credentials = credentials;
		this.serviceUrl = serviceUrl;
	}

	public String getTokenServiceUrl() {
		return tokenServiceUrl;
	}

	public void setTokenServiceUrl(String tokenServiceUrl) {
		this.tokenServiceUrl = tokenServiceUrl;
	}

	public void setSsl(boolean ssl) {
		this.ssl = ssl;
	}

	/** The URL over https once the token service has asked for ssl, else unchanged. */
	public String resolveUrl(String url) {
		return ssl && url.startsWith("http://") ? "https://" + url.substring(7) : url;
	}
}
