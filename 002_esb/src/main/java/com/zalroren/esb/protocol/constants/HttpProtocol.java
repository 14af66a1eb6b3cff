/*
 * Describes the HTTP protocol: path is its only protocol key, the other constants name attributes
 * and headers used in configuration or messages, and statistics are supported.
 */
package com.zalroren.esb.protocol.constants;

import com.google.common.base.Objects;
import com.zalroren.esb.protocol.Protocol;

public class HttpProtocol implements Protocol {

	public final static String PROTOCOL_HTTP_KEY_PATH = "path";
	public final static String PROTOCOL_HTTP_KEY_PORT = "port";
	/**
	 * port is declared as a key name but is not in this array, so getProtocolKeys returns only
	 * path.
	 */
	public final static String[] PROTOCOL_HTTP_KEY = { PROTOCOL_HTTP_KEY_PATH };

	public final static String PROTOCOL_HTTP_ATTRIBUTE_HOST = "host";
	public final static String PROTOCOL_HTTP_ATTRIBUTE_REQUEST = "request";
	public final static String PROTOCOL_HTTP_ATTRIBUTE_RESPONSE = "response";
	public final static String PROTOCOL_HTTP_ATTRIBUTE_FLOWNAME = "flowname";
	public final static String PROTOCOL_HTTP_ATTRIBUTE_ENABLEHTTPS = "enableHttps";
	public final static String PROTOCOL_HTTP_ATTRIBUTE_HTTPS_CONNECTOR_REF = "HttpsConnector";

	public final static String PROTOCOL_HTTP_HEADER_ATTRIBUTE_CONTENTTYPE = "ContentType";
	public final static String PROTOCOL_HTTP_HEADER_ATTRIBUTE_ENCODING = "Encoding";

	public final static String PROTOCOL_HTTP_HEADER_ATTRIBUTE_PROTOCOL = "Protocol";

	@Override
	public boolean supportStatistics() {
		return true;
	}

	@Override
	public String[] getProtocolKeys() {
		return PROTOCOL_HTTP_KEY;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// All HttpProtocol instances are equal. hashCode combines two fixed strings, so it is the
		// same value for every instance, which keeps it consistent with equals.
		if (o instanceof HttpProtocol) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(PROTOCOL_HTTP_KEY_PATH, PROTOCOL_HTTP_KEY_PORT);
	}

}
