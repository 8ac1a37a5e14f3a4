/*
 * Runs one SQL statement on the given connection and turns the outcome into a CfgRsState: a null
 * statement or an SQLException gives FAILED with the cause and message, otherwise the shared
 * success instance.
 */
package com.fensalor.esb.config.center.ds;

import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.config.center.common.CfgRsState;
import com.fensalor.logging.Logger;

import java.sql.Connection;
import java.sql.SQLException;

public class SQLExecHelper {

	private static final Logger logger = Logger.getLogger(SQLExecHelper.class.getName());
	
	public static CfgRsState execSql(Connection conn, String sql) {
		if (sql == null) {
			return new CfgRsState(CfgRsState.STATE_CODE.FAILED, new NullPointerException("SQL is NULL"),"SQL is NULL");
		}

		try {
			// An SQLException is logged as a warning with the statement text; other exceptions
			// propagate to the caller.
			JDBCUtil.execute(conn, sql);
		} catch (SQLException e) {
			logger.warning("FAIL to Execute sql:" + sql + "! " + e.getMessage());
			return new CfgRsState(CfgRsState.STATE_CODE.FAILED, e,e.getMessage());
		}
		
		return CfgRsState.SUCCESS_INSTANCE;
	}
}
