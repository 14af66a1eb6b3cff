package com.zalroren.esb.protocol.soap.deploy.ws;

import java.nio.charset.StandardCharsets;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;

import org.apache.ws.security.WSPasswordCallback;

import com.zalroren.esb.engine.EsbEngine;
import com.zalroren.esb.engine.globalconfiguration.GlobalConfigurationManager;

/**
 * Gives WS-Security what the WS-Security connectors registered in the global configuration: the
 * secret key of a symmetric identification (its text's bytes), or the password of a private key
 * by its alias.
 */
public class KeyPasswordCallback implements CallbackHandler {

    public void handle(Callback[] callbacks) {
        GlobalConfigurationManager store = EsbEngine.engineInstance().getGlobalConfigurations();
        for (Callback callback : callbacks) {
            // Other callback types are passed over silently, not rejected.
            if (callback instanceof WSPasswordCallback) {
                WSPasswordCallback passwordCallback = (WSPasswordCallback) callback;
                // A secret key is the UTF-8 bytes of its text. An unknown identifier leaves the
                // key unset.
                if (passwordCallback.getUsage() == WSPasswordCallback.SECRET_KEY) {
                    String key = store.fetchKey(passwordCallback.getIdentifier());
                    if (key != null) {
                        passwordCallback.setKey(key.getBytes(StandardCharsets.UTF_8));
                    }
                } else {
                    // Every usage other than SECRET_KEY asks for the password of the alias named
                    // by the identifier.
                    passwordCallback.setPassword(store.fetchAliasPassword(passwordCallback.getIdentifier()));
                }
            }
        }
    }
}
