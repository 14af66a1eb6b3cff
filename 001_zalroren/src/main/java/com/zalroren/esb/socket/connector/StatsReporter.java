/*
 * Reads the StatsReporting flag, default false, from the Transaction Statistics section, and when
 * the flag is true starts a reporting thread for that section; each such configure call starts
 * another thread.
 */
package com.zalroren.esb.socket.connector;

import com.zalroren.base.collections.ConfigurationProperties;

public class StatsReporter

	{
	public static boolean enabled;

	private StatsReporter()
		{
		super();
		}
	
	public static void configure(ConfigurationProperties pConfig)
		{
		applySettings(pConfig, "Transaction Statistics");
		}
	
	private static void applySettings(ConfigurationProperties pConfig, String pSectionName)
		{
		enabled = pConfig.getBooleanProperty(pSectionName, "StatsReporting", false);
		if (enabled)
			new StatsReportingThread(pConfig, pSectionName).start();
		}
	}
