/*
 * A component that returns the payload's text in upper case, using the default locale.
 */
package demo;

import com.zalroren.esb.custom.CustomJavaComponent;

public class UpperCaseComponent extends CustomJavaComponent {

	public Object handlePayload(Object input) {
		return input.toString().toUpperCase();
	}
}
