package com.zalroren.esb.custom;

/**
 * Java bean component can be operating with any type!
 * 
 * The base bean not care any other things ,.
 */
public abstract class CustomJavaComponent extends CustomComponent
{

	/**
	 * Do nothing in CustomJavaComponent!
	 * 
	 * @param addition
	 * @return
	 */
	@Override
	public final Object initialize(Object... addition)
	{
		return null;
	}

	/**
	 * initialize and finishProcess are final no-ops, so all work for this component must happen in
	 * handlePayload.
	 */
	public final Object invokeBusinessLogic(Object intput) throws Exception
	{
		return handlePayload(intput);
	}

	public final Object finishProcess() {
		return null;
	}

	/**
	 *
	 * @param input
	 * @return
	 */
	public abstract Object handlePayload(Object input) throws Exception;
}
