/*
 * Static-only exception hooks behind a private constructor; handleUserException hands the given
 * exception back unchanged.
 */
package com.zalroren.esb.exceptions;

public class ExceptionService {

    private ExceptionService() { }
    
    
    public static ResFlowException handleSystemException(Object source, Exception e) {
        return null;
    }
    
    public static Exception handleUserException(Object source, Exception e) {
        return e;
    }

}
