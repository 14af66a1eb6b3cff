/*
 * Holds the JDBC driver class name, connection URL, user name and password of one named database
 * connection, as strings that stay null when the source has no value.
 */
package com.zalroren.esb.engine.globalconfiguration.configurations;

import com.zalroren.esb.util.annotation.ConfigPropertyDeclare;
import com.zalroren.esb.util.annotation.ConfigurationDeclare;

/**
 * Fields are filled from the global configuration file, or under FlowShell from the ini section
 * of the connector's name.
 */
public class DBConnector implements GlobalConfiguration
{
	protected String _name;

	/**
	 * Both annotations give the same key, so the global file and the property section use
	 * identical names.
	 */
	@ConfigurationDeclare("JDBCDriver")
	@ConfigPropertyDeclare("JDBCDriver")
	public String _jdbcDriver;
	
	@ConfigurationDeclare("URL")
	@ConfigPropertyDeclare("URL")
	public String _url;
	
	@ConfigurationDeclare("userName")
	@ConfigPropertyDeclare("userName")
	public String _userName;
	
	@ConfigurationDeclare("password")
	@ConfigPropertyDeclare("password")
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
