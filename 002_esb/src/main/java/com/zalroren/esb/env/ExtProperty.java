package com.zalroren.esb.env;

/**
 * Environment keys for web service, keystore and XSLT resources.
 */
public enum ExtProperty implements Property 
{
	/**
	 * Server_WSDL_Aar file
	 */
	WEB_SERVICE_AAR,
	/**
	 * wsdl properties
	 */
	WEB_SERVICE_PROPERTIES_PATH,
	WEB_SERVICE_MODULES,
	
	KEY_STORE_PATH,
	
	/**
	 * wsdl path
	 */
	WEB_SERVICE_WSDL_PATH,
	
	XSLT_PATH
}
