/* Stand-in for the ArcGIS Runtime SDK for Android class LenientCookieSpec: a browser-compatible
 * cookie spec that accepts every cookie and sends it with every request. */
package com.esri.core.internal.io.handler;

import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.impl.cookie.BrowserCompatSpec;

@SuppressWarnings("deprecation")
public class LenientCookieSpec extends BrowserCompatSpec {

	@Override
	public void validate(Cookie cookie, CookieOrigin origin) {
	}

	@Override
	public boolean match(Cookie cookie, CookieOrigin origin) {
		return true;
	}
}
