/*
 * Runtime-retained annotation for types that carries a required array of attribute names, readable
 * by reflection on the annotated class.
 */
package com.zalroren.esb.util.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 属性声明，一组配置属性声明
 *
 */

@Target(value= ElementType.TYPE)
@Retention(value= RetentionPolicy.RUNTIME)
public @interface AttributesDeclare {
    String[] value();
}
