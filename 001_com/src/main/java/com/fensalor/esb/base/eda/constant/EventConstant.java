/*
 * Defines the category values that events use, as upper-case string constants. Code can compare a
 * category against these constants by string value.
 */
package com.fensalor.esb.base.eda.constant;

/**
 * 元数据事件的相关常量
 * 
 */
public class EventConstant {

	public static final String VALUE_CATEGORY_BDA = "BDA";
	public static final String VALUE_CATEGORY_WS = "WS";
	public static final String VALUE_CATEGORY_FILE = "FILE";
	public static final String VALUE_CATEGORY_SCHEDULE = "SCHEDULE";
	public static final String VALUE_CATEGORY_SERVICE = "SERVICE";
	public static final String VALUE_CATEGORY_EXCEPTION = "EXCEPTION";
	public static final String VALUE_CATEGORY_INVOKE = "INVOKE";
	public static final String VALUE_CATEGORY_SEND = "SEND";
	public static final String VALUE_CATEGORY_RECEIVE = "RECEIVE";
	public static final String VALUE_CATEGORY_ADD_DATA = "ADD_DATA";
	public static final String VALUE_CATEGORY_LOG = "LOG";
	public static final String VALUE_CATEGORY_EXECUTE = "EXECUTE";
	public static final String VALUE_CATEGORY_ETL_LOG = "ETL_LOG";

	/**
	 * Private so no instance can be made; only the static constants are used.
	 */
	private EventConstant() {
	}
}
