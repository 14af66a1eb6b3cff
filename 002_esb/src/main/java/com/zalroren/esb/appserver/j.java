package com.zalroren.esb.appserver;

/**
 * The service node of a single flow run, on the section ServerShell writes.
 */
public class j extends c
{
    public j(String suffix, String nodeKey)
    {
        super();
        d(suffix);
        a(nodeKey);
        b(nodeKey + "_Listener");
        c("MessageBroker Application Classes");
    }
}
