/*
 * Logs each access decision as one note under code ACL01, through a single shared instance.
 */
package com.zalroren.esb.base;

import com.zalroren.base.core.ResSystem;

/**
 * The trace of access control: one entry in the message log for each authentication.
 */
public class AccessControlTrace
{
    private static final AccessControlTrace instance = new AccessControlTrace();

    public static AccessControlTrace getInstance()
    {
        return instance;
    }

    public void trace(String requestURI, String userName, String requestIP, String accessControlLevel, String authResult)
    {
        // Only authResult "0" counts as allowed, with severity I; any other value, null included,
        // gives W and is quoted, as "refused (3)".
        ResSystem.getLog().note("0".equals(authResult) ? "I" : "W", "ACL01",
            "Access to " + requestURI + " by user '" + userName + "' from " + requestIP
                + " at level " + accessControlLevel + ": " + ("0".equals(authResult) ? "allowed" : "refused (" + authResult + ")"));
    }
}
