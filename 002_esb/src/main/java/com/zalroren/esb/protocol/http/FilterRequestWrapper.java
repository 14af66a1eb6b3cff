package com.zalroren.esb.protocol.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import com.zalroren.common.system.ESBUtils;

/**
 * HTTP请求包装: gives the request body as the message payload.
 */
public class FilterRequestWrapper extends HttpServletRequestWrapper {

	public FilterRequestWrapper(HttpServletRequest request) {
		super(request);
	}

	/**
	 * The body as text in the request's encoding (GBK when it declares none); "" when there is
	 * no body or it cannot be read, never null.
	 */
	public Object getPayload() {
		String encoding = getCharacterEncoding();
		// Both null and empty count as undeclared.
		if (ESBUtils.isEmpty(encoding)) {
			encoding = "GBK";
		}
		try {
			InputStream input = getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// The request stream is read to its end here, so it is consumed for anything that
			// reads it later.
			while ((count = input.read(buffer)) != -1) {
				body.write(buffer, 0, count);
			}
			// An unknown charset name throws UnsupportedEncodingException, an IOException, so the
			// result is "" then.
			return body.toString(encoding);
		} catch (IOException e) {
			ESBUtils.recordException(e);
			return "";
		}
	}
}
