/*
 * Single shared registry that routes each listener to the server for its protocol. HTTP and SOAP
 * listeners go to a Jetty server, and socket and JMS listeners go to a message server. The static
 * register methods create those two servers and must run before any instance method, since every
 * instance method calls through those fields without a null check. A later register call replaces
 * the server an earlier call set.
 */
package com.zalroren.esb.protocol.server;

import com.zalroren.esb.env.Environment;
import com.zalroren.esb.exceptions.runtime.ResFlowStartException;
import com.zalroren.esb.protocol.http.SmartHttpListener;
import com.zalroren.esb.protocol.jms.JMSListener;
import com.zalroren.esb.protocol.server.jetty.ESBJettyServer;
import com.zalroren.esb.protocol.server.jetty.JettyServer;
import com.zalroren.esb.protocol.server.jetty.RISJettyServer;
import com.zalroren.esb.protocol.server.message.ESBMessageServer;
import com.zalroren.esb.protocol.server.message.MessageServer;
import com.zalroren.esb.protocol.server.message.RISMessageServer;
import com.zalroren.esb.protocol.soap.SmartSOAPListener;
import com.zalroren.esb.protocol.soap.deploy.SOAPDeployInfo;
import com.zalroren.esb.protocol.socket.SocketListener;
import com.zalroren.esb.util.enums.EngineWorkEnvironment;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

public class ServerManager {

	
	/**
	 * Created eagerly when the class loads, so manager() always returns the same instance.
	 */
	private static ServerManager _manager = new ServerManager();
	
	private JettyServer   _jettyServer;
	
	private MessageServer _messageServer;
	
	private ServerManager() {}
	
	public static ServerManager manager(){
		return _manager;
	}
	
	public static void registerJettyServer(){
		// The no-argument form creates a RISJettyServer; the two-argument form below wraps an
		// existing Jetty Server and WebAppContext in an ESBJettyServer.
		_manager._jettyServer = new RISJettyServer();
	}
	
	public static void registerMessageServer(){
		// The ESB environment gets an ESBMessageServer, and any other environment gets a
		// RISMessageServer.
		if(Environment.environment().equals(EngineWorkEnvironment.ESB)){
			_manager._messageServer = new ESBMessageServer();
		}else{
			_manager._messageServer = new RISMessageServer();
		}
	}
	
	public static void registerJettyServer(Server jettyServer, WebAppContext context){
		_manager._jettyServer = new ESBJettyServer(jettyServer, context);
	}
	
	public void stopServer(){
		// Only the Jetty server is stopped; the message server is left running.
		_jettyServer.stopServer();
	}
	
	public void registerHTTP(SmartHttpListener httpListener){
		_jettyServer.registerHTTP(httpListener);
	}
	
	public void registerHTTP(SmartHttpListener httpListener,String httpsConnector){
		_jettyServer.registerHTTP(httpListener, httpsConnector);
	}
	
	
	public void logOffHTTP(SmartHttpListener httpListener){
		_jettyServer.logOffHTTP(httpListener);
	}
	
	public void registerSOAP(SmartSOAPListener soapListener,SOAPDeployInfo deployInfo){
		_jettyServer.registerSOAP(soapListener, deployInfo);
	}
	
	public void logOffSOAP(SOAPDeployInfo deployInfo){
		_jettyServer.logOffSOAP(deployInfo);
	}
	
	public void registerSOCKET(SocketListener listener){
		_messageServer.registerSocketListener(listener);
	}
	
	public void logOffSOCKET(SocketListener listener){
		_messageServer.logOffSocketListener(listener);
	}
	
	public void registerJMS(JMSListener listener)throws ResFlowStartException{
		_messageServer.registerJMSListener(listener);
	}
	
	public void logOffJMS(JMSListener listener){
		_messageServer.logOffJMSListener(listener);
	}
	
	/**
	 * SOAFlowMessageDispatchPolicy.process uses this to pass incoming broker messages to the
	 * listeners.
	 */
	public MessageServer messageServer(){
		return this._messageServer;
	}
}
