/*
 * Daemon loop that, after each configured pause, swaps out the collected histogram and writes its
 * summary line to a TraceLog built from the same section. Because it is a daemon thread, it never
 * keeps the JVM running.
 */
package com.zalroren.esb.socket.connector;

import com.zalroren.base.collections.ConfigurationProperties;
import com.zalroren.base.util.TraceLog;

public class StatsReportingThread implements Runnable

	{
	private long reportIntervalMillis;
	private Thread reporterThread;
	private TransactionHistogram snapshot;
	private TraceLog traceLog;
	
	public StatsReportingThread(ConfigurationProperties pConfig, String pSectionName)
		{
		super();
		configure(pConfig, pSectionName);
		}
	
	public void start()
		{
		reporterThread = new Thread(this);
		reporterThread.setDaemon(true);
		reporterThread.start();
		}
	
	private TraceLog getTraceLog()
		{
		return traceLog;
		}
	
	private void configure(ConfigurationProperties pConfig, String pSectionName)
		{
		traceLog = new TraceLog(pConfig, pSectionName);
		// Converts minutes to milliseconds in int arithmetic: the default of 1 gives 60000, and
		// values above 35791 overflow.
		reportIntervalMillis = 1000 * 60 * pConfig.getIntegerProperty(pSectionName, "StatsReportingInterval", 1);
		}
	
	public void run()
		{
		while (true)
			{
			try
				{ Thread.sleep(reportIntervalMillis); }
			catch (InterruptedException aEx) 
				{;} 
			// An interrupt only cuts the pause short; a snapshot is still taken.
			takeSnapshot();
			}
		}

	private void takeSnapshot()
		{
		snapshot = StatisticsCollector.swapHistogram();
		writeSnapshot();
		}
	
	private synchronized void writeSnapshot()

		{
		// Null only when nothing was recorded before the first swap.
		if (snapshot != null)
			{
			if (getTraceLog().echoToSystem())
				System.out.println("Statistics Reporting");
			getTraceLog().println(snapshot.getSummary());
			}
		}

	}
