package com.ixnezo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *Preference 标签，可以操作android的preferenceScreen
 * 
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface PreferenceInject {

    /**
     * 
     *这里的id指的是 preference 标签的id 
     */
    public String value();
}
