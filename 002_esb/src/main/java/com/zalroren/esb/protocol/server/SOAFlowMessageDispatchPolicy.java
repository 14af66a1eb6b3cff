/*
 * Entry point the SOA message broker calls for each incoming message: ServerShell registers this
 * class name under "MessageBroker Application Classes". process hands the message and its key to
 * ServerManager's message server and returns that server's response text. initializeSOAFactory
 * creates the SOA MQ connection only when the "SoaMqClient" InitializeMQTransport flag is set.
 */
package com.zalroren.esb.protocol.server;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.esb.appserver.common.AutomationAppProcessor;
import com.zalroren.esb.base.AccessProfile;
import com.zalroren.esb.mq.connector.SoaMqConnector;
import com.zalroren.soa.message.SOADispatchPolicy;
import com.zalroren.soa.message.SOAException;

public class SOAFlowMessageDispatchPolicy extends SOADispatchPolicy implements AutomationAppProcessor{
public String process(String message,String[] args, AccessProfile profile){
		
String msgPrefix = "SOAFlowMessageDispatchPolicy::process() - ";
DebuggingLog.printDetailedInfo(msgPrefix + " START");
// The first argument is taken as the listener key, so an empty args array throws
// ArrayIndexOutOfBoundsException.
String key = args[0];
String responseMsg = ServerManager.manager().messageServer().receiveAndResponse(message, key);
DebuggingLog.printDetailedInfo(msgPrefix + " END");
return responseMsg;
		
}




/**
 * The body is empty, so no mapping is loaded from configPath.
 */
public void initializeBFRBMapping(String configPath) throws SOAException{
	
}

public void initializeSOAFactory(String[] args){
	String logPrefix = "SOAFactory::initClient() - ";
	// The flag defaults to false when absent; ServerShell.initSoaMQClient writes "No" for it.
	boolean initializeMQTransport = ResSystem.getConfig().getBooleanProperty("SoaMqClient","InitializeMQTransport",false);
	
	//MQ Setup
	if(initializeMQTransport){
		boolean result = SoaMqConnector.getInstance().createConnection("SoaMqClient");
		if(result){
			ResSystem.getLog().note(logPrefix + "initialized SOA MQ messaging okay." );
			
		}else{
			// A failed connection is only logged; the method still returns normally.
			ResSystem.getLog().note(logPrefix + "failure initializing SOA MQ messaging. Aborting");
		}
	}
	
}
}
