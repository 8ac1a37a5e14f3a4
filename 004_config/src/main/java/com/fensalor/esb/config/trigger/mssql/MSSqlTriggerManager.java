/*
 * For SQL Server, prehandle reads each column's type name, precision and scale for a trigger
 * item's table from syscolumns and systypes. It stores them on the TriggerItemInfo through
 * addColumnType, and the connection comes from the TriggerManager superclass.
 */
package com.fensalor.esb.config.trigger.mssql;

import com.fensalor.esb.base.resource.trigger.model.TriggerInfo;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.trigger.ISQLGenerator;
import com.fensalor.esb.config.trigger.TriggerManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MSSqlTriggerManager extends TriggerManager{

	public MSSqlTriggerManager(TriggerInfo triggerInfo, Connection conn,
			ISQLGenerator sqlGenerator) {
		super(triggerInfo, conn, sqlGenerator);
	}
	
	@Override
	protected void prehandle(TriggerItemInfo itemInfo) throws SQLException {
		// sysname is a system type that shares nvarchar's xtype. Excluding it keeps the xtype join
		// from returning each nvarchar column twice.
		String sql = "SELECT col.name fieldName, type.name typeName, col.prec length, " +
				"col.scale scale FROM syscolumns col " +
				"JOIN systypes type ON col.xtype=type.xtype " +
				"WHERE col.id=object_id(?) AND type.name != 'sysname'";
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = getConnection().prepareStatement(sql);
			// object_id resolves "schema.table", or a bare table name in the connection's default
			// schema.
			if(!StringUtil.isNullOrEmpty(itemInfo.getSchemaName())) {
				stmt.setString(1, itemInfo.getSchemaName() + "." + itemInfo.getTableName());
			} else {
				stmt.setString(1, itemInfo.getTableName());
			}
			rs = stmt.executeQuery();
			while(rs.next()) {
				String colName = rs.getString("fieldName");
				String type = rs.getString("typeName");
				int length = rs.getInt("length");
				int scale = rs.getInt("scale");
				itemInfo.addColumnType(colName, new TriggerItemInfo.ColumnType(type, length, scale));
			}
		} catch(SQLException e) {
			// The SQLException is rethrown unchanged. The finally block closes the result set and
			// the statement.
			throw e;
		} finally{
			JDBCUtil.close(rs,stmt);
		}
	}

}
