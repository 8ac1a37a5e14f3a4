/*
 * Marks an interface method with the name clients call it by, which replaces the Java name when
 * non-empty, and can exclude the method from the interface's AOP listener hooks.
 */
package com.fensalor.esb.base.communication;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 接口方法标识注解类
 * 
 */
@Target(value={ElementType.METHOD})
@Retention(value=RetentionPolicy.RUNTIME)
@Documented
public @interface MethodDescription {
	
	String value() default "";
	
	boolean ignoreAopListener() default false;
}
