/*
 * Writes each schedule event as one log row in the "esb_db" data source. save casts the event,
 * borrows a connection, has the SQL generator build the insert statement and its parameters, runs
 * it, and closes the connection in finally. name, isDefault and eliteScript are plain properties
 * with accessors that save never reads.
 */
package com.fensalor.esb.config.eda.persistence;

import com.fensalor.esb.base.eda.exception.EDARuntimeException;
import com.fensalor.esb.base.eda.model.CommonEvent;
import com.fensalor.esb.base.eda.persistence.IEventPersistence;
import com.fensalor.esb.base.eda.persistence.jdbc.model.SQLInfo;
import com.fensalor.esb.base.eda.persistence.schedule.model.ScheduleEvent;
import com.fensalor.esb.base.eda.persistence.schedule.sql.generator.IScheduleSQLGenerator;
import com.fensalor.esb.base.eda.persistence.schedule.sql.generator.ScheduleSQLGenerator;
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.jdbc.datasource.DataSourceUtil;
import com.fensalor.esb.config.datasource.DataSourceConfigManager;

import java.sql.Connection;

public class ScheduleEventPersistence implements IEventPersistence<ScheduleEvent>{
	
	private String name;
    
    private boolean isDefault;
    
    private String eliteScript;
	
	/**
	 * Each instance gets its own generator, which turns a ScheduleEvent into SQL text plus ordered
	 * parameters.
	 */
	private IScheduleSQLGenerator sqlGenerator = new ScheduleSQLGenerator();

	@Override
	public void save(CommonEvent event) {
		
		Connection conn = null;
		// The cast sits outside the try, so a non-ScheduleEvent fails with ClassCastException
		// instead of EDARuntimeException; a null event passes the cast and nothing is written.
		ScheduleEvent scheduleEvent = (ScheduleEvent) event;
		if(null != scheduleEvent){
			try {
				DataSourceInfo dsInfo = DataSourceConfigManager.getInstance().getDataSource("esb_db");
				conn = DataSourceUtil.getConnection(dsInfo);
				SQLInfo info = this.sqlGenerator.genInsertLogSQLInfo(scheduleEvent);
				JDBCUtil.executeUpdate(conn, info.getSql(), info.getParams());
			} catch (Exception e) {
				// Every failure, from the data source lookup through the update, surfaces as this
				// unchecked exception, so callers of save need no checked handling.
				throw new EDARuntimeException("insert schedule log failed: ",e);
			}finally{
				// Runs on success and on failure, so the connection is handed back after each
				// insert attempt.
				JDBCUtil.close(conn);
			}
		}
		
	}

	public String getEliteScript() {
		return eliteScript;
	}

	public String getName() {
		return name;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public void setEliteScript(String eliteScript) {
		this.eliteScript = eliteScript;
	}

	public void setName(String name) {
		this.name = name;
	} 
	

}
