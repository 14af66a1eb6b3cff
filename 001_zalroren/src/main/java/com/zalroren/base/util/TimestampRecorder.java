package com.zalroren.base.util;

/**
 * A recorder of timestamps, such as an execution timer.
 */
public interface TimestampRecorder {
}
