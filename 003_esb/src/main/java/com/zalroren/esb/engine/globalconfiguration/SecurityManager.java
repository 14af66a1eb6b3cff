/*
 * Indexes secrets from WS-Security connectors: each symmetric key under its identification and
 * each signing-alias password under its alias. The maps are filled as the configuration manager
 * adds each entry and are read back through the fetch methods.
 */
package com.zalroren.esb.engine.globalconfiguration;

import com.zalroren.esb.engine.globalconfiguration.configurations.ConfigurationType;
import com.zalroren.esb.engine.globalconfiguration.configurations.GlobalConfiguration;
import com.zalroren.esb.engine.globalconfiguration.configurations.WSSecurityConnector;

import java.util.HashMap;

public class SecurityManager
{
	private HashMap<String, String> _securityMap = new HashMap<String, String>();

	private HashMap<String, String> _secretKeyMap = new HashMap<String, String>();

	protected SecurityManager(GlobalConfigurationManager manager)
	{
		
	}

	protected void registerConfiguartion( GlobalConfiguration configuration,
	        ConfigurationType type )
	{
		// Only WS-Security entries carry secrets; every other type is ignored.
		if ( type != ConfigurationType.WS_Security )
		{
			return;
		}
		
		WSSecurityConnector connector = (WSSecurityConnector) configuration;

		// The symmetric flags must be copied onto the nested configs first, since their
		// getSymmetricConfig returns null until the flag is true and the reads below would then
		// fail.
		connector.getDecryptionConfig().setSymmetric(
		        connector.isDecryptionSymmetric() );
		connector.getEncryptionConfig().setSymmetric(
		        connector.isEncryptionSymmetric() );

		if ( connector.isEncryptionSymmetric() )
		{
			String serviceId = connector.getEncryptionConfig()
			        .getSymmetricConfig().getIdentification();

			String serviceKey = connector.getEncryptionConfig()
			        .getSymmetricConfig().getKey();

			registerSecretValue( serviceId, serviceKey );
		}

		// Encryption and decryption share one key map, so a decryption identification equal to the
		// encryption one overwrites its key.
		if ( connector.isDecryptionSymmetric() )
		{
			String clientId = connector.getDecryptionConfig()
			        .getSymmetricConfig().getIdentification();

			String clientKey = connector.getDecryptionConfig()
			        .getSymmetricConfig().getSecretKey();

			registerSecretValue( clientId, clientKey );
		}

		// Only the server-side signature flag registers an alias; the verify flag is not
		// consulted.
		if ( connector.needSignature() )
		{
			String alias = connector.getSignatureConfig().getAlias();

			String password = connector.getSignatureConfig().getAliasPassword();

			registerAliasInfo( alias, password );
		}
	}

	private void registerSecretValue( String identification, String key )
	{
		_secretKeyMap.put( identification, key );
	}

	private void registerAliasInfo( String alias, String password )
	{
		_securityMap.put( alias, password );
	}

	protected String fetchAliasPassword( String alias )
	{
		return _securityMap.get( alias );
	}

	protected String fetchKey( String id )
	{
		return _secretKeyMap.get( id );
	}
}
