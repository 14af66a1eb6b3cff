/*
 * Lists four standard HTTP request methods plus an extra ADAPTION constant.
 */
package com.zalroren.esb.util.enums;

public enum HttpRequestMethod 
{
	GET, POST, PUT, DELETE, ADAPTION;
}
