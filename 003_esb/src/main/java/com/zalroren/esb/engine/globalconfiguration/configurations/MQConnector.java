package com.zalroren.esb.engine.globalconfiguration.configurations;

import com.zalroren.esb.util.annotation.ConfigurationDeclare;

/**
 * All queue manager settings are kept as strings, including the port, and are filled only from the
 * file.
 */
public class MQConnector implements GlobalConfiguration
{
	protected String _name;
	
	@ConfigurationDeclare("qMgrType")
	protected String qMgrType;
	
	@ConfigurationDeclare("qMgrHost")
	protected String qMgrHost;
	
	@ConfigurationDeclare("qMgrPort")
	protected String qMgrPort;
	
	@ConfigurationDeclare("qMgrChannelName")
	protected String qMgrChannelName;
	
	@ConfigurationDeclare("qMgr")
	protected String qMgr;
	
	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public String getMgrType()
	{
		return qMgrType;
	}

	public String getMgrHost()
	{
		return qMgrHost;
	}

	public String getMgrPort()
	{
		return qMgrPort;
	}

	public String getMgrChannelName()
	{
		return qMgrChannelName;
	}

	public String getMgr()
	{
		return qMgr;
	}



}
