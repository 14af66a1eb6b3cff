/*
 * Holds the recipient alias, the public keystore and its password, and the algorithm for
 * asymmetric encryption, all read from the encryption/asymmetric_encryption group.
 * EncryptionConfig returns it only while its symmetric flag is false, which is also the flag's
 * default.
 */
package com.zalroren.esb.engine.globalconfiguration.configurations;

import com.zalroren.esb.util.annotation.ConfigurationDeclare;

public class AsymmetricEncryptionConfig
{
	@ConfigurationDeclare( {"encryption","asymmetric_encryption", "recipientAlias"})
	protected String _recipientAlias;
	
	@ConfigurationDeclare( {"encryption","asymmetric_encryption", "public_key_store"})
	protected String _publicKeystore; 
	
	@ConfigurationDeclare( {"encryption","asymmetric_encryption", "public_keystore_password"})
	protected String _publicKeystorePassword;
	
	@ConfigurationDeclare( {"encryption","asymmetric_encryption", "algorithm"})
	protected String _algorithm;
	
	public String getAlias()
	{
		return _recipientAlias;
	}

	public String getKeystore()
	{
		return _publicKeystore;
	}

	public String getKeystorePassword()
	{
		return _publicKeystorePassword;
	}

	public String getAlgorithm()
	{
		return _algorithm;
	}
	
}
