/*
 * Holds the string names and codes that Java code shares with the database trigger setup: column
 * names of the delta-table wrapper and of the sequence table, status and action codes, the
 * sequence name and the POST value that stands for all tables.
 */
package com.fensalor.esb.base.constant;

/**
 * Trigger相关的常量集合
 * 	请和JDBC Trigger中的相关配置保持一致！
 * 
 */
public class TriggerConstant {

	/** 表的封装类中的字段名 */
	public static final String DELTA_TAB_FID = "FENSALOR_ESB_FID";
	/**
	 * Each literal here is a compile-time constant, so callers get the value copied in when they
	 * compile; after a change they must be recompiled to stay in step with the trigger.
	 */
	public static final String DELTA_TAB_FACTION = "FENSALOR_ESB_FACTION";
	public static final String DELTA_TAB_FSTATUS = "FENSALOR_ESB_FSTATUS";
	public static final String DELTA_TAB_FUPDATETIME = "FENSALOR_ESB_FUPDATETIME";
	public static final String DELTA_TAB_FHANDLEDTIME = "FENSALOR_ESB_FHANDLEDTIME";
	/** 任务日志中状态的值 */
	public static final String DATA_STATUS_NEW = "N";
	public static final String DATA_STATUS_SENT = "S";
	public static final String DATA_STATUS_RECEIVED = "R";
	/** Delta数据中 动作的值 */
	public static final String DATA_ACTION_INSERT = "I";
	public static final String DATA_ACTION_UPDATE = "U";
	public static final String DATA_ACTION_DELETE = "D";
	/** Sequence表的字段名 */
	public static final String SEQUENCE_TAB_FID = "FID";
	public static final String SEQUENCE_TAB_FSCHEMA = "FSCHEMA";
	public static final String SEQUENCE_TAB_FTABLENAME = "FTABLENAME";
	public static final String SEQUENCE_TAB_FCREATEDTIME = "FCREATEDTIME";
	public static final String SEQUENCE_TAB_FACTION = "FACTION";
	public static final String SEQUENCE_TAB_FSTATUS = "FSTATUS";
	public static final String SEQUENCE_TAB_FHANDLEDTIME = "FHANDLEDTIME";
	public static final String SEQUENCE_TAB_POST = "POST";	
	
	
	/** sequence 的名称 */
	public static final String DB_SEQUENCE_NAME = "SEQ_FENSALOR_ESB_FID";
	
	/*sequence表中post列的值（所有操作的table,包括schema和tablName）*/
	public static final String ALL_TAB_POST = "ALL_TAB_POST";
	
	
	/**
	 * The private constructor blocks instantiation; every member is static.
	 */
	private TriggerConstant() { }
}
