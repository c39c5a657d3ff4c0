/* Stand-in for the ArcGIS Runtime SDK for Android class EsriSecurityException: an authentication
 * or certificate failure, with an error code. */
package com.esri.core.io;

public class EsriSecurityException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int code;

	public EsriSecurityException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public EsriSecurityException(int code, String message) {
		this(code, message, null);
	}

	public EsriSecurityException(int code) {
		this(code, null, null);
	}

	/** The code is 0. */
	public EsriSecurityException(Throwable cause) {
		super(cause);
		this.code = 0;
	}

	public int getCode() {
		return code;
	}
}
