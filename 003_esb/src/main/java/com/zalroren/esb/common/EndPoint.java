package com.zalroren.esb.common;

/**
 * Provides a contract for all {@link com.zalroren.esb.common.EndPoint}
 * implementations, this interface is in turn pulled in by the
 * {@link com.zalroren.esb.common.InboundEndPoint} And
 * {@link com.zalroren.esb.common.OutboundEndPoint} interface.
 */
public interface EndPoint {

}
