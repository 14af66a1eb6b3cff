/*
 * Turns a Vector into an Object array that holds its elements in order.
 */
package com.zalroren.base.collections;

import java.util.Vector;

public class CollectionFunctions {

	public static Object[] asArray(Vector vector) {
		return vector.toArray();
	}
}
