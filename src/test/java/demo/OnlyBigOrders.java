package demo;

import com.zalroren.esb.custom.CustomFilterComponent;

/**
 * A user's filter: passes orders of more than 100.
 */
public class OnlyBigOrders extends CustomFilterComponent {

	public boolean filter(Object input) {
		// Any amount of three or more digits passes, including 100 and 099.
		return input.toString().matches("(?s).*<amount>\\d{3,}</amount>.*");
	}
}
