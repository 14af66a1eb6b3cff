/*
 * Carries one WSDL operation's name, SOAP action and response flag; the action stays null until a
 * binding sets it, and the flag defaults to false.
 */
package com.zalroren.esb.ws;

public class OperationInfo 
{
	private String _name;
	private String _action;
	private boolean _hasResponse;

	public OperationInfo(String operName)
	{
		_name = operName;
	}
	public void setHasResponse(boolean hasResponse)
	{
		_hasResponse = hasResponse;
	}
	public void setSoapAction(String action)
	{
		_action = action;
	}
	public boolean hasResponse()
	{
		return _hasResponse;
	}
	public String getAction()
	{
		return _action;
	}
}
