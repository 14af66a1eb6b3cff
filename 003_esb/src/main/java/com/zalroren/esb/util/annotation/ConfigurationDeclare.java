/*
 * Runtime-retained annotation for fields and parameters listing several property keys as a
 * required string array, unlike the single-key ConfigPropertyDeclare.
 */
package com.zalroren.esb.util.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 配置声明，声明多个属性key值。Engine将依据此声明组装XML配置或者JMX配置。
 * 属性为复合属性（多个KV）
 *
 */

@Target(value= {ElementType.FIELD, ElementType.PARAMETER})
@Retention(value= RetentionPolicy.RUNTIME)
public @interface ConfigurationDeclare {
    String[] value();
}
