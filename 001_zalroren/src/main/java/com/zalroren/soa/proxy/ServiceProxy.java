/*
 * Acts as a single shared entry point that sets up the client side of a service messaging layer
 * and sends messages through it. The initialize method loads the base configuration from a path
 * and may replace it with a proxy configuration fetched from a configuration manager. It then sets
 * up the message log, the date policy and the client factory. The send and sendReceive methods
 * each wrap a message model in a command and run it through a new command processor built with the
 * requester id.
 */
package com.zalroren.soa.proxy;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.cm.api.CMConfigurationHome;
import com.zalroren.soa.message.SOAException;
import com.zalroren.soa.message.SOAFactory;
import com.zalroren.soa.message.castormodels.common.CastorModelInterface;
import com.zalroren.soa.message.command.SOACommandProcessor;
import com.zalroren.soa.message.command.SOASendMessageCommand;
import com.zalroren.soa.message.command.SOASendReceiveMessageCommand;

import java.io.FileNotFoundException;

public class ServiceProxy {

    /**
     * Created eagerly when the class loads, and the private constructor leaves getInstance as the
     * only way to reach it.
     */
    private static ServiceProxy instance = new ServiceProxy();
    private static final String businessDomainSection = "Business Domain";

    private ServiceProxy() {
    }

    public static ServiceProxy getInstance() {
        return instance;
    }

    public void initialize(String resConfigPath) throws
            FileNotFoundException,
            SOAException,
            Exception {

        // The base configuration must load first, because the configuration manager flag and the
        // names below are read from it.
        ResSystem.initializeConfigurationFrom(resConfigPath);

        //if the configuration manager is enabled, retrieve proxy cfg by business and service name
        if (ResSystem.getConfig().getBooleanProperty(businessDomainSection, "UseConfigurationManager", true)) {
            String businessEntityName = ResSystem.getConfig().getProperty(businessDomainSection, "BusinessEntityName");
            String serviceName = ResSystem.getConfig().getProperty(businessDomainSection, "ServiceName");

            // Both names are required because together they form the lookup key.
            if (StringFunctions.isNullOrEmpty(businessEntityName)
                    || StringFunctions.isNullOrEmpty(serviceName)) {
                throw new Exception("Business or Service name missed, access configuration manager failed.");
            }

            try {
                // For an entity named "Sales" and a service named "Orders", the key is
                // "Sales/Orders". The configuration is then reloaded from the same path together
                // with the proxy configuration that comes back for that key.
                ResSystem.initializeConfigurationFrom(resConfigPath,
                        CMConfigurationHome.getOnly().getProxyConfiguration(new StringBuffer(String.valueOf(businessEntityName)).append("/").append(serviceName).toString()));
            } catch (Exception e) {
                // Any failure during the lookup or the reload is rethrown with a fixed message,
                // and the original exception is not attached to it.
                throw new Exception("Failed on initialize configuration from Configuration Manager.");
            }
        }

        ResSystem.initializeMessageLog();

        ResSystem.initializeDatePolicy();

        // The client starts last, so it sees the final configuration.
        SOAFactory.initClient();
    }

    public void shutdown() {
        // Pairs with SOAFactory.initClient, which is called in initialize.
        SOAFactory.shutdownClient();
    }

    public void send(String requesterId,
            String logicalClientId,
            CastorModelInterface outputCastorModel) throws SOAException {

        // This trace runs only in development mode.
        if (ResSystem.isDevelopment()) {
            DebuggingLog.printError("ServiceProxy - start to send a request message.");
        }

        // The value returned by execute is not used here, so nothing comes back to the caller.
        SOASendMessageCommand command = new SOASendMessageCommand(logicalClientId, outputCastorModel);
        (new SOACommandProcessor(requesterId)).execute(command);

        if (ResSystem.isDevelopment()) {
            DebuggingLog.printError("ServiceProxy - end of sendind a request message.");
        }
    }

    public Object sendReceive(String requesterId,
            String logicalClientId,
            CastorModelInterface outputCastorModel,
            Class responseCastorClass) throws SOAException {

        if (ResSystem.isDevelopment()) {
            DebuggingLog.printError("ServiceProxy - start to send a request message.");
        }

        SOASendReceiveMessageCommand command = new SOASendReceiveMessageCommand(logicalClientId, outputCastorModel, responseCastorClass);
        // The command is reassigned to what execute returns, so the response is read from that
        // returned object rather than from the one built above.
        command = (SOASendReceiveMessageCommand) (new SOACommandProcessor(requesterId)).execute(command);

        if (ResSystem.isDevelopment()) {
            DebuggingLog.printError("ServiceProxy - received a response message.");
        }

        return command.getCastorModelResponse();
    }
}
