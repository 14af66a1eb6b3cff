package com.zalroren.esb.startup;

import com.zalroren.base.core.ResSystem;
import com.zalroren.esb.base.ListenerStatistics;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jetty.server.Server;

/**
 * Waits for a shutdown request: a file named "shutdown" in the installation root. Then it logs
 * the statistics of each flow, stops Jetty, after which FlowShell stops the engine, and shuts the
 * service nodes down.
 */
public class HttpShutdown implements Runnable
{
	/**
	 * The file is checked once a second, so shutdown starts up to about a second after it appears.
	 */
	private static final long POLL_INTERVAL = 1000L;

	private final File request;

	private volatile Server server;

	/**
	 * Callers add their flows' statistics to this live map through getStatsListeners.
	 */
	private final Map<String, ListenerStatistics> statsListeners = new ConcurrentHashMap<String, ListenerStatistics>();

	public HttpShutdown(String installRoot)
	{
		request = new File(installRoot, "shutdown");
	}

	public void setServer(Server server)
	{
		this.server = server;
	}

	public Map<String, ListenerStatistics> getStatsListeners()
	{
		return statsListeners;
	}

	public void run()
	{
		// The server may be handed over after the thread starts, so both are waited for.
		while (!request.exists() || server == null)
		{
			ResSystem.sleepForMilliseconds(POLL_INTERVAL);
		}
		// The request file is removed first, so the next start does not see it and stop at once.
		request.delete();
		ResSystem.getLog().note("I", "WS03", "Shutdown requested by " + request.getPath());
		// The averages are logged while Jetty is still running.
		for (ListenerStatistics statistics : statsListeners.values())
		{
			statistics.logAverages();
		}
		try
		{
			server.stop();
		}
		catch (Exception e)
		{
			// A failed stop is only reported. The application shutdown signal is still sent.
			ResSystem.getLog().reportException(e, "while stopping the Service Node(MF)");
		}
		// The socket and MQ nodes end on the application's shutdown.
		ResSystem.getEvents().signal("Appl Shutdown");
	} // run
} // End of class
