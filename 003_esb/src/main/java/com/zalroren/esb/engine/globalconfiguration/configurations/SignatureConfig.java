/*
 * Holds the signing alias and its password, plus the private keystore used to sign and the public
 * keystore used to verify, each with its password. All keys sit under the signature group.
 */
package com.zalroren.esb.engine.globalconfiguration.configurations;

import com.zalroren.esb.util.annotation.ConfigurationDeclare;

public class SignatureConfig
{
	@ConfigurationDeclare( {"signature","alias"})
	protected String _signatureAlias;
	
	@ConfigurationDeclare( {"signature","aliasPassword"})
	protected String _signatureAliasPassword;
	
	@ConfigurationDeclare( {"signature","private_keystore"} )
	protected String _signatureKeystore;
	
	@ConfigurationDeclare( {"signature","private_keystore_pwd"})
	protected String _signaturePassword;
	
	@ConfigurationDeclare( {"signature","public_keystore"} )
	protected String _verifySignatureKeystore;
	
	@ConfigurationDeclare( {"signature","public_keystore_password"})
	protected String _verifySignatureKeystorePassword;
	
    
	public String getAlias()
	{
		return _signatureAlias;
	}
	
	/**
	 * SecurityManager stores this password under the alias when the connector's server signature
	 * flag is true.
	 */
	public String getAliasPassword()
	{
		return _signatureAliasPassword;
	}
    
    public String getSignatureKeyStore()
    {
     	return _signatureKeystore;
    }
    
	/**
	 * Returns the private keystore password, read from private_keystore_pwd.
	 */
	public String getSignatureKeyStorePassword()
    {
    	return _signaturePassword;
    }
	
	public String getVerifySignatureKeystore()
	{
		return _verifySignatureKeystore;
	}
	
	public String getVerifySignatureKeystorePassword()
	{
		return _verifySignatureKeystorePassword;
	}
	
}
