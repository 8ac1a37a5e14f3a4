/*
 * Tags a debug command type with a numeric code that is kept at runtime for reflection.
 */
package com.fensalor.esb.base.runtime.debug.command;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Debug命令定义，适用于Debug命令定义类和内部类定义；
 * 
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface DebugCommand {

    /**
     * Codes used here: GetRunningMFList 1, RunningMFListResult 2, GetVariableResponse 9.
     */
    int value();
}
