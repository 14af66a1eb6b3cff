package demo;

import com.zalroren.esb.custom.CustomJavaComponent;

/**
 * A user's component that takes a known time: sleeps 400 ms and passes the payload on.
 */
public class SleepingComponent extends CustomJavaComponent {

	public static final long SLEEP_MS = 400;

	public Object handlePayload(Object input) {
		try {
			Thread.sleep(SLEEP_MS);
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller. The payload still passes on, possibly
			// before 400 ms.
			Thread.currentThread().interrupt();
		}
		return input;
	}
}
