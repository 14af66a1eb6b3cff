/*
 * Servlet that turns each HTTP request on its port and path into a message for a flow and
 * dispatches it. For patterns other than ONE_WAY it blocks the request thread until the processed
 * message comes back through setMessageContext. startListener registers the servlet with the
 * ServerManager, through the named HTTPS connector when enableHttps is set, and stopListener
 * removes it. The correlation ID links a request to its reply: processHTTPRequest waits on
 * _processedMessagemap, and setMessageContext, called from another thread, stores the reply there
 * and wakes all waiters, each of which checks for its own ID. GET and DELETE first default Jetty's
 * query encoding to GBK; after that all four verbs share one path.
 */
package com.zalroren.esb.protocol.http;

import com.google.common.base.Objects;
import com.zalroren.base.core.ResSystem;
import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.engine.hotdeploy.Temperature;
import com.zalroren.esb.env.Environment;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.message.inmsg.GloryMessageBuilder;
import com.zalroren.esb.protocol.Dispatcher;
import com.zalroren.esb.protocol.common.FlowAuthenticationFactory;
import com.zalroren.esb.protocol.constants.HttpProtocol;
import com.zalroren.esb.protocol.constants.ProtocolType;
import com.zalroren.esb.protocol.listener.Listener;
import com.zalroren.esb.protocol.server.ServerManager;
import com.zalroren.esb.util.enums.MessageExchangePattern;
import com.zalroren.esb.util.enums.PayloadType;
import com.zalroren.soa.message.SOAException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.continuation.ContinuationSupport;
import org.eclipse.jetty.server.Request;

public class SmartHttpListener extends HttpServlet implements Listener {
	private static final long serialVersionUID = 3042999981953101422L;
	private int _port;
	private String _path;
	private boolean _enableHttps;
	private String _httpsConnector;
	private String _flowName;
	// default is one_way
	private MessageExchangePattern _messageExchangePattern = MessageExchangePattern.ONE_WAY;
	private Dispatcher _dispatcher;
	private ListenerState _listenerState = ListenerState.INITIALIZE;

	/**
	 * Replies keyed by correlation ID; an entry lives only from setMessageContext until the
	 * waiting request reads and removes it. The put and the wait both synchronize on this map.
	 */
	private ConcurrentHashMap<String, MessageContext> _processedMessagemap = new ConcurrentHashMap<String, MessageContext>();
	private String _ID;

	@Override
	public void setID(String id) {
		this._ID = id;
	}

	@Override
	public String getID() {
		return this._ID;
	}

	@Override
	public void setMessageContext(MessageContext messageContext) {
		synchronized (_processedMessagemap) {
			_processedMessagemap.put(messageContext.getCorrelationID(),
					messageContext);
			// notifyAll rather than notify, because several requests may be waiting at once and
			// only the one whose ID matches can proceed.
			_processedMessagemap.notifyAll();
		}
	}

	public void startListener() {
		if (this._enableHttps) {
			ServerManager.manager().registerHTTP(this, this._httpsConnector);
		} else {
			ServerManager.manager().registerHTTP(this);
		}
	}

	public void stopListener() {
		ServerManager.manager().logOffHTTP(this);
	}

	public void setMessageExchangePattern(
			MessageExchangePattern messageExchangePattern) {
		this._messageExchangePattern = messageExchangePattern;
	}

	public void setDispatcher(Dispatcher dispatcher) {
		this._dispatcher = dispatcher;
	}

	private void processHTTPRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// Authentication runs only when the property AccessControlInUse in the "Access Control
		// Options" section is true; it defaults to false when absent.
		boolean bool = ResSystem.getConfig().getBooleanProperty(
				"Access Control Options",
				"AccessControlInUse", false);
		if (bool) {
			String authenRet = null;
			try {
				authenRet = FlowAuthenticationFactory.authenticate(request,
						getFlowName());
			} catch (SOAException e) {
				ESBUtils.recordException(e);
			}
			// Only the result "0" passes. A SOAException leaves authenRet null, which fails too,
			// and the client gets the failure text with nothing dispatched.
			if (!Objects.equal(authenRet, "0")) {
				String failedInfo = getFlowName() + " from Requester: "
						+ request.getRemoteAddr() + " authenticated failed. Access Illegally!";
				ESBUtils.logError(failedInfo);
				response.getWriter().print(failedInfo);
				return;
			}
		}
		FilterRequestWrapper requestWrapper = new FilterRequestWrapper(request);
		String queryString = this.getQueryString(requestWrapper);
		Object payload;
		// A query string wins over the body: for a POST to "/p?x=1" the payload is "x=1" and the
		// body is not used.
		if (queryString != null) {
			payload = queryString;
		} else {
			payload = requestWrapper.getPayload();
		}
		MessageContext messageContext = this.buildMessageContext(
				requestWrapper, response, payload);
		// While locked, requests are still dispatched, but they are marked COLD.
		if (ListenerState.LOCK == _listenerState) {
			messageContext.setTemperature(Temperature.FreshTemperature.COLD);
		}
		String correlationID = messageContext.getCorrelationID();
		_dispatcher.dispatchMessage(messageContext);
		// In ONE_WAY mode this code writes nothing to the response.
		if (MessageExchangePattern.ONE_WAY == _messageExchangePattern) {
			return;
		}
		ContinuationSupport.getContinuation(request);
		// In the ASYNCHRONIZATION pattern the flow runs later on the dispatcher's thread, so the
		// reply is waited for until setMessageContext puts it in the map.
		synchronized (_processedMessagemap) {
			while (!_processedMessagemap.containsKey(correlationID)) {
				try {
					_processedMessagemap.wait();
				} catch (InterruptedException e) {
					throw new ServletException(e);
				}
			}
		}
		// The reply is removed once read, so the map does not keep an entry for each request
		// served.
		MessageContext processedMessage = _processedMessagemap
				.get(correlationID);
		_processedMessagemap.remove(correlationID);
		this.prepareHTTPResponse(processedMessage, response);
	}

	private String getQueryString(HttpServletRequest request)
			throws UnsupportedEncodingException {
		String queryString;
		queryString = request.getQueryString();
		if (null != queryString) {
			// Decoded as UTF-8 whatever the request's encoding; for example "name=a%20b+c" becomes
			// "name=a b c", since URLDecoder also turns '+' into a space.
			queryString = URLDecoder.decode(queryString, "utf-8");
		}
		return queryString;
	}

	private MessageContext buildMessageContext(HttpServletRequest request,
			HttpServletResponse response, Object payload) {
		HttpProtocol protocol = this.getProtocol();
		GloryMessageBuilder messageBuilder = GloryMessageBuilder
				.createMessage().protocolIs(protocol);
		messageBuilder.setPayload(payload);
		int port = request.getLocalPort();
		messageBuilder.addProtocolProperty("port", port);
		messageBuilder.addProtocolProperty("path", _path);
		messageBuilder.addProtocolProperty("request", request);
		messageBuilder.addProtocolProperty("response", response);
		messageBuilder.addProtocolProperty("ContentType",
				request.getContentType());
		messageBuilder.addProtocolProperty("Encoding",
				request.getCharacterEncoding());
		messageBuilder.addProtocolProperty("Protocol",
				request.getProtocol());

		MessageContext messageContext = messageBuilder.build();
		// Falls back to GBK when the request declares no charset, for example a Content-Type of
		// plain "text/xml".
		String encoding = request.getCharacterEncoding();
		if (ESBUtils.isEmpty(encoding)) {
			encoding = "GBK";
		}
		messageContext.setEncoding(encoding);

		Enumeration<String> enumeration = request.getHeaderNames();
		// Each header becomes a message property under its own name; getHeader gives only the
		// first value of a repeated header.
		while (enumeration.hasMoreElements()) {
			String headerName = enumeration.nextElement();
			String value = request.getHeader(headerName);
			messageContext.setProperty(headerName, value);
		}
		return messageContext;
	}

	private void prepareHTTPResponse(MessageContext processedMessage,
			HttpServletResponse response) throws IOException {
		// The charset comes from the processed message; for example, a reply with encoding UTF-8
		// gives "text/html;charset=UTF-8".
		String contentType = "text/html;charset=" + processedMessage.getEncoding();
		response.setContentType(contentType);
		Integer retCode = (Integer) processedMessage
				.getProperty("statusCode");
		Object responsePayload;
		// Exceptions take precedence: their toString becomes the body and the status is 417,
		// whatever statusCode says. Otherwise statusCode is used, or 200 when it is unset.
		// statusCode must be an Integer, or the cast throws.
		if (processedMessage.getExceptions() != null) {
			responsePayload = processedMessage.getExceptions();
			retCode = HttpServletResponse.SC_EXPECTATION_FAILED;
		} else {
			responsePayload = processedMessage.getPayload();
		}
		if (retCode == null) {
			retCode = HttpServletResponse.SC_OK;
		}
		response.setStatus(retCode);
		OutputStream out;
		// Streams are copied in 1024-byte chunks and byte arrays are written as-is. Every other
		// payload type, and the exceptions, are printed through toString.
		switch (processedMessage.getExceptions() != null ? PayloadType.UNKNOWN : processedMessage.getPayloadType()) {
		case INPUTSTREAM:
			InputStream inputStream = (InputStream) responsePayload;
			out = response.getOutputStream();
			byte[] bytes = new byte[1024];
			// read returns -1 at the end of the stream; the input stream itself is not closed
			// here.
			int len = inputStream.read(bytes);
			while (len != -1) {
				out.write(bytes, 0, len);
				len = inputStream.read(bytes);
			}
			out.flush();
			out.close();
			break;
		case BYTEARRAY:
			out = response.getOutputStream();
			out.write((byte[]) responsePayload);
			out.flush();
			out.close();
			break;
		default:
			response.getWriter().print(responsePayload.toString());
			break;
		}
	}

	protected void doPut(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		this.processHTTPRequest(req, resp);
	}

	protected void doDelete(HttpServletRequest req, HttpServletResponse response)
			throws ServletException, IOException {
		// The cast requires Jetty's Request. The query encoding is set before processing so that
		// Jetty decodes query parameters as GBK when the client gave no encoding.
		Request request = (Request) req;
		String encoding = request.getQueryEncoding();
		if (ESBUtils.isEmpty(encoding)) {
			encoding = "GBK";
			request.setQueryEncoding(encoding);
		}
		this.processHTTPRequest(request, response);
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse response)
			throws ServletException, IOException {
		Request request = (Request) req;
		String encoding = request.getQueryEncoding();
		if (ESBUtils.isEmpty(encoding)) {
			encoding = "GBK";
			request.setQueryEncoding(encoding);
		}
		this.processHTTPRequest(request, response);
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		this.processHTTPRequest(request, response);
	}

	public void lockListener() {
		_listenerState = ListenerState.LOCK;
	}

	public ListenerState getListenerState() {
		return _listenerState;
	}

	public String getFlowName() {
		return _flowName;
	}

	public void setAttribute(Map<String, Object> attributes) {
		// port must be an Integer and enableHttps a Boolean present in the map, or unboxing fails.
		// HttpsConnector is read only when HTTPS is on, and the flow name comes from the lowercase
		// key "flowname".
		this._port = (Integer) attributes.get("port");
		this._path = (String) attributes.get("path");
		this._enableHttps = (Boolean) attributes
				.get("enableHttps");
		if (_enableHttps) {
			this._httpsConnector = (String) attributes
					.get("HttpsConnector");
		}
		this._flowName = (String) attributes.get("flowname");
	}

	/**
	 * For example, path "/orders" on port 8080 gives "/orders 8080".
	 */
	public String getListenerKey() {
		return _path + " " + _port;
	}

	@Override
	public HttpProtocol getProtocol() {
		return (HttpProtocol) Environment.protocols().valueOf(
				ProtocolType.HTTP.toString());
	}

	public MessageExchangePattern getMessageExchangePattern() {
		return _messageExchangePattern;
	}

	public int getPort() {
		return _port;
	}

	public String getPath() {
		return _path;
	}

	@Override
	public String toString() {
		// Produces, for example, "[HttpListener (8080 /orders ONE_WAY false null)]" when HTTPS is
		// off and no connector is set.
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("[HttpListener (");
		stringBuilder.append(_port);
		stringBuilder.append(" ");
		stringBuilder.append(_path);
		stringBuilder.append(" ");
		stringBuilder.append(_messageExchangePattern);
		stringBuilder.append(" ");
		stringBuilder.append(_enableHttps);
		stringBuilder.append(" ");
		stringBuilder.append(_httpsConnector);
		stringBuilder.append(")]");
		return stringBuilder.toString();
	}

}
