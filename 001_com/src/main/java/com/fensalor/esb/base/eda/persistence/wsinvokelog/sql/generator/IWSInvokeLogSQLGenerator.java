/*
 * Contract for the invoke-log table: one insert per event and one filtered select over a service
 * name and time range.
 */
package com.fensalor.esb.base.eda.persistence.wsinvokelog.sql.generator;

import com.fensalor.esb.base.eda.persistence.jdbc.model.SQLInfo;
import com.fensalor.esb.base.eda.persistence.wsinvokelog.model.WSInvokeEvent;
import com.fensalor.esb.base.util.lang.StringUtil;

import java.sql.Timestamp;

public interface IWSInvokeLogSQLGenerator {

	public static final String DEFAULT_TABLE_SCHEMA = "";
	
	public static final String TABLE_SCHEMA = System.getProperty("com.fensalor.esb.eda.table.schema", DEFAULT_TABLE_SCHEMA);
	
	/**
	 * For example, schema "ESB" yields "ESB.EDA_WSINVOKE_LOG", and an unset or empty property
	 * yields "EDA_WSINVOKE_LOG". The property is read once, at initialization.
	 */
	public static final String TABLE_WSINVOKE_LOG = StringUtil.isNullOrEmpty(TABLE_SCHEMA)?"EDA_WSINVOKE_LOG":TABLE_SCHEMA+".EDA_WSINVOKE_LOG";
	
	SQLInfo genInsertLogSQLInfo(WSInvokeEvent log);
	
	SQLInfo getAllInvokeLogSQLInfo(String wsName,Timestamp startTime,Timestamp endTime);
}
