/*
 * Registers HTTP listener servlets and one shared Axis SOAP servlet into a Jetty server and
 * web-app context built elsewhere, and never starts either. Each listener is wrapped in a
 * ServletHolder, kept in the inherited path map and mapped in the context. The HTTPS variants
 * first ask the inner connector manager for an SSL connector. That connector is built once from a
 * named HTTPS configuration and replaces every connector the server had, and the HTTP variant then
 * requires confidential transport for all context paths.
 */
package com.zalroren.esb.protocol.server.jetty;

import com.zalroren.base.core.ResSystem;
import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.engine.EsbEngine;
import com.zalroren.esb.engine.globalconfiguration.configurations.ConfigurationType;
import com.zalroren.esb.engine.globalconfiguration.configurations.HttpsConnector;
import com.zalroren.esb.env.EnvProperty;
import com.zalroren.esb.env.Environment;
import com.zalroren.esb.env.ExtProperty;
import com.zalroren.esb.protocol.http.SmartHttpListener;
import com.zalroren.esb.protocol.soap.SmartSOAPListener;
import com.zalroren.esb.protocol.soap.servlet.ResAxisServlet;

import java.util.HashMap;

import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.server.ssl.SslSelectChannelConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.webapp.WebAppContext;

public class ESBJettyServer extends JettyServer {
	/**
	 * Null until the first SOAP registration; once set, both registerSOAP overloads do nothing.
	 */
	private ServletHolder _holder;

	public ESBJettyServer(Server jettyServer, WebAppContext context) {
		super();
		this._server = jettyServer;
		this._context = context;
		this._servletMap = new HashMap<String, ServletHolder>();
		this._manager = new ESBConnectorManager();
	}

	@Override
	public void registerHTTP(SmartHttpListener httpListener) {
		String path = httpListener.getPath();
		ServletHolder holder = new ServletHolder(httpListener);
		holder.setInitParameter("org.eclipse.jetty.servlet.Default.dirAllowed", "false");
		// A second listener on the same path replaces the earlier entry in the map.
		_servletMap.put(path, holder);
		_context.addServlet(holder, path);
	}
	@Override
	public void registerHTTP(SmartHttpListener httpListener, String httpsConnector) {
		// The result is discarded; the call is made to install the single SSL connector, which
		// listens on the configured server port rather than the listener's port.
		_manager.factory(httpListener.getPort(), httpsConnector);
		// add security constraint: must use https
		ConstraintSecurityHandler constraintSecurityHandler = new ConstraintSecurityHandler();
		ConstraintMapping constraintMapping = new ConstraintMapping();
		constraintMapping.setPathSpec("/*");
		Constraint constraint = new Constraint();
		constraint.setDataConstraint(Constraint.DC_CONFIDENTIAL);
		constraintMapping.setConstraint(constraint);
		constraintSecurityHandler.addConstraintMapping(constraintMapping);
		
		_context.setSecurityHandler(constraintSecurityHandler);

		String path = httpListener.getPath();
		ServletHolder holder = new ServletHolder(httpListener);
		holder.setInitParameter("org.eclipse.jetty.servlet.Default.dirAllowed", "false");
		_servletMap.put(path, holder);
		_context.addServlet(holder, path);
	}

	@Override
	protected void registerSOAP(SmartSOAPListener listener) {
		// Only the first SOAP registration builds the servlet, so its scheme and port come from
		// that call.
		if (_holder == null) {
			ESBUtils.logInfo("Init axis servlet.");
			_holder = new ServletHolder(new ResAxisServlet("http", listener.getPort()));
			String servicePath = Environment.properties().getProperty(EnvProperty.BASE_REPOSITORY_PATH);
			_holder.setInitParameter("axis2.repository.path", servicePath);
			String serviceUrl = "/services/*";
			_context.addServlet(_holder, serviceUrl);
			_holder.setInitParameter("org.eclipse.jetty.servlet.Default.dirAllowed", "false");
		}
	}

	@Override
	protected void registerSOAP(SmartSOAPListener listener, String httpsConnector) {
		if (_holder == null) {
			ESBUtils.logInfo("Init axis servlet.");
			_manager.factory(listener.getPort(), httpsConnector);
			_holder = new ServletHolder(new ResAxisServlet("https", listener.getPort()));
			String servicePath = Environment.properties().getProperty(EnvProperty.BASE_REPOSITORY_PATH);
			_holder.setInitParameter("axis2.repository.path", servicePath);
			String serviceUrl = "/services/*";
			_context.addServlet(_holder, serviceUrl);
			_holder.setInitParameter("org.eclipse.jetty.servlet.Default.dirAllowed", "false");
		}
	}

	class ESBConnectorManager extends ConnectorManager {
		private SelectChannelConnector _connector;
		/**
		 * Cached after the first successful build; stays null while the HTTPS configuration is
		 * missing, so a later call retries.
		 */
		private SslSelectChannelConnector _sslConnector = null;
		@Override
		public SelectChannelConnector factory(int port) {
			return _connector;
		}
		
		@Override
		public SslSelectChannelConnector factory(int port, String httpsConnector) {
			// Once a connector exists, both arguments are ignored, so the first configuration name
			// that succeeds stays in force.
			if (_sslConnector != null) {
				return _sslConnector;
			} else {
				// Integer.parseInt throws NumberFormatException if the ServerPort value is missing
				// or not a number.
				String serverPort = ResSystem.getConfig().getProperty("Http Server", "ServerPort");
				int defaultPort = Integer.parseInt(serverPort);
				SslContextFactory sslContextFactory = new SslContextFactory();
				HttpsConnector httpsInfo = (HttpsConnector) EsbEngine.engineInstance().getGlobalConfigurations().refConnector(httpsConnector, ConfigurationType.HTTPS);
				if (httpsInfo == null) {
					ESBUtils.logError("Can't find https connector " + httpsConnector + ".");
					return null;
				}
				String keystorePath = Environment.properties().getProperty(ExtProperty.KEY_STORE_PATH);
				// Store paths join KEY_STORE_PATH and the file name by plain concatenation, so
				// that directory value must end with a separator.
				sslContextFactory.setKeyStorePath(keystorePath + httpsInfo.getKeystore());
				sslContextFactory.setKeyStorePassword(httpsInfo.getKeystorePassword());
				sslContextFactory.setKeyManagerPassword(httpsInfo.getKeyManagerPassword());
				boolean clientAuth = httpsInfo.isRequireAuthentication();
				// Client certificates are demanded exactly when authentication is required, and
				// only then is a trust store set.
				sslContextFactory.setWantClientAuth(clientAuth);
				sslContextFactory.setNeedClientAuth(clientAuth);
				if (clientAuth) {
					sslContextFactory.setTrustStore(keystorePath + httpsInfo.getTruststore());
					sslContextFactory.setTrustStorePassword(httpsInfo.getTruststroePassword());
				}

				_sslConnector = new SslSelectChannelConnector(sslContextFactory);
				_sslConnector.setConfidentialPort(defaultPort);
				_sslConnector.setHost(DEFAULT_ADDRESS);
				_sslConnector.setPort(defaultPort);
				_sslConnector.setMaxIdleTime(30000);
				_sslConnector.setReuseAddress(false);
				
				Connector[] connectors = _server.getConnectors();
				// Every earlier connector is removed, so the server then accepts traffic only
				// through this SSL connector on the configured port.
				for(Connector connector : connectors){
					_server.removeConnector(connector);
				}
				_server.addConnector(_sslConnector);
				return _sslConnector;
			}
		}
		
	}
}
