/*
 * Enumerates four file output strategies, compared by constant and carrying no behaviour.
 */
package com.zalroren.esb.util.enums;

public enum FileOutputStrategy 
{
	Create, Replace, Append, Archive;
}
