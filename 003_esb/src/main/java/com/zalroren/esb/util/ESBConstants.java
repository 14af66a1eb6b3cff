/*
 * Shared constants for the engine: flow file location and timeouts, result codes, query-string
 * regular expressions, and fixed labels and keys; as interface fields, all are implicitly static
 * and final.
 */
package com.zalroren.esb.util;

public interface ESBConstants {
    /**
     * Built once, when the interface is initialized, from the user.dir system property at that
     * moment.
     */
    public static final String FlowFilePath = System.getProperty("user.dir") + "\\flows\\";
    public static final long Flow_Default_timeout = 180;
    public static final long Flow_Default_Disable_timeout = 999999;

    public static final String MAIN_PROCESSOR_CHAIN = "MAINCHAIN";
    public static final int OK = 0;
    public static final int FAILURE = -1;
    public static final String QUERYSTRING_REGEXSTRING = "([^&]+&?)+";
    public static final String KEYVALUE_REGEXSTRING = "(([^&=]+)=([^&=]+))+";
    public static final String EMPTYPAYLOAD = "";
    public static final String RESERVED_SOURCE_ROOT_LABEL = "root";
    public static final String ENDPOINTLOOKUP_WSDL_FIELD = "EndpointLookup_wsdlUrl";
    public static final String DEFAULT_MESSAGE_ENCODING = "GBK";
    public static final String HTTP_RESPONSE_HEADER = "headers";
    public static final String HTTP_RESPONSE_STATUS = "statusCode";
    public static final String DB_DEFAULT_ROOT = "DB_CFG_TEMPLATE";
}
