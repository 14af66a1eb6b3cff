/*
 * Merges results by joining their payloads in the vector's order, with plus signs between them.
 */
package demo;

import java.util.Vector;

import com.zalroren.esb.custom.MergeInterface;
import com.zalroren.esb.message.MessageContext;

/**
 * A user's merge: joins the payloads with "+".
 */
public class JoinWithPlus implements MergeInterface {

	public Object mergeMessage(Vector<MessageContext> results) {
		StringBuilder joined = new StringBuilder();
		for (MessageContext result : results) {
			// The separator goes before every part but the first. An empty first payload leaves
			// the next one without a separator.
			joined.append(joined.length() == 0 ? "" : "+").append(result.getPayload());
		}
		return joined.toString();
	}
}
