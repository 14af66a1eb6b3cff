/*
 * Holds the public keystore path and its password for asymmetric decryption, read from the
 * decryption/asymmetric_decryption group; DecryptionConfig returns it only while its symmetric
 * flag is false.
 */
package com.zalroren.esb.engine.globalconfiguration.configurations;

import com.zalroren.esb.util.annotation.ConfigurationDeclare;

public class AsymmetricDecryptionConfig
{	
	@ConfigurationDeclare( {"decryption","asymmetric_decryption", "public_key_store"})
	protected String _publicKeystore; 
	
	@ConfigurationDeclare( {"decryption","asymmetric_decryption", "public_keystore_password"})
	protected String _publicKeystorePassword;

	public String getKeystore()
	{
		return _publicKeystore;
	}

	public String getKeystorePassword()
	{
		return _publicKeystorePassword;
	}
}
