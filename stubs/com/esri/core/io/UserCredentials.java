/* Stand-in for the ArcGIS Runtime SDK for Android class UserCredentials: a user name and
 * password, the authentication type, and the token obtained for them. */
package com.esri.core.io;

import java.io.Serializable;

public class UserCredentials implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum AuthenticationType {
		TOKEN, HTTP
	}

	private String userName;
	private String password;
	private String token;
	private String referer;
	private AuthenticationType authenticationType;

	public void setUserAccount(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public void setAuthenticationType(AuthenticationType authenticationType) {
		this.authenticationType = authenticationType;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public String getToken() {
		return token;
	}

	public String getReferer() {
		return referer;
	}

	/** The expiry is not kept here. */
	public void setUserToken(String token, long expiry, String referer) {
		this.token = token;
		this.referer = referer;
	}

	/** The type set with setAuthenticationType, or null. */
	public AuthenticationType verifyAuthenticationType() {
		return authenticationType;
	}
}
