/*
 * Three operations on a routing rule: adding, updating or deleting.
 */
package com.zalroren.esb.util.enums;

/**
 * 请求数据路由规则操作
 *
 */
public enum RuleOperator {
    ADD,
    UPDATE,
    DELETE;
}
