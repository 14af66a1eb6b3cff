/*
 * Converts a whole amount of each unit to seconds using int arithmetic.
 */
package com.zalroren.esb.util.enums;

public enum TimeUnit {
	SECOND {
		public int toSecond(int amount) {
			return amount;
		}
	},
	MINUTE {
		public int toSecond(int amount) {
			return amount * 60;
		}
	},
	HOUR {
		public int toSecond(int amount) {
			return amount * 60 * 60;
		}
	},
	DAY {
		public int toSecond(int amount) {
			// Results past Integer.MAX_VALUE wrap, so DAY stays exact only up to 24855 days.
			return amount * 60 * 60 * 24;
		}
	};
	
	public abstract int toSecond(int amount);
}
