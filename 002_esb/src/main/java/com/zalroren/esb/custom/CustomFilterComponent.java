package com.zalroren.esb.custom;

/**
 * A filter component's result is the Boolean returned by filter, boxed as an Object.
 */
public abstract class CustomFilterComponent extends CustomComponent {

	/**
	 * If a subclass does not override the 'initialize' method, the
	 * default logic is do nothing ! everything is in
	 * 'invokeBusinessLogic' method
	 * 
	 * @param addition
	 * @return
	 */
	@Override
	public Object initialize(Object... addition) {
		return null;
	}

	/**
	 * Any exception thrown by filter reaches the caller directly.
	 */
	public Object invokeBusinessLogic(Object input) throws Exception {
		return filter(input);
	}

	/**
	 * 
	 * @param input
	 * @return
	 */
	public abstract boolean filter(Object input);

	public Object finishProcess() {
		return null;
	}

}
