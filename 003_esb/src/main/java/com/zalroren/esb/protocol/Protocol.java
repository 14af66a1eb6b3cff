package com.zalroren.esb.protocol;

/**
 * to marked apps key protocol {@code ProtocolKey}, which maybe the key to lookup{@code MessageContext}upon
 * {@code MessageReceiver}<br>
 * 
 * The {@code Protocol} companys with
 * {@link com.zalroren.esb.protocol.common.AwesomeDispatcher},
 * {@link com.zalroren.esb.protocol.common.AwesomeMessageReceiver},impl!!!
 */
public interface Protocol
{
	/**
	 * whether or not the protocol suppot flow statistics func.
	 * 
	 * @return true if support else false
	 */
	public boolean supportStatistics();

	/**
	 * return the custom protocol tags
	 * 
	 * @return keytags
	 */
	public String[] getProtocolKeys();
}
