/*
 * Runtime-visible class annotation that holds one int, which the app can read by reflection while
 * it runs.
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
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentView {

	int value();

}
