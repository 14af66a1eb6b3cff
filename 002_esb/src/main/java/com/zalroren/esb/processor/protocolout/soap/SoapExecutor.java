/*
 * Sends a message context's payload as a SOAP envelope to an endpoint and returns the reply, or
 * null for a one-way call. The constructors choose the client factory: a plain one, or one built
 * with a WS-Security connector looked up by name in the engine's global configurations.
 * setHttpsConfig and setTimeout are read during each send, so they take effect only when called
 * before it. sendMessage(endpoint, context) parses the payload and, when an HTTPS connector is
 * set, wraps the send in JVM-wide SSL properties. It then picks the overload with or without a
 * timeout, and both ask the factory for a client and either post-and-receive or post only.
 */
package com.zalroren.esb.processor.protocolout.soap;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.common.xml.SOAPUtils;
import com.zalroren.esb.engine.EsbEngine;
import com.zalroren.esb.engine.globalconfiguration.configurations.ConfigurationType;
import com.zalroren.esb.engine.globalconfiguration.configurations.HttpsConnector;
import com.zalroren.esb.engine.globalconfiguration.configurations.WSSecurityConnector;
import com.zalroren.esb.env.Environment;
import com.zalroren.esb.env.ExtProperty;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.runtime.InvokeSoapBussinessFlowException;
import com.zalroren.esb.message.MessageContext;

import org.apache.axiom.soap.SOAPEnvelope;

public class SoapExecutor {
    /**
     * Zero means no timeout was set, and sendWithConfiguredTimeout then uses the overload that
     * builds the client without a timeout argument.
     */
    private long                    _timeout            = 0l;
    private MailManFactory          _factory;
    private String                  _wsdlLocation;
    /**
     * Null unless setHttpsConfig was called; while it is null, sendMessage skips the SSL system
     * properties and the class-wide lock entirely.
     */
    private HttpsConnector          _httpsConfig;


    /**
     * 构造函数
     * @param wsdlLocation
     */
    public SoapExecutor(String wsdlLocation) {
        _factory = new MailManFactory();
        _wsdlLocation = wsdlLocation;
    }

    public SoapExecutor(String wsdlLocation, String wssConnector) {
        _wsdlLocation = wsdlLocation;

        // The connector name is resolved once, here at construction; a configuration of another
        // type registered under this name fails the cast with ClassCastException.
        WSSecurityConnector connector = (WSSecurityConnector) EsbEngine.engineInstance().getGlobalConfigurations()
            .refConnector(wssConnector, ConfigurationType.WS_Security);
        _factory = new MailManFactory(connector);
    }

    public void setHttpsConfig(String httpsRef) {
        // Resolved by name at once from the global configurations; any connector set here sends
        // every later call through the locked HTTPS path in sendMessage.
        _httpsConfig = (HttpsConnector) EsbEngine.engineInstance().getGlobalConfigurations()
            .refConnector(httpsRef, ConfigurationType.HTTPS);
    }

    public void setTimeout(long timeout) {
        _timeout = timeout;
    }


    /**
     * Soap发送消息
     * @param endpoint
     * @param messageContext
     * @return
     * @throws ResFlowException 
     */
    public final Object sendMessage(String endpoint, MessageContext messageContext) throws ResFlowException {
        SOAPEnvelope envelope = null;
        try {
            // Parse failures are wrapped as InvokeSoapBussinessFlowException with the endpoint in
            // the message, the same type that send failures get.
            envelope = SOAPUtils.translateSOAPEnvelope(messageContext.getPayload());
        } catch (Exception e) {
            throw new InvokeSoapBussinessFlowException("Invoke soap " + endpoint + " failed.", e);
        }

        // The translator can return null instead of throwing, and that case gets its own message.
        if (envelope == null) {
            throw new InvokeSoapBussinessFlowException("Soap Message is not well-formed.");
        }

        // HTTPS settings are JVM-wide system properties, so every client with an HTTPS connector
        // sets them under one lock and clears them after the send, even when it throws.
        if (_httpsConfig == null) {
            return sendWithConfiguredTimeout(endpoint, envelope);
        }
        synchronized (HttpsConnector.class) {
            enableHttps();
            try {
                return sendWithConfiguredTimeout(endpoint, envelope);
            } finally {
                disableHttps();
            }
        }
    }

    private Object sendWithConfiguredTimeout(String endpoint, SOAPEnvelope envelope) throws ResFlowException {
        // Example: with _timeout left at 0 the two-argument overload runs; after setTimeout(30000)
        // the three-argument overload passes 30000 to factoryClient.
        if (_timeout == 0l) {
            return sendMessage(endpoint, envelope);
        } else {
            return sendMessage(endpoint, envelope, _timeout);
        }
    }

    public final Object sendMessage(String endpoint, SOAPEnvelope envelope) throws ResFlowException {

        // 真正开始发起请求
        try {
            MailMan client = _factory.factoryClient(endpoint);
            // prepareInvoke gets the client, envelope and WSDL location, and its boolean decides
            // between a blocking exchange and a one-way post that returns null.
            boolean hasResponse = _factory.prepareInvoke(client, envelope, _wsdlLocation);

            Object response = null;
            if (hasResponse) {
                response = client.postAndReceive(envelope);
            } else {
                client.postMail(envelope);
            }

            return response;
        } catch (ResFlowException ex) {
            throw ex;
        } catch (Exception e) {
            throw new InvokeSoapBussinessFlowException("Invoke soap " + endpoint + " failed.", e);
        }
    }

    public final Object sendMessage(String endpoint, SOAPEnvelope envelope, long timeout) throws ResFlowException {

        // 真正开始发起请求
        try {
            // Same exchange as the two-argument overload, except that the client is built with the
            // given timeout.
            MailMan client = _factory.factoryClient(endpoint, timeout);
            boolean hasResponse = _factory.prepareInvoke(client, envelope, _wsdlLocation);

            Object response = null;
            if (hasResponse) {
                response = client.postAndReceive(envelope);
            } else {
                client.postMail(envelope);
            }

            return response;

        } catch (ResFlowException ex) {
            throw ex;

        } catch (Exception e) {
            throw new InvokeSoapBussinessFlowException("Invoke soap " + endpoint + " failed.", e);

        }
    }

    // enable/disable https

    private void enableHttps() {
        if (_httpsConfig == null) {
            return;
        }

        // Keystore and truststore names from the connector are joined to this base path by plain
        // concatenation, so the base needs its own trailing separator; for example, "/opt/keys/"
        // and "client.jks" give "/opt/keys/client.jks".
        String keystorePath = Environment.properties().getProperty(ExtProperty.KEY_STORE_PATH);

        // set key store
        if (!ESBUtils.isEmpty(_httpsConfig.getKeystore())) {
            // Each property is set only when its connector value is non-empty, so an empty value
            // leaves the current value of that property in place.
            System.setProperty("javax.net.ssl.keyStore", keystorePath + _httpsConfig.getKeystore());
        }

        if (!ESBUtils.isEmpty(_httpsConfig.getKeystorePassword())) {
            System.setProperty("javax.net.ssl.keyStorePassword", _httpsConfig.getKeystorePassword());
        }

        // set trust store
        if (!ESBUtils.isEmpty(_httpsConfig.getTruststore())) {
            System.setProperty("javax.net.ssl.trustStore", keystorePath + _httpsConfig.getTruststore());
        }

        if (!ESBUtils.isEmpty(_httpsConfig.getTruststroePassword())) {
            System.setProperty("javax.net.ssl.trustStorePassword", _httpsConfig.getTruststroePassword());
        }

    }

    private void disableHttps() {
        if (_httpsConfig == null) {
            return;
        }

        // All four properties are cleared whichever of them enableHttps set, so values set
        // elsewhere in the JVM are removed too.
        System.clearProperty("javax.net.ssl.keyStore");
        System.clearProperty("javax.net.ssl.keyStorePassword");
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }
}
