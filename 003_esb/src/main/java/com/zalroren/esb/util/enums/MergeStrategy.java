package com.zalroren.esb.util.enums;

/**
 * 数据合并策略
 */
public enum MergeStrategy {
    /**
     * LAZY is marked as the default strategy, so keep it the first constant.
     */
    LAZY,       //SOAP延迟Header合并策略(默认策略)
    ARRAY,      //Array合并策略，(JSON)
    APPEND,     //追加合并策略
    JAVA;       //Java原生合并策略(采取Java反射的方式合并)
}
