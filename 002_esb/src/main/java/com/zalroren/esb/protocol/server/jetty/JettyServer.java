/*
 * Base for hosting listeners on Jetty: it holds the server, web-app context, path-to-holder map
 * and connector manager that subclasses fill in, and implements stopping, HTTP log-off and the
 * SOAP flow. The public registerSOAP deploys the Axis service, then calls the subclass's HTTP or
 * HTTPS overload according to the deploy info. ConnectorInfo lets listeners on one port share a
 * connector through a reference count.
 */
package com.zalroren.esb.protocol.server.jetty;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.protocol.http.SmartHttpListener;
import com.zalroren.esb.protocol.soap.SmartSOAPListener;
import com.zalroren.esb.protocol.soap.deploy.SOAPDeployInfo;
import com.zalroren.esb.protocol.soap.deploy.WsDeployer;

import java.util.HashMap;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.server.ssl.SslSelectChannelConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;

public abstract class JettyServer {
	/**
	 * Makes connectors listen on every IPv4 interface.
	 */
	public static final String DEFAULT_ADDRESS = "0.0.0.0";
	
	protected Server _server;
	protected WebAppContext _context;
	protected HashMap<String, ServletHolder> _servletMap;
	protected ConnectorManager _manager;
	
	public JettyServer(){
		
	}
	
	/**
	 * Failures are recorded, not thrown; the stopped message is logged before the attempt.
	 */
	public void stopServer(){
		try{
			ESBUtils.logInfo("Web Server stopped.");
			_server.stop();
		}catch (Exception e) {
			ESBUtils.recordException(e);
		}
	}

	public abstract void registerHTTP(SmartHttpListener httpListener);
	public abstract void registerHTTP(SmartHttpListener httpListener, String httpsConnector);

	public void logOffHTTP(SmartHttpListener httpListener) {
		// If doStop throws, the holder stays in the map; the context's servlet mapping is left in
		// place either way.
		ServletHolder holder = _servletMap.get(httpListener.getPath());
		try {
			if (holder != null) {
				holder.doStop();
				_servletMap.remove(httpListener.getPath());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void registerSOAP(SmartSOAPListener listener,
			SOAPDeployInfo deployInfo) {
		WsDeployer.getDeployer().deployAxisService(deployInfo);
		if (deployInfo.isEnableHttps()) {
			// https
			registerSOAP(listener, deployInfo.getHttpsConnector());
			ESBUtils.logInfo("The service AP is https://localhost:"
					+ listener.getPort() + "/services/"
					+ deployInfo.getServiceName() + "?wsdl");
		} else {
			// http
			registerSOAP(listener);
			ESBUtils.logInfo("The service AP is http://localhost:"
					+ listener.getPort() + "/services/"
					+ deployInfo.getServiceName() + "?wsdl");
		}
	}
	
	protected abstract void registerSOAP(SmartSOAPListener listener);
	protected abstract void registerSOAP(SmartSOAPListener listener, String httpsConnector);
	
	
	public void logOffSOAP(SOAPDeployInfo deployInfo) {
		WsDeployer.getDeployer().undeployAxisService(deployInfo);
	}
	
	abstract class ConnectorManager{
		public abstract SelectChannelConnector factory(int port);
		public abstract SslSelectChannelConnector factory(int port, String httpsConnector);
	}
	
	class ConnectorInfo{
		private int _port;
		private SelectChannelConnector _connector;
		/**
		 * Starts at 0; only get with a matching port raises it.
		 */
		private int _refCount;
		
		public ConnectorInfo(int port, SelectChannelConnector connector){
			this._port = port;
			this._connector = connector;
		}
		
		public SelectChannelConnector get(int port){
			if (port == _port) {
				_refCount ++;
				return this._connector;
			} 
			return null;
		}
		
		public void closeConnector(){
			// The connector stops only when the count reaches exactly 0; for example, after two
			// matching get calls, the second close stops it.
			_refCount --;
			if (_refCount == 0) {
				ESBUtils.logInfo("Connector " + _connector.getPort() + " stopped.");
				try {
					_connector.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
}
