/*
 * Sends the current message to a configured HTTP endpoint and returns the reply as the new
 * payload. sendAndReceive picks a handler by the configured method, or for ADAPTION by the
 * incoming servlet request's method. GET and DELETE turn the payload into a query string, while
 * POST and PUT send it as a request body, and all four go through invoke. invoke runs the call,
 * stores the response headers and status code in the context, and reads the body as a String for
 * text types or a byte array otherwise. One pooled HttpClient is built in the constructor and
 * reused for every send. If setHttpsRef supplied a connector, each call sets the JVM's SSL
 * properties under a class-wide lock.
 */
package com.zalroren.esb.processor.protocolout.http;

import com.google.common.base.Objects;
import com.google.common.io.CharStreams;
import com.zalroren.common.http.HTTPUtils;
import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.common.WithNamespaces;
import com.zalroren.esb.darnassian.Darnassian;
import com.zalroren.esb.engine.EsbEngine;
import com.zalroren.esb.engine.globalconfiguration.configurations.ConfigurationType;
import com.zalroren.esb.engine.globalconfiguration.configurations.HttpsConnector;
import com.zalroren.esb.env.Environment;
import com.zalroren.esb.env.ExtProperty;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.runtime.InvokeHttpBussinessFlowException;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.processor.protocolout.ProtocolOut;
import com.zalroren.esb.processor.transformer.Body2MapTransformer;
import com.zalroren.esb.util.enums.HttpRequestMethod;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

public class HTTPClient extends ProtocolOut implements WithNamespaces {

	/**
	 * 解析后的URL
	 */
	private Darnassian _url;
	
	/**
	 * HTTP方法
	 */
	private HttpRequestMethod _method;
	
	/**
	 * 超连时时间
	 */
	private int _timeout;
	
	/**
	 * HTTPClient
	 */
	private HttpClient _client;
	
	/**
	 * Https connector
	 */
	private HttpsConnector _httpconnector;
	
	/**
	 * HTTPClient
	 * @param url
	 * @param method
	 */
	public HTTPClient(String url, HttpRequestMethod method) {
		_url = new Darnassian(url);
		_method = method;
		// initHttpClient reads _timeout, which is still 0 at this point, so the pool keeps that
		// value until setTimeout changes it.
		initHttpClient();
	}
	
	/**
	 * 填充请求的链接为完全URL
	 */
	public void completeExpressions() {
		// Hands the inherited _namespaces to the URL object; perform is later called on that same
		// object for every request.
		_url.read(_namespaces);
	}
	
	@Override
	public Object sendAndReceive(MessageContext messageContext) throws ResFlowException {
		Object payload = null;
		try {
			switch (_method) {
			case GET: 
				payload = httpGetProcess(messageContext);
				break;
			case POST:
				payload = httpPostProcess(messageContext, true);
				break;
			case DELETE:
				payload = httpDeleteProcess(messageContext);
				break;
			case PUT:
				payload = httpPutProcess(messageContext, true);
				break;
			case ADAPTION:
				payload = httpAdaptionProcess(messageContext);
				break;
			// A method with no case here leaves payload null, and that null is returned.
			default:
				break;
			}
		} catch (Exception e) {
			/* 
			 * 调用后端异常
			 */
			ESBUtils.recordException(e);
			// Every failure from a handler is recorded and wrapped with the URL and method in the
			// message. This includes an IllegalArgumentException from valueOf on the ADAPTION
			// path.
			throw new InvokeHttpBussinessFlowException("Invoke http " + _url + " with method " + _method + " error.", e.fillInStackTrace());
		}
		return payload;
	}
	
	public void setHttpsRef(String httpConnector) {
		// Looks up the named connector among the global HTTPS configurations. A non-null result
		// makes executeMethod take the locked HTTPS path.
		_httpconnector = (HttpsConnector) EsbEngine.engineInstance().getGlobalConfigurations().refConnector(httpConnector, ConfigurationType.HTTPS);
	}
	
	public void setTimeout(int timeout) {
		_timeout = timeout;
		// the client is built in the constructor, so apply the timeout to its connection manager
		HttpConnectionManagerParams connParams = _client.getHttpConnectionManager().getParams();
		connParams.setConnectionTimeout(_timeout);
		connParams.setSoTimeout(_timeout);
	}
	
	/**
	 * initial httpClient
	 */
	private void initHttpClient() {
		HttpClientParams clientParams = new HttpClientParams();
		HttpConnectionManagerParams connParams = new HttpConnectionManagerParams();
		connParams.setConnectionTimeout(_timeout);
		// Each instance has its own pool, allowing up to 1000 connections per host and 30000 in
		// total across the threads that use it.
		connParams.setDefaultMaxConnectionsPerHost(1000);
		connParams.setMaxTotalConnections(30000);
		connParams.setSoTimeout(_timeout);
		HttpConnectionManager httpConnectionManager = new MultiThreadedHttpConnectionManager();
		httpConnectionManager.setParams(connParams);
		// init httpClient
		_client = new HttpClient(clientParams);
		_client.setHttpConnectionManager(httpConnectionManager);
	}
	
	private Object httpAdaptionProcess(MessageContext messageContext) throws Exception {
		HttpServletRequest httpServletRequest = (HttpServletRequest) messageContext.getProperty("request");
		if(httpServletRequest == null){
			// Without an incoming servlet request there is no method to copy, so this falls back
			// to a POST whose body is the payload's string form.
			return httpPostProcess(messageContext, true);
		}
		// The name is upper-cased before the enum lookup, so "get" maps to GET, while a name with
		// no matching constant makes valueOf throw.
		HttpRequestMethod actRequestMethod = HttpRequestMethod.valueOf(httpServletRequest.getMethod().toUpperCase());
		switch (actRequestMethod) {
		case GET: 
			return httpGetProcess(messageContext);
		case POST:
			// Relayed POST and PUT pass false, so a body is sent only when the payload is an
			// InputStream and is never rebuilt from a string.
			return httpPostProcess(messageContext, false);
		case DELETE:
			return httpDeleteProcess(messageContext);
		case PUT:
			return httpPutProcess(messageContext, false);
		default:
			return null;
		}
	}
	
	private Object httpGetProcess(MessageContext messageContext) throws Exception {
		Object payload = messageContext.getPayload();
		/**
		 * 构造参数
		 */
		String queryStr = buildQueryString(payload);
		// The "?" is always appended, so an empty query leaves the URL ending in a bare "?".
		HttpMethod method = new GetMethod(_url.perform(messageContext) + "?" + queryStr);
		prepareHttpMethodHeader(messageContext, method);
		return invoke(messageContext, method);
	}
	
	/**
	 * HTTP POST提交
	 * @param messageContext 上下文
	 * @param srcTransferMessage 是否转码
	 */
	private Object httpPostProcess(MessageContext messageContext, boolean srcTransferMessage) throws Exception {
		Object payload = messageContext.getPayload();
		PostMethod method = new PostMethod(_url.perform(messageContext));;
		/**
		 * 构造参数
		 */
		RequestEntity requestEntity = buildRequestEntity(messageContext, payload, srcTransferMessage);
		// The entity can be null here, in which case the POST carries no body.
		method.setRequestEntity(requestEntity);
		prepareHttpMethodHeader(messageContext, method);
		return invoke(messageContext, method);
	}
	
	
	private Object httpDeleteProcess(MessageContext messageContext) throws Exception {
		Object payload = messageContext.getPayload();
		/**
		 * 构造参数
		 */
		String queryStr = buildQueryString(payload);
		HttpMethod method = new DeleteMethod(_url.perform(messageContext) + "?" + queryStr);
		prepareHttpMethodHeader(messageContext, method);
		return invoke(messageContext, method);
	}
	
	/**
	 * HTTP PUT提交
	 * @param messageContext 上下文
	 * @param srcTransferMessage 是否转码
	 */
	private Object httpPutProcess(MessageContext messageContext, boolean srcTransferMessage) throws Exception {
		Object payload = messageContext.getPayload();
		// This follows the same order as the POST path: build the URL, then the entity, then the
		// header, then invoke.
		PutMethod method = new PutMethod(_url.perform(messageContext));
		/**
		 * 构造参数
		 */
		RequestEntity requestEntity = buildRequestEntity(messageContext, payload, srcTransferMessage);
		method.setRequestEntity(requestEntity);
		prepareHttpMethodHeader(messageContext, method);
		return invoke(messageContext, method);
	}
	
	/**
	 * 从http响应中获取charset
	 * @param contentHeader
	 * @param messageContext
	 * @return
	 */
	private String getCharset(Header contentHeader, MessageContext messageContext) {
		String charset;
		// With no Content-Type header the context's current encoding is kept. Otherwise the
		// charset is taken from the header value.
		if (contentHeader == null) {
			charset = messageContext.getEncoding();
		} else {
			String contentType = contentHeader.getValue();
			charset = HTTPUtils.getCharSetEncoding(contentType);
		}
		// The chosen charset is written back to the context, so later steps see the response's
		// encoding.
		messageContext.setEncoding(charset);
		return charset;
	}
	
	@Override
	public String toString() {
		// Produces text such as "[HttpOut (url POST pattern)]", with the URL, method and exchange
		// pattern filled in.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("[");
		stringBuffer.append("HttpOut");
		stringBuffer.append(" (");
		stringBuffer.append(_url);
		stringBuffer.append(" ");
		stringBuffer.append(_method);
		stringBuffer.append(" ");
		stringBuffer.append(_exchangePattern);
		stringBuffer.append(")]");
		return stringBuffer.toString();
	}
	
	
	private void enableHttps() {
		if(_httpconnector != null) {
			// The keystore and truststore names are appended directly to this prefix. For example,
			// a prefix of "/opt/keys/" and a store of "a.jks" give "/opt/keys/a.jks".
			String keystorePrefix = Environment.properties().getProperty(ExtProperty.KEY_STORE_PATH);			
			// Only non-empty connector fields are applied, and any other property keeps whatever
			// value it already had.
			if(!ESBUtils.isEmpty(_httpconnector.getKeystore())) {
				System.setProperty("javax.net.ssl.keyStore", keystorePrefix + _httpconnector.getKeystore());
			}
			if(!ESBUtils.isEmpty(_httpconnector.getKeystorePassword())) {
				System.setProperty("javax.net.ssl.keyStorePassword", _httpconnector.getKeystorePassword());
			}
			if(!ESBUtils.isEmpty(_httpconnector.getTruststore())) {
				System.setProperty("javax.net.ssl.trustStore", keystorePrefix + _httpconnector.getTruststore());
			}
			if(!ESBUtils.isEmpty(_httpconnector.getTruststroePassword())) {
				System.setProperty("javax.net.ssl.trustStorePassword", _httpconnector.getTruststroePassword());
			}
		}
	}
	
	private void disableHttps() {
		if(_httpconnector != null) {			
			// All four properties are cleared whenever a connector is set, including ones that
			// enableHttps did not set.
			System.clearProperty("javax.net.ssl.keyStore");
			System.clearProperty("javax.net.ssl.keyStorePassword");
			System.clearProperty("javax.net.ssl.trustStore");
			System.clearProperty("javax.net.ssl.trustStorePassword");
		}
	}
	
	/**
	 * 构建queryString
	 * @param payload
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private String buildQueryString(Object payload) throws UnsupportedEncodingException {
		HashMap<String, String> payloadMap = null;
		// A HashMap payload is used as is. Anything else is first run through Body2MapTransformer.
		if (!(payload instanceof HashMap<?, ?>)) {
			Body2MapTransformer body2MapTransformer = new Body2MapTransformer();
			try {
				// A failed transform leaves payloadMap null, and the payload's own string form is
				// used further down.
				payloadMap = (HashMap<String, String>) body2MapTransformer.transform(payload);
			} catch (ResFlowException e) {
			}
		} else {
			payloadMap = (HashMap<String, String>) payload;
		}
		StringBuffer queryStr = new StringBuffer();
		if (payloadMap != null) {
			Iterator<Map.Entry<String, String>> iterator = payloadMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				String key = entry.getKey();
				// Only values are URL-encoded, as UTF-8, so a value of "a b" becomes "a+b".
				String value = URLEncoder.encode(entry.getValue(), "utf-8");
				queryStr.append(key);
				queryStr.append("=");
				queryStr.append(value);
				queryStr.append("&");
			}
			// This drops the trailing "&", so "a=1&b=2&" becomes "a=1&b=2". An empty map yields an
			// empty string.
			if (queryStr.length() > 0) {
				queryStr.deleteCharAt(queryStr.length() - 1);
			}
		} else {
			// This is reached when the transform failed or returned null. The whole query is then
			// payload.toString(), so a null payload throws NullPointerException here.
			queryStr.append(payload.toString());
		}
		return queryStr.toString();
	}
	
	/**
	 * Sends the request, keeps the response headers and gives the response body. The connection
	 * goes back to the pool on success and on failure.
	 */
	private Object invoke(MessageContext messageContext, HttpMethod method) throws IOException {
		try {
			/**
			 * 执行http请求
			 */
			executeMethod(method);
			/**
			 * 保存响应报文头信息
			 */
			saveHttpMethodResponse(messageContext, method);
			/**
			 * 获取响应报文体
			 */
			return getHttpResponse(messageContext, method);
		} finally {
			// The response body has already been read by getHttpResponse, because releasing the
			// connection returns it to the pool.
			method.releaseConnection();
		}
	}

	private void executeMethod(HttpMethod method) throws IOException {
		// The SSL keystore and truststore settings are JVM-wide system properties, so every client
		// with an HTTPS connector sets them under one lock, just before the call, and clears them
		// after it, even when it throws.
		if (_httpconnector == null) {
			_client.executeMethod(method);
			return;
		}
		// Locking on the class object serializes HTTPS calls across every HTTPClient instance, not
		// just this one.
		synchronized (HttpsConnector.class) {
			enableHttps();
			try {
				_client.executeMethod(method);
			} finally {
				disableHttps();
			}
		}
	}
	
	/**
	 * 构建HttpPost提交的请求方法
	 * @param messageContext
	 * @param payload
	 * @param srcTransferMessage 是否是普通流程转发消息，如果是，则需要进行转码
	 */
	private RequestEntity buildRequestEntity(MessageContext messageContext, Object payload, boolean srcTransferMessage) throws UnsupportedEncodingException {
		RequestEntity requestEntity = null;
		if (srcTransferMessage) {
			// The string body is labelled text/html and encoded with the context's encoding, which
			// must be a charset the JVM supports.
			StringRequestEntity entity = new StringRequestEntity(payload.toString(), "text/html", messageContext.getEncoding());
			requestEntity = entity;
		} else {
			// On the relay path only an InputStream payload is sent; any other payload type leaves
			// the entity null.
			if (payload instanceof InputStream) {
				InputStreamRequestEntity entity = new InputStreamRequestEntity((InputStream)payload);
				requestEntity = entity;
			}
		}
		return requestEntity;
	}
	
	/*
	 * 获取http请求返回内容
	 */
	private Object getHttpResponse(MessageContext messageContext, HttpMethod method) throws IOException {
		boolean textContent = true;
		Header contentTypeHeader = method.getResponseHeader("Content-Type");
		// A missing or empty Content-Type counts as text.
		if (contentTypeHeader != null)
		{
			String contentType = contentTypeHeader.getValue();
			if (!ESBUtils.isEmpty(contentType)) {
				// Parameters after ";" are stripped before the check, so "text/xml; charset=UTF-8"
				// is tested as "text/xml".
				int indexSemicolon = contentType.indexOf(";");
				if (indexSemicolon != -1) {
					textContent = HTTPCommon.isMessageBodyText(contentType.substring(0, indexSemicolon));
				}
				else {
					textContent = HTTPCommon.isMessageBodyText(contentType);
				}
			}
		}
		if (textContent) {
			String charset = getCharset(method.getResponseHeader("Content-Type"), messageContext);
			BufferedReader in = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream(), charset));
			// The body is taken whole, line terminators included.
			String response = CharStreams.toString(in);
			in.close();
			return response;
		} else {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			InputStream inputStream = method.getResponseBodyAsStream();
			// Non-text bodies are copied 1024 bytes at a time until read returns -1, and are
			// returned as a byte array.
			byte[] buffer = new byte[1024];
			int len = inputStream.read(buffer);
			while (len != -1) {
				outputStream.write(buffer, 0, len);
				len = inputStream.read(buffer);
			}
			return outputStream.toByteArray();
		}
	}
	
	/*
	 * 设置http请求报文头参数
	 */
	private void prepareHttpMethodHeader(MessageContext messageContext, HttpMethod method) {
		// The header is always text/xml, whatever the body is, for example
		// "text/xml;charset=UTF-8".
		String contentString = "text/xml;" + "charset=" + messageContext.getEncoding();
		method.addRequestHeader("Content-Type", contentString);
	}
	
	/**
	 * 保存http响应的报文头信息
	 */
	private void saveHttpMethodResponse(MessageContext messageContext, HttpMethod method) {
		Map<String, String> responseHeaders = new HashMap<String, String>();
		Header[] headers = method.getResponseHeaders();
		// Returning here skips setting the statusCode property as well as the headers.
		if (headers == null)
			return;
		for (Header h : headers) {
			// Header names that repeat keep only their last value, so two Set-Cookie headers leave
			// just the second one.
			responseHeaders.put(h.getName(), h.getValue());
		}
		messageContext.setProperty("headers", Collections.unmodifiableMap(responseHeaders));
		messageContext.setProperty("statusCode", method.getStatusCode());
		return;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) { 
			return true; 
		}
		if (obj == null || getClass() != obj.getClass()) { 
			return false; 
		}
		HTTPClient that = (HTTPClient) obj;
		// _timeout is not part of the comparison, so two clients that differ only in timeout
		// compare equal if all other fields match.
		return Objects.equal(this._url, that._url) 
				&& Objects.equal(this._method, that._method)
				&& Objects.equal(this._client, that._client) 
				&& Objects.equal(this._httpconnector, that._httpconnector) 
				&& Objects.equal(this._exchangePattern, that._exchangePattern) 
				&& Objects.equal(this._name, that._name) 
				&& Objects.equal(this._id, that._id);
	}
}
