/*
 * Runtime-retained annotation for fields and parameters that names a single property key; value
 * has no default, so every use must supply it.
 */
package com.zalroren.esb.util.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 配置属性声明，声明属性key值。Engine将依据此声明组装XML配置或者JMX配置。
 * 属性为基本属性（数字、布尔、字符串等）
 * 
 *
 */

@Target(value= {ElementType.FIELD, ElementType.PARAMETER})
@Retention(value= RetentionPolicy.RUNTIME)
public @interface ConfigPropertyDeclare {
    String value();
}
