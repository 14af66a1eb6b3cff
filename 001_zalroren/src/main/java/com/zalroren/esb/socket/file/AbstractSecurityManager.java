package com.zalroren.esb.socket.file;

/**
 * Base class for security managers that log security messages.
 */
public abstract class AbstractSecurityManager extends SecurityManager
{
   /**
    * Constructor for subclasses.
    */
   protected AbstractSecurityManager()
   {
      // Subclasses decide where security messages are written.
      super();
   }

   /**
    * Logs a security message.
    *
    * @param message
    *           The message
    */
   public abstract void logMessage(String message);

   /**
    * Logs a security message together with its trace detail.
    *
    * @param tracedetail
    *           The detail of the trace associated with the exception
    * @param message
    *           The description of the exception
    */
   public abstract void logDetail(String tracedetail, String message);

}
