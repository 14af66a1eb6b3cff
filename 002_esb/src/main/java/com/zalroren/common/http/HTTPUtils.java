package com.zalroren.common.http;

import org.apache.axis2.builder.BuilderUtil;

public class HTTPUtils {

	/**
	 * @return the charset of a Content-Type header, UTF-8 when it names none.
	 */
	public static String getCharSetEncoding(String contentType) {
		// Delegates to Axis2 so both share one charset parsing rule.
		return BuilderUtil.getCharSetEncoding(contentType);
	}
}
