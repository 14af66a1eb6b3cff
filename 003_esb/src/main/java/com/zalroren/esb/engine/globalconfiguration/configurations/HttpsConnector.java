/*
 * Holds the keystore and truststore locations, their passwords, the key manager password and the
 * client authentication setting for one named HTTPS connector, all as strings. Every field carries
 * both annotations, so either build path fills it.
 */
package com.zalroren.esb.engine.globalconfiguration.configurations;

import com.zalroren.esb.util.annotation.ConfigPropertyDeclare;
import com.zalroren.esb.util.annotation.ConfigurationDeclare;

public class HttpsConnector implements GlobalConfiguration
{
	protected String name;

	@ConfigurationDeclare( {"keystore","keystore" } )
	@ConfigPropertyDeclare( "keystore" )
	protected String _keystore;

	@ConfigurationDeclare( {"keystore","keystorePassword"} )
	@ConfigPropertyDeclare( "keystorePassword" )
	protected String _keystorePassword;

	@ConfigurationDeclare( {"keystore","truststore" } )
	@ConfigPropertyDeclare( "truststore" )
	protected String _truststore;

	@ConfigurationDeclare( {"keystore","truststorePassword"} )
	@ConfigPropertyDeclare( "truststorePassword" )
	protected String _truststroePassword;

	@ConfigurationDeclare( {"keystore","keyManagerPassword" } )
	@ConfigPropertyDeclare( "keyManagerPassword" )
	protected String _keyManagerPassword;

	/**
	 * Its file key sits under the keyserver group, while the other fields use keystore.
	 */
	@ConfigurationDeclare( {"keyserver","requireAuthentication"} )
	@ConfigPropertyDeclare( "requireAuthentication" )
	protected String _requireAuthentication;

	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public String getKeystore()
	{
		return _keystore;
	}

	public String getKeystorePassword()
	{
		return _keystorePassword;
	}

	public String getTruststore()
	{
		return _truststore;
	}

	public String getKeyManagerPassword()
	{
		return _keyManagerPassword;
	}

	/**
	 * Boolean.valueOf gives true only for "true" in any letter case; null, empty or "yes" give
	 * false.
	 */
	public boolean isRequireAuthentication()
	{
		return Boolean.valueOf( _requireAuthentication );
	}

	public String getTruststroePassword()
	{
		return _truststroePassword;
	}

}
