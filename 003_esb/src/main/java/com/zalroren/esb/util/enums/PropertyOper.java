/*
 * Two operations on a property: setting it or removing it.
 */
package com.zalroren.esb.util.enums;

/**
 * 属性操作
 *
 */
public enum PropertyOper {
    SET,
    REMOVE;
}
