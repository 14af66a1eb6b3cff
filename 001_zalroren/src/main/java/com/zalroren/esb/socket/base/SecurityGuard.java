/*
 * Extends SecurityManager with abstract access checks keyed by a client name, and optionally by an
 * operation name.
 */
package com.zalroren.esb.socket.base;

public abstract class SecurityGuard extends SecurityManager {

// ***** Constructor Section ****************************************************

    protected SecurityGuard() { super(); }

// ***** Public Methods *********************************************************

    public abstract void checkAccess(String aClientName);

    public abstract void checkAccess(String aClientName, String anOperationName);

}
