package com.zalroren.esb.socket.file;

import com.zalroren.base.exceptions.ApplicationProcessingException;
import com.zalroren.base.exceptions.ErrorStatus;

/**
 * Identifies a problem while processing a socket message.
 */
public class SocketProcessingException extends ApplicationProcessingException
{


   /** UIDs should always be defined. */
   private static final long serialVersionUID = 5089141195885388685L;

   /** Whether the exception related to a retryable exception. */
   private boolean retryable = true;

   /**
    * Constructs the processing exception, using the error status provided.
    *
    * @param status  status
    */
   public SocketProcessingException(ErrorStatus status)
   {
      // retryable keeps its default of true; this constructor does not change it.
      super(status);
   }

   /**
    * Constructor.
    *
    * @param status the status
    * @param canRetry true, if the exception is one of that may be retried
    * for processing
    */
   public SocketProcessingException(ErrorStatus status, boolean canRetry)
   {
      super(status, canRetry);
      retryable = canRetry;

   }

   /**
    * Constructor.
    *
    * @param description            the description
    */
   public SocketProcessingException(String description)
   {
      super(description);
   }

   /**
    * Constructor.
    *
    * @param description a String description
    * @param canRetry true, if the exception is one of that may be retried
    * for processing
    */
   public SocketProcessingException(String description, boolean canRetry)
   {
      super(description, canRetry);
      retryable = canRetry;

   }

   /** Return if this exception is retryable or not. */
   public boolean isRetryable()
   {
      // Reflects this class's field, set from canRetry or by setRetryable.
      return retryable;
   }

   /**
    * Set the retryable.
    * @param retry value
    */
   public void setRetryable(boolean retry)
   {
      retryable = retry;
   }
}
