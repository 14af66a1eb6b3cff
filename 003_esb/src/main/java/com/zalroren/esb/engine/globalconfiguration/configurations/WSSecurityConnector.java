/*
 * Groups the encryption, decryption and signature settings of one named WS-Security connector.
 * Four string flags select symmetric or asymmetric modes and whether signing or verification is
 * needed. The flags are parsed to booleans on each call.
 */
package com.zalroren.esb.engine.globalconfiguration.configurations;

import com.zalroren.esb.util.annotation.BeanDeclare;
import com.zalroren.esb.util.annotation.ConfigurationDeclare;

public class WSSecurityConnector implements GlobalConfiguration
{
	protected String name;

	@BeanDeclare
	protected EncryptionConfig _encryptionConfig;

	@BeanDeclare
	protected DecryptionConfig _decryptionConfig;

	@BeanDeclare
	protected SignatureConfig _signatureConfig;
	
	/**
	 * The parser only sets non-null values, so these defaults survive when the file has no key:
	 * both modes symmetric, no signing and no verification.
	 */
	@ConfigurationDeclare( {"decryption","isSymmetricDecryption"} )
	protected String _isDecryptionSymmetric = "true";
    
	@ConfigurationDeclare( {"encryption","isSymmetricEncryption"} )
	protected String _isEncryptionSymmetric = "true";
	
	@ConfigurationDeclare( {"signature","isServerNeedSignature"} )
	protected String _needSignature = "false";
	
	@ConfigurationDeclare( {"signature","isClientNeedSignature"} )
	protected String _needVerifySignature = "false";
	
	/**
	 * The nested beans must exist here, because the parser reads each one's class from the current
	 * value before replacing it.
	 */
	public WSSecurityConnector()
	{
		_encryptionConfig = new EncryptionConfig();

		_decryptionConfig = new DecryptionConfig();

		_signatureConfig = new SignatureConfig();
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public EncryptionConfig getEncryptionConfig() 
	{
		return _encryptionConfig;
	}

	public DecryptionConfig getDecryptionConfig()
	{
		return _decryptionConfig;
	}
	
	public SignatureConfig getSignatureConfig()
	{
		return _signatureConfig;
	}

	public boolean isDecryptionSymmetric()
    {
    	// parseBoolean is true only for "true" in any letter case; any other text, such as "yes",
    	// means false.
    	return Boolean.parseBoolean(_isDecryptionSymmetric);
    }

	public boolean isEncryptionSymmetric()
	{
		return Boolean.parseBoolean(_isEncryptionSymmetric);
	}

	public boolean needSignature()
    {
    	return Boolean.parseBoolean(_needSignature);
    }
	
	public void setNeedSignature( boolean needSignature )
    {
    	_needSignature = ""+needSignature;
    }
	
	public boolean needVerifySignature()
	{
		return Boolean.parseBoolean(_needVerifySignature);
	}
	
	public void setNeedVerifySignature( boolean needVerify )
	{
		_needVerifySignature = ""+needVerify;
	}
}
