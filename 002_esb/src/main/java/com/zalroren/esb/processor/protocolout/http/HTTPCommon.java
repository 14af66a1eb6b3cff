/*
 * Decides whether an HTTP response body is read as text. A content type counts as text when it
 * equals application/soap+xml or starts with "text/" in any case. A null content type throws.
 */
package com.zalroren.esb.processor.protocolout.http;

import com.google.common.collect.ImmutableList;

/**
 * HTTP共通方法，判断报文类型
 */
public class HTTPCommon {
	/**
	 * 预置Text方式的ContentType类型
	 */
	private static final ImmutableList<String> TEXT_CONTENT_TYPE = ImmutableList.<String>of("application/soap+xml");

	/**
	 * 判断是否是text或者是预置的类型 
	 * @param contentType
	 * @return
	 */
	public static boolean isMessageBodyText(String contentType) {
		if(TEXT_CONTENT_TYPE.contains(contentType)) {
			return true;
		}
		if (contentType.toLowerCase().startsWith("text/")) {
			return true;
		}
		return false;
	}
}
