/*
 * Empty abstract base type with no members, so it carries no behaviour.
 */
package com.zalroren.esb.ws;

public abstract class WsJaxb 
{

}
