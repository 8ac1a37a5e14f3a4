/*
 * Contract for building the insert of a schedule event, with the target table name fixed once when
 * the interface is initialized.
 */
package com.fensalor.esb.base.eda.persistence.schedule.sql.generator;

import com.fensalor.esb.base.eda.persistence.jdbc.model.SQLInfo;
import com.fensalor.esb.base.eda.persistence.schedule.model.ScheduleEvent;
import com.fensalor.esb.base.util.lang.StringUtil;

public interface IScheduleSQLGenerator {

	public static final String DEFAULT_TABLE_SCHEMA = "";
	
	public static final String TABLE_SCHEMA = System.getProperty("com.fensalor.esb.eda.table.schema", DEFAULT_TABLE_SCHEMA);
	
	/**
	 * With the property set to "ESB" the table is "ESB.EDA_SCHEDULE_LOG"; unset or empty gives the
	 * bare name. The value is read once.
	 */
	public static final String TABLE_SCHEDULE_LOG = StringUtil.isNullOrEmpty(TABLE_SCHEMA)?"EDA_SCHEDULE_LOG":TABLE_SCHEMA+".EDA_SCHEDULE_LOG";
	
	SQLInfo genInsertLogSQLInfo(ScheduleEvent log);
	
}
