package com.zalroren.esb.util.enums;

/**
 * 指定Flow内部事务空间
 *
 */
public enum TransactionScope {
    /**
     * Scope widens in declaration order: none, one QueryDef, then the whole Flow.
     */
    NONE,       //无事务
    SINGLE,     //单请求事务，即单QueryDef事务
    FLOW;       //一个Flow应用一次事务，即多个Request公用一个事务
}
