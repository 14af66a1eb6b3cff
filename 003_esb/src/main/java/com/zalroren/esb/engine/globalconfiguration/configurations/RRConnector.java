/*
 * Holds one named connector's URL. Its field has only the file annotation, so the property-based
 * build leaves it null.
 */
package com.zalroren.esb.engine.globalconfiguration.configurations;

import com.zalroren.esb.util.annotation.ConfigurationDeclare;

public class RRConnector implements GlobalConfiguration
{

	protected String _name;
	
	@ConfigurationDeclare("url")
	protected String _url;

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public String getUrl()
	{
		return _url;
	}
}
