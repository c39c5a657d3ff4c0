/* Stand-in for the ArcGIS Runtime SDK for Android class UserAgentInfo: the User-Agent header
 * sent with REST requests. */
package com.esri.core.internal.util;

public class UserAgentInfo {
	public static final String USER_AGENT = "ArcGIS.Android";
}
