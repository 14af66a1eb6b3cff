package demo;

import com.zalroren.esb.custom.CustomJavaComponent;

/**
 * A user's component: sets the Boolean property "rush" for an order marked rush.
 */
public class FlagRush extends CustomJavaComponent {

	public Object handlePayload(Object input) {
		// The property is set on every order, and is false when the payload has no <rush/>.
		setMessageProperty("rush", Boolean.valueOf(input.toString().contains("<rush/>")));
		return input;
	}
}
