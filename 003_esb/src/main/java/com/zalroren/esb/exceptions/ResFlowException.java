/*
 * Base checked exception for flow errors that keeps its own message field, which getMessage
 * returns in place of the Throwable message.
 */
package com.zalroren.esb.exceptions;

public abstract class ResFlowException extends Exception {
	
    private static final long serialVersionUID = -8283905893654592101L;
    
    String message;
	
	public ResFlowException(){
		  super();
	  }

	   public ResFlowException(String message){
		   // Chains to the no-argument constructor, so only this field holds the text.
		   this();
	      this.message=message;
	   }

	   public ResFlowException(String message,Throwable cause){
	      super(message,cause);
	      this.message=message;
	   }

	   public void setMessage(String messageString) {
	    message=messageString;
	   }

	   @Override
	   public String getMessage(){
	         return message;
	   }
	 

}
