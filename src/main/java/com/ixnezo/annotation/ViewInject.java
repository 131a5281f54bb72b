/*
 * Runtime field annotation with a required int value and an optional parentId that defaults to 0.
 */
package com.ixnezo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * UI注解接口定义
 * 
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {

	int value();

	int parentId() default 0;
}
