package com.zalroren.esb.protocol.soap.deploy.ws;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;

import org.apache.ws.security.WSPasswordCallback;

/**
 * Gives WS-Security the password of a private key by its alias, as the WS-Security connectors
 * register them.
 */
public class KeyPasswordCallback implements CallbackHandler {

    private static final Map<String, String> passwords = new ConcurrentHashMap<String, String>();

    public static void register(String alias, String password) {
        if (alias != null && password != null) {
            passwords.put(alias, password);
        }
    }

    public void handle(Callback[] callbacks) {
        for (Callback callback : callbacks) {
            if (callback instanceof WSPasswordCallback) {
                WSPasswordCallback passwordCallback = (WSPasswordCallback) callback;
                passwordCallback.setPassword(passwords.get(passwordCallback.getIdentifier()));
            }
        }
    }
}
