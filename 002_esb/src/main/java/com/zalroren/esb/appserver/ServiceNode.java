package com.zalroren.esb.appserver;

import java.util.concurrent.CountDownLatch;

import com.zalroren.base.core.EventInformation;
import com.zalroren.base.core.EventRegistrant;
import com.zalroren.base.core.ResSystem;
import com.zalroren.esb.mq.connector.SoaMqConnector;
import com.zalroren.esb.socket.connector.SocketConnector;
import com.zalroren.esb.socket.connector.StatsReporter;

/**
 * Runs a service node: starts the listeners its section describes, prepares its processor, tells
 * the broker that its start-up completed or failed, then runs until the application shuts down.
 */
public class ServiceNode implements Runnable, EventRegistrant
{
    private String classSuffix = "";

    private String node;

    private String listenerName;

    private String classesSection;

    /**
     * Released by the "Appl Shutdown" event; run blocks on it until then.
     */
    private final CountDownLatch shutdown = new CountDownLatch(1);

    /**
     * @param suffix the dotted suffix the broker was started with
     */
    protected void setClassSuffix(String suffix)
    {
        classSuffix = suffix;
    }

    protected void setNode(String nodeKey)
    {
        node = nodeKey;
    }

    protected void setListenerName(String name)
    {
        listenerName = name;
    }

    protected void setClassesSection(String section)
    {
        classesSection = section;
    }

    /**
     * @return the node's key
     */
    public String getNode()
    {
        return node;
    }

    public void notify(EventInformation event)
    {
        if ("Appl Shutdown".equals(event.name))
            shutdown.countDown();
    }

    public void run()
    {
        try
        {
            if (!startListeners())
            {
                // Failed listeners end the node before the processor is opened, and start-up is
                // signalled failed.
                ResSystem.getLog().note("E", "MB98", "Service Node(" + node + ") listeners failed to start.");
                ResSystem.signalSystemInitializationFailed();
                return;
            }
            new AppServer().open(node);
        }
        catch (Exception e)
        {
            ResSystem.getLog().reportException(e, "Service Node(" + node + ") startup failure using [" + classesSection + "]" + classSuffix);
            // A listener may have started before the failure, so the connector is shut down before
            // start-up is signalled failed.
            SocketConnector.getInstance().shutdown();
            ResSystem.signalSystemInitializationFailed();
            return;
        }
        // Registered only after a successful start, so a failed node never waits for shutdown.
        ResSystem.getEvents().registerInterest("Appl Shutdown", this);
        // The histogram of the nodes' transactions is reported by one thread.
        if (!StatsReporter.enabled)
            StatsReporter.configure(ResSystem.getConfig());
        // Signalled only once listeners are up and the processor is open.
        ResSystem.signalSystemInitializationCompleted();
        try
        {
            shutdown.await();
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag; shutdown then proceeds as if the event had come.
            Thread.currentThread().interrupt();
        }
        SocketConnector.getInstance().shutdown();
        SoaMqConnector.shutdownPools();
    }

    /**
     * A SOCKET node listens on each port of its BusinessTransactions ("port,priority,..."); an MQ
     * node on its section's qReceiveQName.
     */
    private boolean startListeners()
    {
        String transport = ResSystem.getConfig().getProperty(node, "TransportInUse", "");
        if ("SOCKET".equalsIgnoreCase(transport))
        {
            String[] transactions = ResSystem.getConfig().getProperty(node, "BusinessTransactions", "").split(",");
            // Entries are read in pairs and an odd trailing entry is ignored. Example:
            // "7001,5,7002,3" starts ports 7001 and 7002 with priorities 5 and 3.
            for (int i = 0; i + 1 < transactions.length; i += 2)
            {
                if (!SocketConnector.getInstance().startListener(node, listenerName,
                        Integer.parseInt(transactions[i].trim()), Integer.parseInt(transactions[i + 1].trim())))
                    return false;
            }
            // A list with no full pair, such as an empty property, counts as failure, so a node
            // never runs with no listener.
            return transactions.length > 1;
        }
        if ("MQ".equalsIgnoreCase(transport))
            return SoaMqConnector.getInstance().initHandler(node, new AppServer(), listenerName);
        // Any other transport, or none, fails start-up.
        return false;
    }
}
