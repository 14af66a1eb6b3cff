package demo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.zalroren.esb.custom.CustomJavaComponent;

/**
 * A user's component: counts the number in the payload's element down by one.
 */
public class Countdown extends CustomJavaComponent {

	/**
	 * With no >digits< in the payload, group() throws IllegalStateException. Every copy of the
	 * first match is decremented.
	 */
	public Object handlePayload(Object input) {
		Matcher number = Pattern.compile(">(\\d+)<").matcher(input.toString());
		number.find();
		return input.toString().replace(number.group(), ">" + (Integer.parseInt(number.group(1)) - 1) + "<");
	}
}
