package com.zalroren.esb.protocol.soap.deploy.ws;

import java.util.Properties;

import com.zalroren.esb.engine.globalconfiguration.configurations.WSSecurityConnector;
import com.zalroren.esb.env.Environment;
import com.zalroren.esb.env.ExtProperty;

/**
 * What a WS-Security connector asks of a message, as WSS4J actions and keystores (asymmetric:
 * the keystores under KEY_STORE_PATH): an outgoing message is signed (RSA-SHA256, which the
 * JDK's XML signature validation accepts) with the signature alias's key when the connector
 * signs, and encrypted for the recipient alias; an incoming one is decrypted with the signature
 * keystore's key and, when the connector verifies signatures, checked against the recipient's
 * keystore.
 */
public class WSSConfiguration {

    private static final String CALLBACK = "<passwordCallbackClass>" + KeyPasswordCallback.class.getName()
            + "</passwordCallbackClass>";

    private final WSSecurityConnector connector;

    public WSSConfiguration(WSSecurityConnector connector) {
        this.connector = connector;
        KeyPasswordCallback.register(connector.getSignatureConfig().getAlias(),
                connector.getSignatureConfig().getAliasPassword());
    }

    /**
     * The WSS4J action of outgoing messages, as Rampart reads it from an OutflowSecurity
     * parameter; the keystores by their properties file ("PropFile") or by the id of their
     * Properties in the message context ("PropRefId").
     */
    public String outflow(String ownKeys, String othersKeys, String by) {
        return "<action><items>" + (connector.needSignature() ? "Signature " : "") + "Encrypt</items><user>"
                + connector.getSignatureConfig().getAlias() + "</user>" + CALLBACK
                + "<signatureAlgorithm>http://www.w3.org/2001/04/xmldsig-more#rsa-sha256</signatureAlgorithm>"
                + "<signatureDigestAlgorithm>http://www.w3.org/2001/04/xmlenc#sha256</signatureDigestAlgorithm>"
                + "<signature" + by + ">" + ownKeys + "</signature" + by + "><encryption" + by + ">" + othersKeys
                + "</encryption" + by + "><encryptionUser>" + connector.getEncryptionConfig().getAssymetricConfig().getAlias()
                + "</encryptionUser></action>";
    }

    /**
     * The WSS4J action of incoming messages, as Rampart reads it from an InflowSecurity parameter.
     */
    public String inflow(String ownKeys, String othersKeys, String by) {
        return "<action><items>" + (connector.needVerifySignature() ? "Signature " : "") + "Encrypt</items>" + CALLBACK
                + "<signature" + by + ">" + othersKeys + "</signature" + by + "><decryption" + by + ">" + ownKeys
                + "</decryption" + by + "></action>";
    }

    /** The keystore of the key that signs, and decrypts. */
    public Properties ownKeys() {
        return merlin(connector.getSignatureConfig().getSignatureKeyStore(),
                connector.getSignatureConfig().getSignatureKeyStorePassword());
    }

    /** The keystore of the certificates that encrypt and verify. */
    public Properties othersKeys() {
        return merlin(connector.getEncryptionConfig().getAssymetricConfig().getKeystore(),
                connector.getEncryptionConfig().getAssymetricConfig().getKeystorePassword());
    }

    private static Properties merlin(String keystore, String password) {
        Properties properties = new Properties();
        properties.setProperty("org.apache.ws.security.crypto.provider", "org.apache.ws.security.components.crypto.Merlin");
        properties.setProperty("org.apache.ws.security.crypto.merlin.keystore.type", "JKS");
        properties.setProperty("org.apache.ws.security.crypto.merlin.keystore.password", password);
        properties.setProperty("org.apache.ws.security.crypto.merlin.file",
                Environment.properties().getProperty(ExtProperty.KEY_STORE_PATH) + keystore);
        return properties;
    }
}
