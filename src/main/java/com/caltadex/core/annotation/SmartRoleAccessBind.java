/*
 * Runtime-retained annotation for types and methods; assignRoleCode must be given, and
 * allowQueryMethodIgnore defaults to true when omitted.
 */
package com.caltadex.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE,ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface SmartRoleAccessBind{

    String assignRoleCode();
    boolean allowQueryMethodIgnore() default true;
}
