/*
 * Lets flows and endpoints report and change their hot-deploy state: COLD, NORMAL or HOT.
 */
package com.zalroren.esb.engine.hotdeploy;

public abstract interface Temperature {

	public abstract Temperature.FreshTemperature myTemperature();

	public abstract void setTemperature(
			Temperature.FreshTemperature freshTemperature);

	public static enum FreshTemperature {
		COLD, NORMAL, HOT;

		private FreshTemperature() {
		}
	}
}
