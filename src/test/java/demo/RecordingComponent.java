package demo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.zalroren.esb.custom.CustomJavaComponent;

/**
 * Keeps each payload that passes, for a test to look at.
 */
public class RecordingComponent extends CustomJavaComponent {

	/**
	 * The queue is static, so every instance and every test share it. Clear it before checking it.
	 */
	public static final BlockingQueue<String> RECORDED = new LinkedBlockingQueue<String>();

	public Object handlePayload(Object input) {
		RECORDED.add(input.toString());
		return input;
	}
}
