package com.zalroren.esb.util.enums;

public enum ProxyPayload {
    /**
     * Body requires every service method to be on the body interface; Envelope suits unknown
     * method names.
     */
    Body,       //Spring 需要为Plugin提供所有服务方法均在body接口
    Envelope    //服务方法使用完整的Envelope(适用于方法名未知)
}
