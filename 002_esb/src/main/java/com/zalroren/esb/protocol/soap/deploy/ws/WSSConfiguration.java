package com.zalroren.esb.protocol.soap.deploy.ws;

import java.util.Properties;

import com.zalroren.esb.engine.globalconfiguration.configurations.AsymmetricEncryptionConfig;
import com.zalroren.esb.engine.globalconfiguration.configurations.SignatureConfig;
import com.zalroren.esb.engine.globalconfiguration.configurations.SymmetricEncryptionConfig;
import com.zalroren.esb.engine.globalconfiguration.configurations.WSSecurityConnector;
import com.zalroren.esb.env.Environment;
import com.zalroren.esb.env.ExtProperty;

/**
 * What a WS-Security connector asks of a message, as WSS4J actions and keystores (the keystores
 * under KEY_STORE_PATH): an outgoing message is signed (RSA-SHA256, which the JDK's XML signature
 * validation accepts) with the signature alias's key when the connector signs, and encrypted for
 * the recipient alias, or with a symmetric encryption by the secret key that its identification
 * names in the message; an incoming one is decrypted with the signature keystore's key, or with a
 * symmetric decryption by the secret key of the name it holds, and, when the connector verifies
 * signatures, checked against the recipient's keystore (the signature's public keystore when the
 * encryption is symmetric). Passwords and keys come from KeyPasswordCallback.
 */
public class WSSConfiguration {

    /**
     * One handler gives both the passwords and the embedded secret keys.
     */
    private static final String CALLBACK = "<passwordCallbackClass>" + KeyPasswordCallback.class.getName()
            + "</passwordCallbackClass>";

    private final WSSecurityConnector connector;

    public WSSConfiguration(WSSecurityConnector connector) {
        this.connector = connector;
    }

    /**
     * The WSS4J action of outgoing messages, as Rampart reads it from an OutflowSecurity
     * parameter; the keystores by their properties file ("PropFile") or by the id of their
     * Properties in the message context ("PropRefId").
     */
    public String outflow(String ownKeys, String othersKeys, String by) {
        // Encrypt is always done. Signature is added only when the connector signs, and it comes
        // first, so signing happens before encryption. Example: signing with asymmetric encryption
        // gives "Signature Encrypt".
        return "<action><items>" + (connector.needSignature() ? "Signature " : "") + "Encrypt</items><user>"
                + connector.getSignatureConfig().getAlias() + "</user>" + CALLBACK
                + "<signatureAlgorithm>http://www.w3.org/2001/04/xmldsig-more#rsa-sha256</signatureAlgorithm>"
                + "<signatureDigestAlgorithm>http://www.w3.org/2001/04/xmlenc#sha256</signatureDigestAlgorithm>"
                + "<signature" + by + ">" + ownKeys + "</signature" + by + ">"
                + (connector.isEncryptionSymmetric() ? symmetricEncryption() : "<encryption" + by + ">" + othersKeys
                        + "</encryption" + by + "><encryptionUser>"
                        + connector.getEncryptionConfig().getAssymetricConfig().getAlias() + "</encryptionUser>")
                + "</action>";
    }

    /**
     * Encryption with the secret key of the identification, which the message names (a
     * ds:KeyName), by the configured algorithm.
     */
    private String symmetricEncryption() {
        SymmetricEncryptionConfig key = connector.getEncryptionConfig().getSymmetricConfig();
        // The key is named in the message by its identification, and the same identification is
        // the encryption user. KeyPasswordCallback supplies the key bytes.
        return "<encryptionKeyIdentifier>EmbeddedKeyName</encryptionKeyIdentifier><embeddedKeyName>"
                + key.getIdentification() + "</embeddedKeyName><encryptionUser>" + key.getIdentification()
                + "</encryptionUser><embeddedKeyCallbackClass>" + KeyPasswordCallback.class.getName()
                + "</embeddedKeyCallbackClass><encryptionSymAlgorithm>" + key.getAlgorithm() + "</encryptionSymAlgorithm>";
    }

    /**
     * The WSS4J action of incoming messages, as Rampart reads it from an InflowSecurity parameter.
     */
    public String inflow(String ownKeys, String othersKeys, String by) {
        // Incoming messages must always be encrypted. They must also be signed when the connector
        // verifies signatures.
        return "<action><items>" + (connector.needVerifySignature() ? "Signature " : "") + "Encrypt</items>" + CALLBACK
                + "<signature" + by + ">" + othersKeys + "</signature" + by + ">"
                // a KeyInfo holding only a key name is not BSP compliant
                + (connector.isDecryptionSymmetric() ? "<isBSPCompliant>false</isBSPCompliant>"
                        : "<decryption" + by + ">" + ownKeys + "</decryption" + by + ">")
                + "</action>";
    }

    /** The keystore of the key that signs, and decrypts. */
    public Properties ownKeys() {
        // Signing and decrypting both use the signature keystore.
        return merlin(connector.getSignatureConfig().getSignatureKeyStore(),
                connector.getSignatureConfig().getSignatureKeyStorePassword());
    }

    /**
     * The keystore of the certificates that encrypt and verify; with a symmetric encryption, the
     * signature's public keystore, which verifies.
     */
    public Properties othersKeys() {
        AsymmetricEncryptionConfig asymmetric = connector.getEncryptionConfig().getAssymetricConfig();
        SignatureConfig signature = connector.getSignatureConfig();
        // A null asymmetric config selects the signature's verify keystore. Otherwise the
        // recipient keystore is used.
        return asymmetric == null ? merlin(signature.getVerifySignatureKeystore(), signature.getVerifySignatureKeystorePassword())
                : merlin(asymmetric.getKeystore(), asymmetric.getKeystorePassword());
    }

    /**
     * Empty when the connector names no such keystore: no action of it then reads one.
     */
    private static Properties merlin(String keystore, String password) {
        Properties properties = new Properties();
        // Properties of a null keystore are returned empty and never read by an action.
        if (keystore == null) {
            return properties;
        }
        properties.setProperty("org.apache.ws.security.crypto.provider", "org.apache.ws.security.components.crypto.Merlin");
        // Only JKS keystores are read.
        properties.setProperty("org.apache.ws.security.crypto.merlin.keystore.type", "JKS");
        // Properties rejects a null value, so a keystore named without a password throws
        // NullPointerException here.
        properties.setProperty("org.apache.ws.security.crypto.merlin.keystore.password", password);
        // The path is joined with no separator. "/keys/" and "a.jks" give "/keys/a.jks", so
        // KEY_STORE_PATH must end with a separator.
        properties.setProperty("org.apache.ws.security.crypto.merlin.file",
                Environment.properties().getProperty(ExtProperty.KEY_STORE_PATH) + keystore);
        return properties;
    }
}
