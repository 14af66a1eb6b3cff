/*
 * Marker type for keys that Properties.getProperty looks up by their toString value.
 */
package com.zalroren.esb.env;

public interface Property {

}
