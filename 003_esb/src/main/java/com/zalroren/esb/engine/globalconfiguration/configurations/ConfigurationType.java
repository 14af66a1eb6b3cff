/*
 * Lists the configuration kinds and gives each its bean class, which the parser's registry uses to
 * create beans; JMSConnector maps to MQConnector.
 */
package com.zalroren.esb.engine.globalconfiguration.configurations;

public enum ConfigurationType
{
	HTTPS
	{
		protected Class getConfigurationBean()
		{
			return HttpsConnector.class;
		}
	},
	
	WS_Security
	{
		protected Class getConfigurationBean()
		{
			return WSSecurityConnector.class;
		}
	},
	
	RRConnector
	{
		protected Class getConfigurationBean()
		{
			return RRConnector.class;
		}
	},
	
	DBConnector
	{
		protected Class getConfigurationBean()
		{
			return DBConnector.class;
		}
	},
	
	JMSConnector
	{
		protected Class getConfigurationBean()
		{
			return MQConnector.class;
		}
	};
	
	
	/**
	 * Each constant must return a class that implements GlobalConfiguration and has a no-argument
	 * constructor.
	 */
	protected abstract Class getConfigurationBean();
}
