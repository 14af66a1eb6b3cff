/*
 * Boots the message broker: it takes an ini path and optional class suffix from the arguments,
 * initializes configuration, logging and date policy, and prepares a Jetty context rooted at the
 * working directory's parent. It registers servers with ServerManager and runs any
 * repository/flows artifacts. It then walks the numbered AppRegistryKey_ entries: socket and MQ
 * nodes each start on their own thread through a reset, wait and check handshake on ResSystem,
 * while any other transport only marks that Jetty must start. Jetty is started and joined only in
 * that case.
 */
package com.zalroren.esb.startup;

import com.zalroren.base.core.GlobalsRegistry;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.MessageLogSplitter;
import com.zalroren.base.util.StopWatch;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.base.util.TivoliMessageLog;
import com.zalroren.esb.base.ListenerStatistics;
import com.zalroren.esb.engine.EsbEngine;
import com.zalroren.esb.protocol.server.ServerManager;

import java.io.File;
import java.util.List;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;

public class FlowShell
{
	public static void main(String[] args)
	{
		String inifile;
		
		String classSSLSuffix = "";
		
		try
		{
			// With no arguments args[0] throws, and the catch falls back to the fixed
			// environment.ini path, leaving the suffix empty.
			inifile = args[0];
			
			if ((args.length >= 2) && (!StringFunctions.isNullOrEmpty(args[1])))
			{
				// A non-empty second argument such as ssl becomes .ssl, which is handed to each
				// TransportStart as its class suffix.
				classSSLSuffix = "." + args[1];
			}						
		} // try
		catch (ArrayIndexOutOfBoundsException e)
		{
			inifile = new String ("/ressoa/servicebus/config/environment.ini");
		} // catch
		
		try 
		{
			ResSystem.initializeConfigurationFrom (inifile);
			ResSystem.initializeMessageLog ();
			ResSystem.initializeDatePolicy ();
						
			TivoliMessageLog loghandler = new TivoliMessageLog(ResSystem.getConfig());
			
			MessageLogSplitter logsplitter = new MessageLogSplitter(ResSystem.getLog(), loghandler);
			
			// The configuration must be loaded first because the Tivoli handler reads it; later
			// notes then go to the splitter built over the original log and that handler.
			ResSystem.setLog(logsplitter);
			
			ResSystem.getLog().note ("I", "MB00", "Message Broker started by '" +  System.getProperty("user.name") + "' using JVM: " + 
					System.getProperty("java.vendor") + " Version: " + System.getProperty("java.version"));

			boolean installStopwatch = ResSystem.getConfig().getBooleanProperty("System Initialization Options", 
						"InstallGlobalStopwatch", false);
			
			if (installStopwatch)
			{
				// Registered only when InstallGlobalStopwatch is true (default false);
				// TransportStart.run looks it up under Globals.Stopwatch and prints its report if
				// present.
				GlobalsRegistry.register("Globals.Stopwatch", new StopWatch("MB Timing Stopwatch", 
							1000));
			} // install the stopwatch
											
			String workingdir = System.getProperty("user.dir");
			File path = new File(workingdir);
			// The web root is the parent of the working directory, e.g. /opt/esb when started in
			// /opt/esb/bin; the flow repository is looked up below it.
			File f=path.getParentFile();
			String ff = f.getPath();	
			
			String uri=ResSystem.getConfig().getProperty("Http Server","ContextPath","/");			
			int port=ResSystem.getConfig().getIntegerProperty("Http Server", "ServerPort", 8080);			
			boolean containRESTandSOAP = false;
			
			Server server = new Server ();
			WebAppContext context = null;
			 			 			    			    
			SelectChannelConnector connector = new SelectChannelConnector();
			    
				connector.setPort(port);
				server.setConnectors(new Connector[]{connector});
			        					
			    	context = new WebAppContext();
			        context.setContextPath(uri);
			        
			        context.setWar(ff);
			        			
			        ServletHolder holder = new ServletHolder(new DefaultServlet());
			        holder.setInitParameter("dirAllowed", "false");
			        
			        context.addServlet(holder, "/*");
			        			     			      
			        HandlerCollection handlers = new HandlerCollection();
			        handlers.setHandlers(new Handler[]{context});
			        server.setHandler(handlers);			
			    			    
			    			    			    
			File file = new File (ff + "/repository/flows");       

			EsbEngine engine = EsbEngine.engineInstance();
			
			ServerManager.registerMessageServer();                      			    			  
			ServerManager.registerJettyServer(server, context);
			
			if (file.exists() && (file.listFiles().length > 0))
			{
				engine.executeESBFlows (ff + "/repository/flows");									
			} // if there are flow repository artifacts
			
			int entrycount = 0;
			
			// once a valid ENTRY is encountered start Jetty to handle all HTTP
			// based incoming streams
						
			for (int i=1; i > 0; i++)
			{
				// Keys are read as AppRegistryKey_1, AppRegistryKey_2 and so on, and the first
				// missing or empty one ends the loop, so with entries 1, 2 and 4 the entry 4 is
				// never read.
				String key = "AppRegistryKey_" + String.valueOf(i);
				String urbanservicenode = ResSystem.getConfig().getProperty("Business Domain", key,"");
														
				if (StringFunctions.isNullOrEmpty(urbanservicenode))
				{							
					break; // fast failed without having to check the entire list
				} // no request green-lights a fast failure
				else
				{
					String urbanservicenodeTransportType = ResSystem.getConfig().getProperty(urbanservicenode, "TransportInUse", "");
					
					if ("SOCKET".equalsIgnoreCase(urbanservicenodeTransportType) ||
							"MQ".equalsIgnoreCase(urbanservicenodeTransportType))
					{
						// socket or MQ transport, started on its own thread
						
						ResSystem.signalSystemInitializationReset();
			   			// Resetting the signal before the thread starts makes the wait below
			   			// reflect this node alone; nodes thus come up one at a time, and a node
			   			// that fails aborts the whole startup via the outer catch.
			   			TransportStart thServiceNode = new TransportStart(classSSLSuffix, urbanservicenode);
										    		
						Thread thread = new Thread (thServiceNode, "ServiceNode-" + urbanservicenode);
						
						thread.start ();
						
						ResSystem.waitForSystemInitialization();
						
						if (!ResSystem.hasSystemInitializationCompleted())
			    		{
			    			throw new Exception ("Message Broker(" + urbanservicenode + ") startup failure.");		    	
			    		} // terminate the ESB
			    		else
			    		{
			    			entrycount++;
			    		    
			    			ResSystem.getLog().note("I", "MB01", "Message Broker(" + urbanservicenode + ") startup successful.");
			    		}				
					} // if socket or MQ
					else
					{				
						entrycount++;
						
						containRESTandSOAP = true;
										
					} // must be HTTP -- so prep for the Jetty setup...
				} // must be valid
			} // for each Urban Service Node
						
			// Zero is only possible when the first key is already empty, since every non-empty key
			// either counts or throws.
			if (entrycount == 0)
			{
				throw new Exception("Cannot find valid NODE availible for startup. Startup failure.");    	    		    			    	
			} // no better option
					
			try
			{					
					if (containRESTandSOAP)
					{
						server.start();
					
						ResSystem.getLog().note("I", "WS02", "Service Node(MF) is started at Port: " + port);
					
						// The daemon shutdown thread gets the web root, then the started server,
						// then the listener map filled under keys Flow_0, Flow_1 and so on in the
						// statistics manager's order.
						HttpShutdown shutdown = new HttpShutdown(ff);
						Thread shutdownthread = new Thread(shutdown);
						shutdownthread.setDaemon(true);
											
						shutdownthread.start();
													
						shutdown.setServer(server);
					
						List <ListenerStatistics> statslisteners = engine.getStatisticsManager().getStatisticsListeners();
					
						for (int i=0; i < statslisteners.size(); i++)
						{
							ListenerStatistics curlistener = statslisteners.get(i);	
										
							shutdown.getStatsListeners().put("Flow_" + i, curlistener);
						} // save off every statistics listener
					} // start HTTP/S
			}
			catch (Throwable th)
			{
				ResSystem.getLog().note("E", "WS99", th.getMessage());
				ResSystem.getLog().reportException(th, "during Service Node(MF) startup...");
				
				// A Jetty startup failure signals initialization failure, waits two seconds and
				// exits, so the completion signal below runs only once Jetty is up or not needed.
				ResSystem.signalSystemInitializationFailed();									
							    				
				ResSystem.sleepForMilliseconds(2000L);
				
				System.exit(0);
			} // catch			
			
			ResSystem.signalSystemInitializationCompleted();
				
			try
			{
				if (containRESTandSOAP)
				{
					// join blocks until Jetty stops, then the engine is stopped; with only socket
					// or MQ nodes main returns at once while their threads go on.
					server.join();
					EsbEngine.engineInstance().stopEngine();
				} // wait for a shutdown of JETTY
			} // try
			catch (InterruptedException e) 
			{
				ResSystem.getLog().note("E", "WS99", e.getMessage());
				ResSystem.getLog().reportException(e, "during Service Node(MF) startup...");	 							
			}	
			
		} // try...
		catch (Exception th)
		{
			ResSystem.signalFailure ();
			
			ResSystem.getLog().note("E", "MB99", th.getMessage());
			ResSystem.getLog().reportException(th, "during Message Broker startup...");
			
			System.exit(0);
		} // catch
	} // main parameter processing
	
} // End of class
