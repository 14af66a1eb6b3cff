/*
 * Declares no constructors, so it can only be created through the default constructor, without a
 * message.
 */
package com.zalroren.esb.exceptions.runtime;

import com.zalroren.esb.exceptions.ResFlowException;

/**
 * 调用Client组件Send请求结果为null引发此异常
 */
public class ReceiverNullFlowException extends ResFlowException {

	private static final long serialVersionUID = 9217570951002472895L;

}
