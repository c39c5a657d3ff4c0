/* Stand-in for the ArcGIS Runtime SDK for Android class ServerTokenCredentials: credentials for
 * a server federated with a portal, whose token is generated through that portal. */
package com.esri.core.internal.io.handler;

import com.esri.core.io.UserCredentials;

import java.io.Serializable;

public class ServerTokenCredentials extends UserCredentials {
	private static final long serialVersionUID = 1L;

	static class Portal implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String url;

		Portal(String url) {
			this.url = url;
		}

		String getUrl() {
			return url;
		}
	}

	final Portal portal;
	private final String serverUrl;
	private long tokenExpiry;

	public ServerTokenCredentials(String portalUrl, String serverUrl) {
		this.portal = new Portal(portalUrl);
		this.serverUrl = serverUrl;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	@Override
	public void setUserToken(String token, long expiry, String referer) {
		super.setUserToken(token, expiry, referer);
		this.tokenExpiry = expiry;
	}

	/** The token last set with setUserToken. */
	public String getExistingToken() {
		return getToken();
	}

	public long getTokenExpiry() {
		return tokenExpiry;
	}

	/** No separate portal credentials are held: always null. */
	public UserCredentials getPortalCredentials() {
		return null;
	}
}
