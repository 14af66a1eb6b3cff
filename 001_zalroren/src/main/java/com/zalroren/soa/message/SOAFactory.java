/*
 * Builds outgoing SOA messages from one shared configuration of message descriptions, held by a
 * single eagerly created instance. A caller first runs initClient, or initConfiguration or
 * manufactureConfiguration directly, to load the description list from a file or the registry
 * center and optionally open the MQ connection. getSOAMessage then finds the description whose URI
 * matches and passes it to a transport-specific builder, which copies its transport, security and
 * synchronous settings onto a new message. Error responses are built as MQ messages from an
 * SOAException and marshalled to a string. Once a configuration field is non-null, the load calls
 * leave it unchanged. shutdownClient closes the MQ pools under the same flag initClient reads.
 */
package com.zalroren.soa.message;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.esb.mq.connector.SoaMqConnector;
import com.zalroren.rc.domain.RCConfigurationHome;
import com.zalroren.soa.message.castormodels.base.MappingConfiguration;
import com.zalroren.soa.message.castormodels.base.RequesterLocale;
import com.zalroren.soa.message.castormodels.base.SoaBOMappingConfiguration;
import com.zalroren.soa.message.castormodels.base.SoaMessageDescription;
import com.zalroren.soa.message.castormodels.base.SoaMessageFactoryConfiguration;
import com.zalroren.soa.message.castormodels.base.SoaXMLMappingConfiguration;

import java.io.FileReader;
import java.util.Locale;

/**
 * SOAFactory:  creator of SOAMessages, provides SOAErrorResponseMessages,
 * and trafficks configuration for SOAMessageDescription information.
 * <br/>
 * 
 */
public class SOAFactory
{
    /**
     * Marker string put into the payload, URI, requester id and dispatch of each message
     * buildErrorMessage creates, so an error response can be recognised by any of these fields.
     */
    private static final String soaErrorText = "SOA_ERROR";

    /**
     * Created when the class loads; with the constructor private, getInstance always returns this
     * one object, so its configuration fields are shared by all callers.
     */
    private static SOAFactory instance = new SOAFactory();

    /**
     * Stays null until initConfiguration or manufactureConfiguration succeeds, and getSOAMessage
     * refuses to build while it is null. Once it is set, both loaders skip loading, so a second
     * file or service name has no effect.
     */
    private SoaMessageFactoryConfiguration configuration = null;
	 /**
	  * Filled by whichever of the four mapping loaders runs first, whether it loads a
	  * SoaXMLMappingConfiguration or a SoaBOMappingConfiguration, from a file or the registry. The
	  * rest then find it non-null and leave it, so only one mapping is ever held.
	  */
	 private MappingConfiguration mappingConfiguration = null;

    /**
     * Creates SOAMessages of type SOAFileMessage, when supplied with
     * the appropriate SoaMessageConfiguration nuggets.
     * @param sMD the SoaMessageDescription of the message which should be used for construction.
     * @param requesterId identifier string which allows a cohort to know from whom  a message came
     * within a given originator (such as an application).
     * @return the constructed SOAFileMessage as a SOAMessage object.
     */
    private SOAMessage buildFileMessage(SoaMessageDescription sMD, String requesterId)
    {
	// The file, MQ and socket builders follow the same steps. They set the requester id, the URI,
	// a dispatch tag naming the transport, the synchronous flag, the zip and encryption flags,
	// status 0 and a fixed locale, and then the transport-specific fields.
	SOAFileMessage smsg = new SOAFileMessage();

	smsg.setRequesterId(requesterId);
	smsg.setURI(sMD.getURI());
	smsg.setSoaDispatch("soaFile");
	smsg.setIsSynchronous(sMD.getIsSynchronous());

	smsg.setIsZipped(sMD.getSecurity().getIsZipped());
	smsg.setIsEncrypted(sMD.getSecurity().getIsEncrypted());
	// The encryption scheme name is copied only when the description marks the message as
	// encrypted; otherwise this builder never sets it.
	if(smsg.isEncrypted())
	{
	    smsg.setEncryptionInUse(sMD.getSecurity().getEncryptionInUse());
	}

	// Zero means no error; SOAFileMessage.sendReceive treats a reply status above zero as a
	// failure and throws.
	smsg.setSoaStatusCode(0);
	applyChinaLocale(smsg);

	// send writes the message to the request file, and sendReceive then reads the reply from the
	// response file.
	smsg.setSendFileName(
	    sMD.getTransport().
	        getFileDescription().getRequestFileName());
	smsg.setReceiveFileName(
	    sMD.getTransport().
	        getFileDescription().getResponseFileName());

	return smsg;
    }

    /**
     * Every built message, error responses included, gets the China locale whoever requests it:
     * country CN and language zh, as Locale.CHINA defines them.
     */
    private void applyChinaLocale(SOAMessage smsg)
    {
	RequesterLocale rl = new RequesterLocale();
	Locale locale = Locale.CHINA;
	rl.setCountry(locale.getCountry());
	rl.setLanguage(locale.getLanguage());
	rl.setVariant(locale.getVariant());

	smsg.setLocale(rl);
    }

    /**
     * Creates SOAMessages of type SOAMQMessage, when supplied with
     * the appropriate SoaMessageConfiguration nuggets.
     * @param sMD the SoaMessageDescription of the message which should be used for construction.
     * @param requesterId identifier string which allows a cohort to know from whom  a message came
     * within a given originator (such as an application).
     * @return the constructed SOAMQMessage as a SOAMessage object.
     */
    private SOAMessage buildMQMessage(SoaMessageDescription sMD,
	String requesterId)
    {
	SOAMQMessage smsg = new SOAMQMessage();

	smsg.setRequesterId(requesterId);
	smsg.setURI(sMD.getURI());
	smsg.setSoaDispatch("soaMQ");
	smsg.setIsSynchronous(sMD.getIsSynchronous());

	smsg.setIsZipped(sMD.getSecurity().getIsZipped());
	smsg.setIsEncrypted(sMD.getSecurity().getIsEncrypted());
	if(smsg.isEncrypted())
	{
	    smsg.setEncryptionInUse(sMD.getSecurity().getEncryptionInUse());
	}

	smsg.setSoaStatusCode(0);
	applyChinaLocale(smsg);

	// MQ messages name the connector pool to send through instead of carrying an address.
	smsg.setConnectorPoolName(
	    sMD.getTransport().getMQDescription().getConnectorPoolName());

	return smsg;
    }

    /**
     * Creates SOAMessages of type SOASockMessage, when supplied with
     * the appropriate SoaMessageConfiguration nuggets.
     * @param sMD the SoaMessageDescription of the message which should be used for construction.
     * @param requesterId identifier string which allows a cohort to know from whom  a message came
     * within a given originator (such as an application).
     * @return the constructed SOASockMessage as a SOAMessage object.
     */
    private SOAMessage buildSocketMessage(SoaMessageDescription sMD, String requesterId)
		throws SOAException
    {
	SOASockMessage smsg = new SOASockMessage();

	smsg.setRequesterId(requesterId);
	smsg.setURI(sMD.getURI());
	smsg.setSoaDispatch("soaSock");
	smsg.setIsSynchronous(sMD.getIsSynchronous());

	smsg.setIsZipped(sMD.getSecurity().getIsZipped());
	smsg.setIsEncrypted(sMD.getSecurity().getIsEncrypted());
	if(smsg.isEncrypted())
	{
	    smsg.setEncryptionInUse(sMD.getSecurity().getEncryptionInUse());
	}

	smsg.setSoaStatusCode(0);
	applyChinaLocale(smsg);

        smsg.setIPAddress(
                sMD.getTransport().getSocketDescription().getIPAddress());

	// The port is optional: a null or empty value leaves the message's port untouched, while a
	// value such as "7001" becomes 7001. A non-numeric value makes Integer.parseInt throw
	// NumberFormatException, which escapes unwrapped rather than as an SOAException.
	String port = sMD.getTransport().getSocketDescription().getIPPort();
	if(!StringFunctions.isNullOrEmpty(port))
	{
	    smsg.setIPPort(Integer.parseInt(port));
	}

	return smsg;
    }

    /**
     * Creates WebServices messages, which use one of three possible approaches 
     * (Axis, AxiOM, Axis2Stub).
     * @param sMD the SoaMessageDescription of the message which should be used for construction.
     * @param requesterId identifier string which allows a cohort to know from whom  a message came
     * within a given originator (such as an application).
     * @return the constructed SOAPMessage as an SOAMessage object.
     */
    private SOAMessage buildSoapMessage(SoaMessageDescription sMD,
	    String requesterId) throws SOAException
    {
	// This builder sets only the access point, the requester id, the approach and the approach's
	// own fields. Unlike the other builders, it copies no URI, dispatch, security, status or
	// locale.
	SOAPMessage smsg = new SOAPMessage();

	smsg.setAccessPoint(
	                sMD.getTransport().
			getSoapDescription().getAccessPoint());

	smsg.setRequesterId(requesterId);

	String approach =  sMD.getTransport().
		getSoapDescription().getApproach();
	smsg.setApproach(approach);

	// Approach names are compared ignoring case. Axis2Stub needs a stub class and method, Axis
	// needs a method and namespace, and AxiOM needs nothing more. A null or unknown approach
	// matches no branch and ends in the exception below.
	if ( "Axis2Stub".
		equalsIgnoreCase(approach) )
	{
	    String sc = sMD.getTransport().
	    getSoapDescription().getStubClass();

	    String method = sMD.getTransport().
	    getSoapDescription().getQName().getMethod();

	    smsg.setStubClass(sc);
	    smsg.setMethod(method);

	} else if ( "AxiOM".equalsIgnoreCase(approach) )
	{
	    // nothing more to set up for this approach

	} else if ( "Axis".equalsIgnoreCase(approach) )
	{
	    String ns =  sMD.getTransport().
		    getSoapDescription().getQName().getNS();

	    String method = sMD.getTransport().
		    getSoapDescription().getQName().getMethod();

	    smsg.setMethod(method);
	    smsg.setNameSpace(ns);

	} else
	{
	    //report error
	    throw new SOAException(
		new StringBuffer("SOAFactory::buildSoapSOAMessage - ").
			append("configuration file set to unknown value for SOAP ").
			append("Approach: ").append(approach).
		    toString() );
	}

	return smsg;
    }


    private SOAFactory()
    {
        super();
    }

    public static SOAFactory getInstance()
    {
	return instance;
    }

    /**
     * Scans the list in order and returns the first description whose URI equals uri, so a
     * duplicate URI later in the list is never reached. With no match it throws with code 100.
     * configuration must already be set, which getSOAMessage checks before calling.
     */
    private SoaMessageDescription findMessageDescription(String uri)
	    throws SOAException
    {
	SoaMessageDescription sMD = null;

	int the_max = configuration.getSoaMessageDescriptionCount();
	for (int j = 0; j < the_max; j++)
	{
	    sMD = configuration.getSoaMessageDescription(j);
	    if (sMD.getURI().equals(uri))
	    {
		return sMD;
	    }
	}
	// report error
	throw new SOAException(
	    new StringBuffer("SOAFactory::getMessageDescription() - ").
		append("no SoaMessageDescription element found ").
		append("in SOAFactory configuration for uri: ").append(uri).
	    toString() );
    }

    /**
     * Creates and returns an SOAErrorResponseMessage either for return from an ESB Service
     * method invocation, or to return as a payload in this particular event
     */
    private SOAMessage buildErrorMessage(String payload, SOAException exc)
    {
	// Error responses are always MQ messages, whatever transport the failed request used. The
	// exception's code becomes the status, and the error is added from the prefixed code plus the
	// payload: forValidationError gives status 112 and SOA-112.
	SOAMQMessage em = new SOAMQMessage();

	// The caller's payload is not stored here; it goes into the error added below.
	em.setPayload(soaErrorText);
	em.setURI(soaErrorText);
	em.setRequesterId(soaErrorText);

	em.setSoaDispatch(soaErrorText);
	em.setResponseTo("Unknown");
	em.setIsSynchronous(true);

	em.setIsZipped(false);
	em.setIsEncrypted(false);

	em.setSoaStatusCode(exc.getCode());
	applyChinaLocale(em);

	em.addError(exc.getStringCode(), payload);

	return em;
    }

    public String getSOAErrorResponseMessageMarshalled (String payload, SOAException exc)
    {
	// Never throws: if marshalling fails, the failure is logged and null is returned, so callers
	// must handle a null string.
	SOAMessage em = buildErrorMessage(payload, exc);
	String marshalledMessage = null;
	try
	{
	    // translate message into single String
	    marshalledMessage = em.marshal();
	} catch (Throwable th)
	{
	    String msg = "SOAFactory::getMarshalledErrorSOAMessage - "
	            + "Fatal error marshalling errorSoaMessage.";
	    // log info to reslog
	    ResSystem.getLog().note("E", "SOA_Factory", msg);
	    ResSystem.getLog().reportException(exc, msg);
	}

	return marshalledMessage;
    }

    /**
     * Creates the appropriate type of SOAMessage instance from the information in the
     * SoaMessageDescription element within it's configuration file.
     * @param uri
     * @param requesterId
     * @return SOAMessage
     * @throws SOAException
     */
    public SOAMessage getSOAMessage(String uri,
	    String requesterId) throws SOAException
    {
	// Guards against use before initClient or an init method has loaded the descriptions; the
	// exception carries the default code 100.
	if(configuration == null)
	{
	    throw new SOAException("SOAFactory not initialized, cannot "+
		    "manufacture SOAMessages.");
	}

	SoaMessageDescription sMD = findMessageDescription(uri);

	// okay, it's one of'em, now tease it out and build
	// it with defaut values and return it.

	String transport = sMD.getTransport().getTransportInUse();

	if( transport.equalsIgnoreCase("MQ"))
	{
	    return buildMQMessage(sMD, requesterId);

	} else if( transport.equalsIgnoreCase("FILE") )
	{
	    return buildFileMessage(sMD, requesterId);

	} else if( transport.equalsIgnoreCase("SOCKET") )
	{
	    return buildSocketMessage(sMD, requesterId);

	} else if( transport.equalsIgnoreCase("SOAP") )
	{
	    return buildSoapMessage(sMD, requesterId);
	}

	// report error
	throw new SOAException(
	    new StringBuffer("SOAFactory::getSOAMessage - "
                    + "configuration file set to unknown value for ").
		    append("TransportInUse: ").append(transport).
	    toString() );
    }

    /**
     * Reads the SoaClient section of the Res config to decide what to set up: the description
     * list, from the registry center or from a file, and the MQ connection. Configuration loading
     * and registry use default to on; MQ setup defaults to off.
     */
    public static void initClient() throws SOAException
    {
	String METHOD_NAME = "SOAFactory::initClient() - ";
	String RESSYSTEM_PATH_KEY = "WorkPath";
	String SOACLIENT_SECTION_NAME = "SoaClient";

	String res_workpath = ResSystem.getConfig().
	getProperty("System Environment", RESSYSTEM_PATH_KEY);
	// With no WorkPath configured, the current working directory is used as the base for the
	// configuration file path.
	if(StringFunctions.isNullOrEmpty(res_workpath))
	{
	    // just cheat, put it there anyway
	    res_workpath = ResSystem.currentWorkingDirectory();
	}

	boolean willUseRegistryCenter = ResSystem.getConfig().
	getBooleanProperty(SOACLIENT_SECTION_NAME, "UseRegistryCenter", true);


	boolean willInitConfiguration = ResSystem.getConfig().
	getBooleanProperty(SOACLIENT_SECTION_NAME,
        "InitializeSOAFactoryConfiguration", true);

	if (willInitConfiguration)
	{
	    if(willUseRegistryCenter)
	    {
		String serviceName = ResSystem.getConfig().
		getProperty(SOACLIENT_SECTION_NAME, "RegisteredServiceName");

		SOAFactory.getInstance().manufactureConfiguration(serviceName);
	    } else
	    {
	    String soaFactoryConfigurationFile = ResSystem.getConfig().
	    getProperty(SOACLIENT_SECTION_NAME, "SoaFactoryConfigurationFile");

	    if(soaFactoryConfigurationFile != null)
	    {
		// The file name is appended to the work path with no separator added, so the work path
		// must end in one: "/opt/res/" plus "soa.xml" gives "/opt/res/soa.xml".
		String configurationFilePath =
		res_workpath + soaFactoryConfigurationFile;

		ResSystem.getLog().note(METHOD_NAME
		+ "initializing from file: " + configurationFilePath);

		SOAFactory.getInstance().initConfiguration(configurationFilePath);
	    } else
	    {
		//report error
		throw new SOAException(
			new StringBuffer(METHOD_NAME).
			append("section: [").append(SOACLIENT_SECTION_NAME).append("]").
			append(" property: SoaFactoryConfigurationFile, ").
			append("not found in Res config as expected.").
		    toString() );
	    }
	    }
	}

	boolean willInitMQTransport = ResSystem.getConfig().
	getBooleanProperty(SOACLIENT_SECTION_NAME,
	    "InitializeMQTransport", false);

	if( willInitMQTransport )
	{
	    // The connection is named SoaMqClient. A false return aborts with an SOAException after
	    // the description list has already been loaded.
	    if( ! SoaMqConnector.getInstance().createConnection("SoaMqClient") )
	    {
		ResSystem.getLog().note(METHOD_NAME
		    + "failure initializing SOA MQ messaging. Aborting");
		throw new SOAException(METHOD_NAME
		    + "failed to initialize ConnectorMQ");
	    } else
	    {
		ResSystem.getLog().note(METHOD_NAME
		    + "initialized SOA MQ messaging okay.");
	    }
	}
    } // initClient



    /**
     * The file is opened before the null check, so a missing file fails even when a configuration
     * is already loaded. Any exception, from opening or from unmarshalling, becomes an
     * SOAException with code 100 whose text includes the path and the original exception's
     * description.
     */
    public void initConfiguration(
	String configurationFile)
    throws SOAException
    {
	String METHOD_NAME = "SOAFactory::initConfiguration() - ";

	Exception err = null;
	try
	{
	    FileReader fr = new FileReader(configurationFile);

	    if(configuration == null)
	    {
		configuration = SoaMessageFactoryConfiguration.unmarshal(fr);
		if(DebuggingLog.willPrintDetailedInfo() )
		{
		    DebuggingLog.printDetailedInfo(METHOD_NAME +
			"initialized configuration from: "
			+ configurationFile);
		}
	    }
	} catch (Exception e)
	{
	    err = e;
	}

	if(err != null)
	{
	    String err_msg = METHOD_NAME
		+ "failed to initialize configuration from: "
		+ configurationFile
		+ ". Exception: "
		+ err;

	    if(DebuggingLog.willPrintDetailedInfo() )
	    {
		DebuggingLog.printDetailedInfo(err_msg);
	    }

	    throw new SOAException(err_msg);
	}

    } // initConfiguration

	
	/**
	 * Null until one of the mapping loaders has succeeded.
	 */
	public MappingConfiguration getMappingConfiguration() {
		return mappingConfiguration;
	}

    private SoaMessageFactoryConfiguration getConfiguration()
    {
	return configuration;
    }

    /**
     * Retrieve the specified SoaMessageDescription from within the
     * SoaMessageFactoryConfiguration.
     *
     * @param uri
     * @throws SOAException
     */
    public SoaMessageDescription getSoaMessageDescription(String uri)
    	throws SOAException
	{
	SoaMessageDescription sMD = null;

	// Unlike getSOAMessage, this makes no initialization check: with configuration still null, the
	// count call throws NullPointerException. A null uri also throws, since uri is the receiver of
	// equals.
	SoaMessageFactoryConfiguration sMFC = getConfiguration();

	int the_max = sMFC.getSoaMessageDescriptionCount();
	for (int j = 0; j < the_max; j++)
	{
	    sMD = sMFC.getSoaMessageDescription(j);
	    if (uri.equals(sMD.getURI()))
	    {
		return sMD;
	    }
	}

	// FIXME: probably should address this differently since in some cases we might just
	// want to check and not necessarily take an Log/SOAException
	String msg = "No SoaMessageDescription found for uri: " + uri;
    	ResSystem.getLog().note(msg);
        // Logged and thrown with configuration-error code 111, whereas findMessageDescription
        // throws the default 100 for the same miss.
        throw SOAException.forConfigurationError(msg);
	}

    /**
     * Same load-once pattern as initConfiguration, but it fills mappingConfiguration from a
     * SoaXMLMappingConfiguration file. It shares that field with initBOConfiguration and the two
     * registry mapping loaders.
     */
    public void initBFRBConfiguration(
        String configurationFile)
    throws SOAException
    {
        String METHOD_NAME = "SOAFactory::initBFRBConfiguration() - ";

        Exception err = null;
        try
        {
            FileReader fr = new FileReader(configurationFile);

            if(mappingConfiguration == null)
            {
                mappingConfiguration = SoaXMLMappingConfiguration.unmarshal(fr);
                if(DebuggingLog.willPrintDetailedInfo() )
                {
                    DebuggingLog.printDetailedInfo(METHOD_NAME +
                        "initialized BFRB configuration from: "
                        + configurationFile);
                }
            }
        } catch (Exception e)
        {
            err = e;
        }

        if(err != null)
        {
            String err_msg = METHOD_NAME
                + "failed to initialize BFRB configuration from: "
                + configurationFile
                + ". Exception: "
                + err;

            if(DebuggingLog.willPrintDetailedInfo() )
            {
                DebuggingLog.printDetailedInfo(err_msg);
            }

            throw new SOAException(err_msg);
        }

    } // initBFRBConfiguration
    
    /**
     * Unmarshals a SoaBOMappingConfiguration into the same mappingConfiguration field. If another
     * mapping was loaded first, this still opens the file but keeps the existing value.
     */
    public void initBOConfiguration(
            String configurationFile)
        throws SOAException
        {
            String METHOD_NAME = "SOAFactory::initBOConfiguration() - ";
    
            Exception err = null;
            try
            {
                FileReader fr = new FileReader(configurationFile);
    
                if(mappingConfiguration == null)
                {
                	mappingConfiguration = SoaBOMappingConfiguration.unmarshal(fr);
                    if(DebuggingLog.willPrintDetailedInfo() )
                    {
                        DebuggingLog.printDetailedInfo(METHOD_NAME +
                            "initialized BusinessObjects configuration from: "
                            + configurationFile);
                    }
                }
            } catch (Exception e)
            {
                err = e;
            }
    
            if(err != null)
            {
                String err_msg = METHOD_NAME
                    + "failed to initialize BusinessObjects configuration from: "
                    + configurationFile
                    + ". Exception: "
                    + err;
    
                if(DebuggingLog.willPrintDetailedInfo() )
                {
                    DebuggingLog.printDetailedInfo(err_msg);
                }
    
                throw new SOAException(err_msg);
            }
    
        } // initBOConfiguration


    /**
     * Registry counterpart of initConfiguration: it asks the RCConfigurationHome singleton for the
     * description list of serviceName, only when none is loaded yet. Any failure is wrapped in an
     * SOAException with code 100.
     */
    public void manufactureConfiguration(
	    String serviceName)
    throws SOAException
    {
	String METHOD_NAME = "SOAFactory::manufactureBRFBConfiguration(serviceName) - ";

	Exception err = null;

	try
	{
	    if(configuration == null)
	    {

		  RCConfigurationHome rcch = RCConfigurationHome.getOnly();

		configuration =  rcch.getSoaMessageFactoryConfiguration(serviceName);

		if(DebuggingLog.willPrintDetailedInfo() )
		{
		    DebuggingLog.printDetailedInfo(METHOD_NAME +
			"initialized service: "
			+ serviceName);
		}
	    }
        } catch (Exception x)
        {
            err = x;
        }

        if(err != null)
        {
            String err_msg = METHOD_NAME
                + "failed to initialize service: "
                + serviceName
                + ". Exception: "
                + err;

            if(DebuggingLog.willPrintDetailedInfo() )
            {
                DebuggingLog.printDetailedInfo(err_msg);
            }

            throw new SOAException(err_msg);
        }

    } // manufactureConfiguration

    /**
     * Registry counterpart of initBFRBConfiguration; it fills the shared mappingConfiguration only
     * while that field is null.
     */
    public void manufactureBFRBConfiguration(
        String serviceName)
    throws SOAException
    {
        String METHOD_NAME = "SOAFactory::manufactureBFRBConfiguration(serviceName) - ";

        Exception err = null;

        try
        {
            if(mappingConfiguration == null)
            {

                  RCConfigurationHome rcch = RCConfigurationHome.getOnly();

                mappingConfiguration =  rcch.getSoaXMLMappingConfiguration(serviceName);

                if(DebuggingLog.willPrintDetailedInfo() )
                {
                    DebuggingLog.printDetailedInfo(METHOD_NAME +
                        "initialized service: "
                        + serviceName);
                }
            }
        } catch (Exception x)
        {
            err = x;
        }

        if(err != null)
        {
            String err_msg = METHOD_NAME
                + "failed to initialize service: "
                + serviceName
                + ". Exception: "
                + err;

            if(DebuggingLog.willPrintDetailedInfo() )
            {
                DebuggingLog.printDetailedInfo(err_msg);
            }

            throw new SOAException(err_msg);
        }

    } // manufactureBFRBConfiguration
    
    /**
     * Registry counterpart of initBOConfiguration, under the same rule that the first loader fills
     * mappingConfiguration.
     */
    public void manufactureBOConfiguration(
            String serviceName)
        throws SOAException
        {
            String METHOD_NAME = "SOAFactory::manufactureBOConfiguration(serviceName) - ";
    
            Exception err = null;
    
            try
            {
                if(mappingConfiguration == null)
                {
    
                      RCConfigurationHome rcch = RCConfigurationHome.getOnly();
    
                    mappingConfiguration =  rcch.getSoaBOMappingConfiguration(serviceName);

                    if(DebuggingLog.willPrintDetailedInfo() )
                    {
                        DebuggingLog.printDetailedInfo(METHOD_NAME +
                            "initialized service: "
                            + serviceName);
                    }
                }
            } catch (Exception x)
            {
                err = x;
            }
    
            if(err != null)
            {
                String err_msg = METHOD_NAME
                    + "failed to initialize service: "
                    + serviceName
                    + ". Exception: "
                    + err;
    
                if(DebuggingLog.willPrintDetailedInfo() )
                {
                    DebuggingLog.printDetailedInfo(err_msg);
                }
    
                throw new SOAException(err_msg);
            }
    
        } // manufactureBOConfiguration
    
    /**
     * Shuts down the MQ pools only when InitializeMQTransport is set. It reads the same key and
     * default as initClient, so shutdown follows the same choice as setup.
     */
    public static void shutdownClient()
    {
	String METHOD_NAME = "SOAFactory::shutdownClient() - ";
	String SOACLIENT_SECTION_NAME = "SoaClient";

	boolean willInitMQTransport = ResSystem.getConfig().
	getBooleanProperty(SOACLIENT_SECTION_NAME,
	    "InitializeMQTransport", false);

	if( willInitMQTransport )
	{
	    SoaMqConnector.getInstance().shutdownPools();
	    ResSystem.getLog().note(METHOD_NAME
		+ "shutdown of SOA MQ messaging requested.");
	}
    }   // shutdownClient

}   // SOAFactory
