package com.zalroren.esb.util.enums;

/**
 * 消息交换模式
 */
public enum MessageExchangePattern {
    /**
     * Declaration order fixes ordinal() and the order of values().
     */
    ONE_WAY,            //单向, 不返回响应
    REQUEST_RESPONSE;   //请求-响应
}
