/*
 * Placed on an interface, it names the implementation class and optional AOP listener that
 * CommInvoker creates. Class literals take precedence over the string names, which are loaded with
 * Class.forName.
 */
package com.fensalor.esb.base.communication;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 设置接口的真实的实现类
 * 
 */
@Target(value={ElementType.TYPE})
@Retention(value=RetentionPolicy.RUNTIME)
@Documented
public @interface ImplClass {
	Class<?> value() default Object.class;
	
	String className() default "";
	
	String aopListener() default "";
	
	Class<?> aopListenerClass() default Object.class;
}
