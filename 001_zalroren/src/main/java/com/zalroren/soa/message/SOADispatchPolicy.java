package com.zalroren.soa.message;

import com.zalroren.esb.base.AccessProfile;

/**
 * The base of the processors that dispatch the SOA messages a service node receives. The node
 * initializes it with the fields of its Key1: the SOA factory with all of them, the BFRB mapping
 * with the path of the seventh.
 */
public abstract class SOADispatchPolicy
{
    public abstract String process(String message, String[] args, AccessProfile profile);

    /**
     * This is called only when Key1 has at least seven fields, after initializeSOAFactory.
     */
    public abstract void initializeBFRBMapping(String configPath) throws SOAException;

    /**
     * This receives all the fields of Key1, with the node key first.
     */
    public abstract void initializeSOAFactory(String[] args);
}
