/*
 * Runs its own Jetty server with one web-app context rooted at /, opening a connector per listener
 * port and starting the server on the first registration. HTTP listeners and Axis SOAP servlets
 * are mapped into that shared context, and the HTTPS variants also lay a confidential-transport
 * constraint over every path of it. The inner connector manager keeps one ConnectorInfo per port,
 * reusing a port's connector for later listeners and building plain or SSL connectors, the latter
 * from a named HTTPS configuration. Start failures are recorded and logged rather than thrown.
 */
package com.zalroren.esb.protocol.server.jetty;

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

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.server.ssl.SslSelectChannelConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.webapp.WebAppContext;

public class RISJettyServer extends JettyServer {
	
	public RISJettyServer(){
		super();
		this._server = new Server();
		this._context = new WebAppContext();
		// Directory listing is off context-wide, and the web app root is the process working
		// directory.
		this._context.setInitParameter("org.eclipse.jetty.servlet.Default.dirAllowed", "false");
		this._context.setContextPath("/");
		this._context.setWar(System.getProperty("user.dir"));
		this._servletMap = new HashMap<String, ServletHolder>();
		this._manager = new RISConnectorManager();
	}

	@Override
	public void registerHTTP(SmartHttpListener httpListener) {
		// Never null: the manager reuses the port's connector, which may be an SSL one, or creates
		// a plain, unstarted one.
		SelectChannelConnector connector = _manager.factory(httpListener.getPort());

		String path = httpListener.getPath();
		ServletHolder holder = new ServletHolder(httpListener);
		holder.setInitParameter("org.eclipse.jetty.servlet.Default.dirAllowed", "false");
		_servletMap.put(path, holder);
		_context.addServlet(holder, path);
		try {
			// The first registration attaches the context and starts the server, which starts
			// every connector added so far; later ones start only this connector if it is not
			// running.
			if (!_server.isStarted()) {
				_server.setHandler(_context);
				_server.start();
				ESBUtils.logInfo("Http Server started.");
			} else {
				if (!connector.isStarted()) {
					connector.start();
				}
			}
			if (connector != null)
				ESBUtils.logInfo("Connector " + connector.getHost() + ":" + connector.getPort() + path + " opened.");

		} catch (Exception e) {
			// The servlet stays mapped even though its connector failed to start.
			ESBUtils.recordException("Jetty connector starts failed.", e.fillInStackTrace());
			if (connector != null)
				ESBUtils.logInfo("Connector " + connector.getHost() + ":" +
						connector.getPort() + path + " starts failed.");
		}
	}

	/**
	 * A context not yet started takes the handler; a started one keeps its handler and takes the
	 * mapping into it.
	 */
	private void secureContext(ConstraintSecurityHandler handler, ConstraintMapping mapping) {
		// The cast needs the started context's security handler to be a ConstraintSecurityHandler.
		if (_context.isStarted())
			((ConstraintSecurityHandler) _context.getSecurityHandler()).addConstraintMapping(mapping);
		else
			_context.setSecurityHandler(handler);
	}

	@Override
	public void registerHTTP(SmartHttpListener httpListener, String httpsConnector) {
		// Null when the HTTPS configuration is missing or the port already has a plain connector;
		// the servlet is still mapped and an unstarted server is still started.
		SslSelectChannelConnector sslConnector = _manager.factory(httpListener.getPort(), httpsConnector);
		// add security constraint: must use https
		ConstraintSecurityHandler constraintSecurityHandler = new ConstraintSecurityHandler();
		ConstraintMapping constraintMapping = new ConstraintMapping();
		constraintMapping.setPathSpec("/*");
		Constraint constraint = new Constraint();
		constraint.setDataConstraint(Constraint.DC_CONFIDENTIAL);
		constraintMapping.setConstraint(constraint);
		constraintSecurityHandler.addConstraintMapping(constraintMapping);
		
		secureContext(constraintSecurityHandler, constraintMapping);

		String path = httpListener.getPath();
		ServletHolder holder = new ServletHolder(httpListener);
		holder.setInitParameter("org.eclipse.jetty.servlet.Default.dirAllowed", "false");
		_servletMap.put(path, holder);
		_context.addServlet(holder, path);
		try {
			if (!_server.isStarted()) {
				_server.setHandler(_context);
				_server.start();
				ESBUtils.logInfo("Http Server starts.");
			} else {
				if (sslConnector != null && !sslConnector.isStarted()) {
					sslConnector.start();
				}
			}
			if (sslConnector != null)
				ESBUtils.logInfo("Connector " + sslConnector.getHost() + ":" +
						sslConnector.getPort() + path + "opened.");

		} catch (Exception e) {
			e.printStackTrace();
			ESBUtils.recordException("Jetty connector starts failed.", e.fillInStackTrace());
			if (sslConnector != null)
				ESBUtils.logInfo("Connector " + sslConnector.getHost() +
						":" + sslConnector.getPort() + path + " " +
						"starts failed.");
		}
	}
	
	/**
	 * Overrides the base log-off with nothing, so holders keep running and stay in _servletMap.
	 */
	@Override
	public void logOffHTTP(SmartHttpListener httpListener) {
	}
	
	@Override
	protected void registerSOAP(SmartSOAPListener listener) {
		initServer("http", listener.getPort());
		SelectChannelConnector connector = _manager.factory(listener.getPort());
		try {
			if (!_server.isStarted()) {
				_server.setHandler(_context);
				_server.start();
				ESBUtils.logInfo("SOAP Server started.");
			} else {
				if (!connector.isStarted()) {
					connector.start();
				}
			}
			if (connector != null)
				ESBUtils.logInfo("Connector " + connector.getPort() + " opened.");

		} catch (Exception e) {
			ESBUtils.recordException("SOAP connector starts failed.", e.fillInStackTrace());
			if (connector != null)
				ESBUtils.logInfo("Connector " + connector.getPort() + " starts failed.");
		}
	}

	@Override
	protected void registerSOAP(SmartSOAPListener listener, String httpsConnector) {
		// The servlet is added before the connector is requested, so it is mapped even if no SSL
		// connector results.
		initServer("https", listener.getPort());
		SslSelectChannelConnector sslConnector = _manager.factory(listener.getPort(), httpsConnector);
		// add security constraint: must use https
		ConstraintSecurityHandler constraintSecurityHandler = new ConstraintSecurityHandler();
		ConstraintMapping constraintMapping = new ConstraintMapping();
		constraintMapping.setPathSpec("/*");
		Constraint constraint = new Constraint();
		constraint.setDataConstraint(Constraint.DC_CONFIDENTIAL);
		constraintMapping.setConstraint(constraint);
		constraintSecurityHandler.addConstraintMapping(constraintMapping);
		
		secureContext(constraintSecurityHandler, constraintMapping);
		
		try {
			if (!_server.isStarted()) {
				_server.setHandler(_context);
				_server.start();
				ESBUtils.logInfo("SOAP Server started.");
			} else {
				if (sslConnector != null && !sslConnector.isStarted()) {
					sslConnector.start();
				}
			}
			if (sslConnector != null)
				ESBUtils.logInfo("Connector " + sslConnector.getPort() + " opened.");

		} catch (Exception e) {
			ESBUtils.recordException("SOAP connector starts failed.", e.fillInStackTrace());
			if (sslConnector != null) 
				ESBUtils.logInfo("Connector " + sslConnector.getPort() + " starts failed.");
		}
	}
	
	/**
	 * Creates a fresh holder on each call and starts nothing.
	 */
	private void initServer(String type, int port) {
		ServletHolder holder = new ServletHolder(new ResAxisServlet(type, port));
		String servicePath = Environment.properties().getProperty(EnvProperty.BASE_REPOSITORY_PATH);
		holder.setInitParameter("axis2.repository.path", servicePath);
		String serviceUrl = "/services/*";
		_context.addServlet(holder, serviceUrl);
		holder.setInitParameter("org.eclipse.jetty.servlet.Default.dirAllowed", "false");
	}
	
	class RISConnectorManager extends ConnectorManager {
		/**
		 * One entry per port created here, searched in insertion order and never removed by this
		 * class.
		 */
		private ArrayList<ConnectorInfo> _connectorInfos;
		
		public RISConnectorManager(){
			this._connectorInfos = new ArrayList<RISJettyServer.ConnectorInfo>();
		}
		
		@Override
		public SelectChannelConnector factory(int port) {
			SelectChannelConnector connector = null;
			SelectChannelConnector localConnector = null;
			// A matching ConnectorInfo.get raises that entry's count, and the loop stops at the
			// first match, so each lookup adds one reference.
			for (ConnectorInfo info : _connectorInfos) {
				localConnector = info.get(port);
				if (localConnector != null) {
					break;
				}
			}
			if (localConnector != null) {
				// An SslSelectChannelConnector is also a SelectChannelConnector, so whatever
				// connector holds the port is returned for plain use.
				if (localConnector instanceof SelectChannelConnector) {
					connector = localConnector;
				} else if(localConnector instanceof SslSelectChannelConnector){
					connector = localConnector;
				}
			} else {
				// The new connector is added to the server but not started here, and its entry
				// begins with a count of 0.
				connector = new SelectChannelConnector();
				connector.setHost(DEFAULT_ADDRESS);
				connector.setPort(port);
				connector.setReuseAddress(false);
				_server.addConnector(connector);
				_connectorInfos.add(new ConnectorInfo(port, connector));
			}
			return connector;
		}


		@Override
		public SslSelectChannelConnector factory(int port, String httpsConnector) {
			SslSelectChannelConnector sslConnector = null;
			SelectChannelConnector localConnector = null;
			for (ConnectorInfo info : _connectorInfos) {
				localConnector = info.get(port);
				if (localConnector != null) {
					break;
				}
			}
			// A port held by a plain connector yields null, though its count was raised; an SSL
			// one is reused whatever configuration name is passed.
			if (localConnector != null) {
				if (localConnector instanceof SslSelectChannelConnector) {
					sslConnector = (SslSelectChannelConnector) localConnector;
				}
			} else {
				SslContextFactory sslContextFactory = new SslContextFactory();
				HttpsConnector httpsInfo = (HttpsConnector) EsbEngine.engineInstance().getGlobalConfigurations().refConnector(httpsConnector, ConfigurationType.HTTPS);
				if (httpsInfo == null) {
					ESBUtils.logError("Can't find https connector " + httpsConnector + ".");
					// Nothing is recorded for an unknown name, so a later call for this port tries
					// again.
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

				sslConnector = new SslSelectChannelConnector(sslContextFactory);
				// The confidential port equals the listening port; idle connections close after
				// 30000 ms.
				sslConnector.setConfidentialPort(port);
				sslConnector.setHost(DEFAULT_ADDRESS);
				sslConnector.setPort(port);
				sslConnector.setMaxIdleTime(30000);
				sslConnector.setReuseAddress(false);
				_server.addConnector(sslConnector);
				_connectorInfos.add(new ConnectorInfo(port, sslConnector));
			}
			return sslConnector;
		}
	}
}
