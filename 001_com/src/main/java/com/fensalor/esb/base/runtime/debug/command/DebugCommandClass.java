/*
 * Links a request type to a response class through a Class value that is readable at runtime.
 */
package com.fensalor.esb.base.runtime.debug.command;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 提供给请求对象，关联到指定响应对象；
 * 
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface DebugCommandClass {

    /**
     * Any class is accepted, with no bound tying it to DebugCommand types.
     */
    Class<?> value();

}
