/*
 * Runs one socket or MQ service node on its own thread. The constructor sets the class suffix, the
 * node name, a listener named node plus _Listener, and the MessageBroker Application Classes
 * section. Once ServiceNode.run returns, run prints the global stopwatch report if one is
 * registered, stops the engine and logs the shutdown.
 */
package com.zalroren.esb.startup;

import com.zalroren.base.core.GlobalsRegistry;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.util.StopWatch;
import com.zalroren.esb.appserver.ServiceNode;
import com.zalroren.esb.engine.EsbEngine;

public class TransportStart extends ServiceNode
{
	public TransportStart (String suffix, String urbanservicecat)
	{
		super();			    
						
		setClassSuffix(suffix);
		setNode(urbanservicecat);

		setListenerName(urbanservicecat + "_Listener");
		setClassesSection("MessageBroker Application Classes");	
		
	}
	
	@Override
	public void run()
	{
		super.run();
		
		StopWatch swatch = (StopWatch) GlobalsRegistry.registeredAt("Globals.Stopwatch");

		if (swatch != null)
		{
			swatch.detailedReport();
		} // stopwatch was installed during startup
		
		EsbEngine.engineInstance().stopEngine();
		
		ResSystem.getLog().note("I", "MB01", "Service Node(" + getNode() + ") shutdown gracefully");
		
	}
	
} // End of class
