/*
 * Holds shared names for the ESB database, its JNDI name, process variable keys and the default
 * text encoding.
 */
package com.fensalor.esb.base.constant;

public class SystemConstant {

	public static final String ESB_SYSTEM_DB = "esb_db";
	
	/**
	 * Derived from the database name, so it resolves to JNDI/esb_db.
	 */
	public static final String ESB_SYSTEM_JNDI_NAME = "JNDI/" + ESB_SYSTEM_DB;
	
	public static final String PROCESS_LOCAL_VAR_ROOT = "temp";

	public static final String PROCESS_VAR_FILE_OUTPUT = "esb_process_file_output";

	public static final String PROCESS_VAR_IS_WRITELOG = "esb_process_is_writelog";

	public static final String PROCESS_VAR_SEQUENCE_VALUE = "esb_process_sequence_value";

	public static final String PROCESS_VAR_ESB_DATA_COUNT = "esb_data_count";

	public static final String AESB_DEFAULT_ENCODING = "UTF-8";

	/**
	 * Private so the class cannot be instantiated.
	 */
	private SystemConstant() {
	}
}
