package com.zalroren.esb.appserver;

/**
 * The service node of a single flow run, on the section ServerShell writes.
 */
public class ShellServiceNode extends ServiceNode
{
    public ShellServiceNode(String suffix, String nodeKey)
    {
        super();
        setClassSuffix(suffix);
        setNode(nodeKey);
        // The listener is named after the node key: node X gets X_Listener.
        setListenerName(nodeKey + "_Listener");
        setClassesSection("MessageBroker Application Classes");
    }
}
