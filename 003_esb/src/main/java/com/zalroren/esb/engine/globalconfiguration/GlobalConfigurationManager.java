/*
 * Holds the named connector configurations, with one map per configuration type. In the RIS
 * environment all entries are parsed at construction, and lookups only read this cache. Elsewhere
 * an entry is built on its first lookup from the property section of its name, then cached. Each
 * stored entry is also passed to the security manager, which answers fetchKey and
 * fetchAliasPassword.
 */
package com.zalroren.esb.engine.globalconfiguration;

import com.zalroren.esb.engine.globalconfiguration.configurations.ConfigurationType;
import com.zalroren.esb.engine.globalconfiguration.configurations.GlobalConfiguration;
import com.zalroren.esb.engine.globalconfiguration.configurations.GlobalConfigurationParser;
import com.zalroren.esb.env.Environment;
import com.zalroren.esb.util.enums.EngineWorkEnvironment;

import java.util.EnumMap;
import java.util.HashMap;

public class GlobalConfigurationManager
{
	/**
	 * One inner map per enum constant, created up front so get(type) never returns null for a
	 * non-null type.
	 */
	private EnumMap<ConfigurationType, HashMap<String, GlobalConfiguration>> _globalConnectorMap;
	
	private GlobalConfigurationParser _globalConfigurationParser;
	
	private SecurityManager _securityManager = new SecurityManager(this);

	public GlobalConfigurationManager()
	{
		_globalConnectorMap = new EnumMap<ConfigurationType, HashMap<String, GlobalConfiguration>>(ConfigurationType.class);

		for (ConfigurationType type : ConfigurationType.values())
		{
			HashMap<String, GlobalConfiguration> connectorMap = new HashMap<String, GlobalConfiguration>(16);

			_globalConnectorMap.put(type, connectorMap);
		}
		_globalConfigurationParser = new GlobalConfigurationParser(this);

		// Outside RIS the maps start empty and are filled lazily by refConnector.
		if (Environment.environment().equals(EngineWorkEnvironment.RIS))
		{
			_globalConfigurationParser.parseGlobalConfiguration();
		}
	}

	/**
	 * Only the connector maps are cleared; keys and aliases already held by the security manager
	 * stay and are overwritten when re-registered.
	 */
	public void refreshConfiguration()
	{
		/*
		 * 重载配置文件
		 */
		for (ConfigurationType type : ConfigurationType.values())
		{
			HashMap<String, GlobalConfiguration> connectorMap = _globalConnectorMap.get(type);

			connectorMap.clear();
		}
		_globalConfigurationParser.parseGlobalConfiguration();
	}

	public GlobalConfiguration refConnector(String name, ConfigurationType type)
	{
		HashMap<String, GlobalConfiguration> connectorMap = _globalConnectorMap.get(type);

		GlobalConfiguration configuration = connectorMap.get(name);

		// In RIS a name missing from the cache gives null, and nothing is built.
		if (Environment.environment().equals(EngineWorkEnvironment.RIS))
		{
			return configuration;
		}
		else
		{
			if (configuration == null)
			{
				configuration = _globalConfigurationParser.buildGlobalConfiguration(name, type);

				if (configuration != null)
				{
					addGlobalConfiguration(name, type, configuration);
				}
			}

			return configuration;
		}
	}

	public void addGlobalConfiguration(String name, ConfigurationType type, GlobalConfiguration configuration)
	{
		HashMap<String, GlobalConfiguration> map = _globalConnectorMap.get(type);
		
		map.put(name, configuration);
		
		_securityManager.registerConfiguartion( configuration, type);
	}

	

	public String fetchAliasPassword(String alias)
	{
		return _securityManager.fetchAliasPassword( alias);
	}
	
	public String fetchKey(String id)
	{
		return _securityManager.fetchKey( id);
	}
}
