/*
 * Defines the checked exception the SOA message classes throw, carrying a numeric code next to the
 * message text and an optional customer code. The code is 100 unless a constructor or setter
 * changes it. Each static factory fixes one code per error category. fromBadStatusSoaMessage turns
 * a reply that reported errors into an exception that quotes its first status message.
 * getStringCode renders the code with an SOA- prefix, so 112 becomes SOA-112, which SOAFactory
 * uses when building error responses.
 */
package com.zalroren.soa.message;

import com.zalroren.soa.message.castormodels.base.StatusMessage;

/**
 * SOAException, a checked wrapper around Java's Exception used to indicate
 * when a SOAMessage action doesn't go well.
 *
 */
public class SOAException extends Exception implements SOAMessageLibraryConstants
{
    private static final long serialVersionUID = -6185908788491402158L;
    /**
     * Defaults to 100, the same value forMiscError and the one-argument constructor give, so a
     * no-argument exception reports SOA-100.
     */
    private int code = 100;
    private String custCode;

    public SOAException() { super(); }

    public SOAException(String msg)
    {
	this(msg, 100);
    }

    public SOAException(String msg, int code)
    {
	super(msg);
	this.code = code;
    }

    public static SOAException forMarshalError(String msg)
    {
	return new SOAException(msg, 101);
    }

    public static SOAException forBadPayloadError(String msg)
    {
	return new SOAException(msg, 102);
    }

    public static SOAException forApplicationError(String msg)
    {
	return new SOAException(msg, 113);
    }

    public static SOAException forInitializationError(String msg)
    {
	return new SOAException(msg, 110);
    }

    public static SOAException forConfigurationError(String msg)
    {
	return new SOAException(msg, 111);
    }

    public static SOAException forDataError(String msg)
    {
	return new SOAException(msg, 114);
    }

    public static SOAException forMiscError(String msg)
    {
	return new SOAException(msg, 100);
    }

    public static SOAException forTimeoutError(String msg)
    {
	return new SOAException(msg, 116);
    }

    public static SOAException forValidationError(String msg)
    {
	return new SOAException(msg, 112);
    }

    /**
     * Both branches return code 100, because the first uses the one-argument constructor; only the
     * text differs. A null message throws NullPointerException on the first call.
     */
    public static SOAException fromBadStatusSoaMessage(SOAMessage message)
    {
	if(message.hasSoaErrors())
	{
	    // pick off the first status message for the code and text
	    StatusMessage  sme = message.getFirstStatusMessage();

	    return new SOAException(
		new StringBuffer("encountered a bad status SoaMessage with "
		    + "SOAError Code: ").
		    append(sme.getStatusMessageCode() ).
		    append(", ErrorText: ").
		    append(sme.getStatusMessageText() ).
		    append(".").toString() );
	}

	return forMiscError("encountered a bad status SoaMessage, but no "
	    + "SOAError present.");
    }

    public int getCode()
    {
	return code;
    }
    public String getCustCode()
    {
	return custCode;
    }

    /** return String representation of the code, SOA- prefix attached **/
    public String getStringCode()
    {
	return new StringBuffer("SOA-").append(String.valueOf(code)).toString();
    }
    public void setCode(int i)
    {
	code = i;
    }
    public void setCustCode(String str)
    {
	custCode = str;
    }
        
}   // SOAException
