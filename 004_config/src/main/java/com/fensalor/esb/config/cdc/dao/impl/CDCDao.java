/*
 * Holds the connection and CDC settings for database-specific subclasses and implements the
 * AESB_CDC_SUBSCRIBER queries they share. Creating the table and checking whether it exists are
 * left to subclasses. Each method runs one parameterized statement through JDBCUtil and wraps any
 * SQLException in an ESBException whose message includes the SQL text.
 */
package com.fensalor.esb.config.cdc.dao.impl;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.cdc.model.CDCInfo;
import com.fensalor.esb.base.resource.cdc.model.CDCItemInfo;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.config.cdc.dao.ICDCDao;

import java.sql.Connection;
import java.sql.SQLException;

public abstract class CDCDao implements ICDCDao {

	protected CDCInfo cdcInfo;

	/**
	 * Supplied by the caller and never opened or closed in this class.
	 */
	protected Connection conn;

	public CDCDao(CDCInfo cdcInfo, Connection conn) {
		this.cdcInfo = cdcInfo;
		this.conn = conn;
	}

	@Override
	public void deleteAESBSubTable(String cdcItemId) throws ESBException {
		// Removes every subscriber row whose SUBID equals the given item id.
		String sql = "DELETE FROM AESB_CDC_SUBSCRIBER WHERE SUBID = ?";
		try {
			JDBCUtil.executeUpdate(this.conn, sql, new Object[] { cdcItemId });
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.CONF_CDC, "删除CDC的所有订阅者失败：执行SQL出现异常，SQL语句为[" + sql + "]", e);
		}
	}
	
	@Override
	public boolean isExistsSourceTableSub(CDCItemInfo itemInfo) throws ESBException {
		// Uses the same query as getExistsChangeTableName. It matches only the source schema and
		// table, so a row written for any subscription on that table counts as existing.
		String sql = "SELECT CHANGETABLE FROM AESB_CDC_SUBSCRIBER WHERE SOURCESCHEMA = ? AND SOURCETABLE = ?";

		try {
			return JDBCUtil.isExistRecords(this.conn, sql, new Object[] { itemInfo.getSourceSchema(), itemInfo.getSourceTable() });
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.CONF_CDC, "查询是否存在增量表失败：执行SQL出现异常，SQL语句为[" + sql + "]", e);
		}
	}

	@Override
	public String getExistsChangeTableName(CDCItemInfo itemInfo) throws ESBException {
		String sql = "SELECT CHANGETABLE FROM AESB_CDC_SUBSCRIBER WHERE SOURCESCHEMA = ? AND SOURCETABLE = ?";
		try {
			// The cast fails with ClassCastException if the single value is not a String.
			return (String) JDBCUtil.executeSingleValueQuery(this.conn, sql, new Object[] { itemInfo.getSourceSchema(),itemInfo.getSourceTable() });
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.CONF_CDC, "获取已存在增量表名失败：执行SQL出现异常，SQL语句为[" + sql + "]", e);
		}
	}

	
}
