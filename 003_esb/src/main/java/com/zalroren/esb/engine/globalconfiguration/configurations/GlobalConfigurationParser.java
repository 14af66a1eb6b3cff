/*
 * Turns configuration data into connector beans by reflection. Each type maps to a bean class,
 * which is created with its no-argument constructor and named. Each declared field is then filled
 * from the key its annotation gives, recursing into nested beans. parseGlobalConfiguration reads
 * the global configuration file and hands each bean to the manager. buildGlobalConfiguration fills
 * one bean from the ResSystem property section of the given name and returns it.
 */
package com.zalroren.esb.engine.globalconfiguration.configurations;

import com.zalroren.base.core.ResSystem;
import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.engine.globalconfiguration.GlobalConfigurationManager;
import com.zalroren.esb.engine.globalconfiguration.parser.OriginalGlobalConfiguration;
import com.zalroren.esb.engine.globalconfiguration.parser.OriginalGlobalConfigurationParser;
import com.zalroren.esb.util.annotation.BeanDeclare;
import com.zalroren.esb.util.annotation.ConfigPropertyDeclare;
import com.zalroren.esb.util.annotation.ConfigurationDeclare;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumMap;

public class GlobalConfigurationParser
{
	/**
	 * Built once from ConfigurationType, so it holds a class for every constant.
	 */
	private EnumMap<ConfigurationType, Class> _configurationRegistry = new EnumMap<ConfigurationType, Class>(ConfigurationType.class);
	
	private GlobalConfigurationManager _manager;
	
	public GlobalConfigurationParser(GlobalConfigurationManager manager)
	{
		this._manager = manager;
		
		buildRegistry();
	}
	
	/**
	 * Any exception is printed; an entry that fails is skipped and the others are registered.
	 */
	public  void parseGlobalConfiguration()
	{
		OriginalGlobalConfigurationParser manager = new OriginalGlobalConfigurationParser();
		
		try
		{
			// If reading the source itself fails, nothing is registered, and after a refresh the
			// maps stay empty.
			ArrayList<OriginalGlobalConfiguration> config = manager.parseGlobalConfiguration();
			
			for(OriginalGlobalConfiguration  configuration : config)
			{
				// A failing entry is printed and skipped, so the entries after it are still
				// registered.
				try
				{
					Class connectorClass = _configurationRegistry.get(configuration._type);
				
					// A type with no registered class, such as null, skips the entry.
					if(null == connectorClass)
						continue;
				
					// getDeclaredFields covers only fields declared on the class itself, not
					// inherited ones.
					Field[] fds = connectorClass.getDeclaredFields();
				
					GlobalConfiguration connector = (GlobalConfiguration)connectorClass.newInstance();
				
					connector.setName(configuration._name);
				
					for (Field field : fds)
					{
						fillBeanfield(field, configuration, connector );
					}
				
					_manager.addGlobalConfiguration(configuration._name, configuration._type, connector);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the first annotation of a field is examined. A ConfigurationDeclare value is looked up
	 * by its key sequence, for example HttpsConnector's _keystore by keystore then keystore. A
	 * null result leaves the field's default, which is how WSSecurityConnector keeps "true" for an
	 * absent isSymmetricEncryption.
	 */
	private  void fillBeanfield( Field field,	OriginalGlobalConfiguration configuration , Object bean) throws Exception
	{
		Annotation[] annotations = field.getAnnotations();

		if (null == annotations)
		{
			return;
		}

		if (annotations.length > 0)
		{
			if (annotations[0] instanceof ConfigurationDeclare)
			{
				ConfigurationDeclare declare = field
				        .getAnnotation(ConfigurationDeclare.class);
				
				Object value = configuration.getProperty(declare.value());
				
				
				if (value == null)
				{
					return;
				}

				field.set(bean, value);
			}
			else if (annotations[0] instanceof BeanDeclare)
			{
				// A BeanDeclare field is replaced by a fresh instance filled recursively. Its
				// field list is read from the current value, so the field must already hold an
				// object, as WSSecurityConnector's constructor ensures.
				Object nestBean =  field.getType().newInstance();
				
				Field[] fds = field.get(bean).getClass().getDeclaredFields();
				
				for (Field nestfield : fds)
				{
					fillBeanfield(nestfield, configuration, nestBean );
				}
				
				field.set(bean, nestBean);
			}
		}
	}

	
	private void buildRegistry()
	{
		for(ConfigurationType type : ConfigurationType.values())
		{
			_configurationRegistry.put(type, type.getConfigurationBean());
		}
	}
	
	/**
	 * Only fields with a ConfigPropertyDeclare are read, so RRConnector's url stays unset. After
	 * an exception the partly filled bean, or null if creation failed, is still returned.
	 */
	public GlobalConfiguration buildGlobalConfiguration(String name, ConfigurationType type)
	{
		Class connectorClass = _configurationRegistry.get(type);
		
		Field[] fds = connectorClass.getDeclaredFields();
		
		GlobalConfiguration connector = null;
		
		try
		{
			connector = (GlobalConfiguration) connectorClass.newInstance();

			connector.setName(name);

			for (Field field : fds)
			{
				fillBeanfieldForProperty(name, field, connector);
			}
		}
		catch (Exception e)
		{
			ESBUtils.recordException(e);
		}

		return connector;
	}
	
	private void fillBeanfieldForProperty( String name, Field field, Object bean)
	        throws Exception
	{
		Annotation[] annotations = field.getAnnotations();

		if ( null == annotations )
		{
			return;
		}

		if ( annotations.length > 0 )
		{
			// Every annotation is checked, so their order on the field does not matter here; a
			// null property value ends the method at once.
			for ( Annotation annotation : annotations )
			{
				if ( annotation instanceof ConfigPropertyDeclare )
				{
					ConfigPropertyDeclare declare = field
					        .getAnnotation( ConfigPropertyDeclare.class );

					Object value = ResSystem.getConfig().getProperty( name,
					        declare.value() );

					if ( value == null )
					{
						return;
					}

					field.set( bean, value );
				}
				else if ( annotation instanceof BeanDeclare )
				{
					Object nestBean = field.getType().newInstance();

					Field[] fds = field.get( bean ).getClass()
					        .getDeclaredFields();

					for ( Field nestfield : fds )
					{
						fillBeanfieldForProperty( name, nestfield, nestBean );
					}

					field.set( bean, nestBean );
				}
			}
		}
	}

}
