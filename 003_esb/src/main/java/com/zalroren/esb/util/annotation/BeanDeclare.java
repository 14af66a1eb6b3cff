package com.zalroren.esb.util.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标识该对象为一个Bean。如果属性为Bean属性，则在Flow配置中该属性需要手动配置Bean。
 * 
 *
 */

@Target(value= {ElementType.FIELD, ElementType.PARAMETER})
@Retention(value= RetentionPolicy.RUNTIME)
public @interface BeanDeclare {
    
}
