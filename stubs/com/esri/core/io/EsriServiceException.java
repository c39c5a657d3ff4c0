/* Stand-in for the ArcGIS Runtime SDK for Android class EsriServiceException: an error reported
 * by a service, as an HTTP status or an {"error":{"code":..,"message":..}} response. */
package com.esri.core.io;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class EsriServiceException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final int code;

	public EsriServiceException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Reads {"error":{"code":..,"message":..}}, the parser being before or at its first token.
	 * Other fields are skipped; a missing message gives "".
	 */
	public static EsriServiceException fromJson(JsonParser parser) throws IOException {
		int code = 0;
		String message = "";
		if (parser.getCurrentToken() == null) {
			parser.nextToken();
		}
		if (parser.getCurrentToken() == JsonToken.START_OBJECT) {
			while (parser.nextToken() == JsonToken.FIELD_NAME) {
				String name = parser.getCurrentName();
				if (parser.nextToken() == JsonToken.START_OBJECT && "error".equals(name)) {
					while (parser.nextToken() == JsonToken.FIELD_NAME) {
						String field = parser.getCurrentName();
						parser.nextToken();
						if ("code".equals(field)) {
							code = parser.getValueAsInt();
						} else if ("message".equals(field)) {
							message = parser.getText();
						} else {
							parser.skipChildren();
						}
					}
				} else {
					parser.skipChildren();
				}
			}
		}
		return new EsriServiceException(code, message);
	}
}
