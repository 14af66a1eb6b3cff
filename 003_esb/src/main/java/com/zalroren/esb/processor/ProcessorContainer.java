/*
 * Marker with no members, implemented by MessageProcessorChain for processors that hold other
 * processors.
 */
package com.zalroren.esb.processor;

public interface ProcessorContainer
{
}
