package com.zalroren.esb.engine.globalconfiguration.configurations;

import com.zalroren.esb.util.annotation.ConfigurationDeclare;

/**
 * Fields are filled only from the file; they carry no ConfigPropertyDeclare, so a lazy
 * property-based build leaves them null.
 */
public class DBConnector implements GlobalConfiguration
{
	protected String _name;

	@ConfigurationDeclare("JDBCDriver")
	public String _jdbcDriver;
	
	@ConfigurationDeclare("URL")
	public String _url;
	
	@ConfigurationDeclare("userName")
	public String _userName;
	
	@ConfigurationDeclare("password")
	public String _password;
	
	public void setName(String name)
	{
		this._name = name;
	}

	public String getName()
	{
		return _name;
	}

	public String getJdbcDriver()
	{
		return _jdbcDriver;
	}

	public String getUrl()
	{
		return _url;
	}

	public String getUserName()
	{
		return _userName;
	}

	public String getPassword()
	{
		return _password;
	}
}
