package com.zalroren.esb.appserver.common;

import com.zalroren.esb.base.AccessProfile;

/**
 * The processor of a service node: it answers each message the node receives.
 */
public interface AutomationAppProcessor
{
    /**
     * @param args the fields of the node's Key1, the node's key first
     * @return the answer, or null when there is none
     */
    public String process(String message, String[] args, AccessProfile profile);
}
