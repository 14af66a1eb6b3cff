/*
 * Lists the four SQL statement kinds: insert, update, select and delete.
 */
package com.zalroren.esb.util.enums;

public enum SQLType {
	INSERT, UPDATE, SELECT, DELETE;
}
