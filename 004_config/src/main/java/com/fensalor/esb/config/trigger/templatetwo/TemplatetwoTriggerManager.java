/*
 * Replaces the base class's column-type loading for one trigger item. When the generator supplies
 * a non-empty type query, it runs that query for the table and records each returned column's type
 * name, length and scale on the item. Without a generator, or with an empty query,
 * TriggerManager's own prehandle runs instead.
 */
package com.fensalor.esb.config.trigger.templatetwo;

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

public class TemplatetwoTriggerManager extends TriggerManager {

	private ISQLGenerator sqlGenerator;

	public TemplatetwoTriggerManager(TriggerInfo triggerInfo, Connection conn, ISQLGenerator sqlGenerator) {
		super(triggerInfo, conn, sqlGenerator);
	}

	@Override
	protected void prehandle(TriggerItemInfo itemInfo) throws SQLException {

		sqlGenerator = super.getSqlGenerator();
		if (sqlGenerator != null && sqlGenerator.genTablefieldtypeSQL().length() > 0) {
			String sql = sqlGenerator.genTablefieldtypeSQL();
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try {
				stmt = getConnection().prepareStatement(sql);
				if (!StringUtil.isNullOrEmpty(itemInfo.getSchemaName())) {
					// The query's single parameter gets "schema.table", e.g. "dbo.T", or just the
					// table name when the schema is null or empty.
					stmt.setString(1, itemInfo.getSchemaName() + "." + itemInfo.getTableName());
				} else {
					stmt.setString(1, itemInfo.getTableName());
				}

				rs = stmt.executeQuery();
				while (rs.next()) {
					// 从语句结果集中得到字段的相关信息
					String colName = rs.getString("fieldName");
					String type = rs.getString("typeName");
					int length = rs.getInt("length");
					int scale = rs.getInt("scale");

					itemInfo.addColumnType(colName, new TriggerItemInfo.ColumnType(type, length, scale));

				}

			} catch (SQLException e) {
				throw e;
			} finally {
				// Runs on success and on failure. The connection is not passed in, so it stays
				// open for the manager.
				JDBCUtil.close(rs, stmt);
			}

		} else {
			super.prehandle(itemInfo);

		}

	}
}
