/*
 * Two lowercase constants distinguishing SOAP service mode from proxy mode.
 */
package com.zalroren.esb.util.enums;

public enum SoapMode {
	service, proxy;
}
