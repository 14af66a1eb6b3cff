package com.zalroren.esb.engine.globalconfiguration.configurations;

import com.zalroren.esb.util.annotation.ConfigPropertyDeclare;
import com.zalroren.esb.util.annotation.ConfigurationDeclare;

/**
 * All queue manager settings are kept as strings, including the port. They are filled from the
 * global configuration file, or under FlowShell from the ini section of the connector's name.
 */
public class MQConnector implements GlobalConfiguration
{
	protected String _name;
	
	@ConfigurationDeclare("qMgrType")
	@ConfigPropertyDeclare("qMgrType")
	protected String qMgrType;
	
	@ConfigurationDeclare("qMgrHost")
	@ConfigPropertyDeclare("qMgrHost")
	protected String qMgrHost;
	
	@ConfigurationDeclare("qMgrPort")
	@ConfigPropertyDeclare("qMgrPort")
	protected String qMgrPort;
	
	@ConfigurationDeclare("qMgrChannelName")
	@ConfigPropertyDeclare("qMgrChannelName")
	protected String qMgrChannelName;
	
	@ConfigurationDeclare("qMgr")
	@ConfigPropertyDeclare("qMgr")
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
