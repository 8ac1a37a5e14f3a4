/*
 * Runs the Oracle-side change data capture setup and teardown statements on a single JDBC
 * connection. Each method either uses a fixed SQL string or asks the Oracle SQL generator for one,
 * then executes it through JDBCUtil and rethrows any SQLException as an ESBException with code
 * CONF_CDC. The check methods return booleans or values read from the database, and the other
 * methods run DDL or DML. The connection and the CDC service metadata are the inherited conn and
 * cdcInfo fields. subscribeTable reads the subscription name that createSubscription stores, so
 * the subscription has to be created first on that same metadata object.
 */
package com.fensalor.esb.config.cdc.dao.oracle.impl;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.cdc.CDCNamingHelper;
import com.fensalor.esb.base.resource.cdc.model.CDCInfo;
import com.fensalor.esb.base.resource.cdc.model.CDCItemInfo;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.sql.SQLKeywordUtil;
import com.fensalor.esb.base.util.db.sql.SQLUtil;
import com.fensalor.esb.config.cdc.dao.impl.CDCDao;
import com.fensalor.esb.config.cdc.dao.oracle.IOracleCdcDao;
import com.fensalor.esb.config.cdc.sqlgen.CdcSqlGeneratorFactory;
import com.fensalor.esb.config.cdc.sqlgen.pub.oracle.IOracleCdcSqlGenerator;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class OracleCdcDao extends CDCDao implements IOracleCdcDao {
	/**
	 * Built once in the constructor from the same connection, then shared by every method that
	 * does not use a fixed SQL string.
	 */
	protected IOracleCdcSqlGenerator iOracelCdcSqlGenerator;
	
	/**
	 * 构造函数
	 * @param conn 数据库连接
	 * @param cdcInfo CDC服务元数据
	 * @throws ESBException
	 */
	public OracleCdcDao(Connection conn, CDCInfo cdcInfo) throws ESBException {
		// The superclass takes the metadata first and the connection second, the reverse of this
		// constructor's order. It keeps both as the inherited cdcInfo and conn fields used
		// throughout.
		super(cdcInfo, conn);
		this.iOracelCdcSqlGenerator = CdcSqlGeneratorFactory.createOracleSQLGenerator(conn);
	}
	
	/**
	 * 判断源表的属性是否开启ALL COLUMN LOGGING
	 */
	@Override
	public boolean isExistsSourceTableSupLog(CDCItemInfo itemInfo) throws ESBException {
		// Only a log group of type ALL COLUMN LOGGING counts, so other supplemental log groups on
		// the same table give false.
		String sql = "SELECT TABLE_NAME FROM DBA_LOG_GROUPS WHERE OWNER=? AND TABLE_NAME=? AND LOG_GROUP_TYPE='ALL COLUMN LOGGING'";
		try {
			// Schema and table are bound exactly as stored in the item, so they must match the
			// dictionary's case; isExistsChangeTable upper-cases its name but this check does not.
			return JDBCUtil.isExistRecords(conn, sql, new Object[] {itemInfo.getSourceSchema(), itemInfo.getSourceTable()});
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.CONF_CDC, e);
		}
	}
	
	/**
	 * 创建一个源表日志属性修改
	 * @param itemInfo
	 * @throws ESBException
	 */
	@Override
	public void addSourceTableSupLog(CDCItemInfo itemInfo) throws ESBException {
		// The generator receives only schema and table, so the same item always yields the same
		// statement.
		String sql = this.iOracelCdcSqlGenerator.genAddSourceTableSupLogSQL(itemInfo.getSourceSchema(), itemInfo.getSourceTable());
		try {
			JDBCUtil.execute(conn, sql);
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.CONF_CDC, "ORACLE数据库创建CDC实例失败：创建名称为[" + itemInfo.getName() + "]的CDC实例修改源表时出现一些不期望的异常。", e);
		}
	}
	
	/**
	 * 删除一个源表日志属性修改
	 * @param itemInfo
	 * @throws ESBException
	 */
	@Override
	public void dropSourceTableSupLog(CDCItemInfo itemInfo) throws ESBException {
		String sql = this.iOracelCdcSqlGenerator.genDropSourceTableSupLogSQL(itemInfo.getSourceSchema(), itemInfo.getSourceTable());
		try {
			JDBCUtil.execute(conn, sql);
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.CONF_CDC, "ORACLE数据库创建CDC实例失败：创建名称为[" + itemInfo.getName() + "]的CDC实例修改源表时出现一些不期望的异常。", e);
		}
	}
	
	/**
	 * 准备源表实例化
	 */
	@Override
	public void prepareTableInstantiation(CDCItemInfo itemInfo) throws ESBException {
		// Built from the same schema and table pair as abortTableInstantiation, which runs the
		// reverse step.
		String sql = this.iOracelCdcSqlGenerator.genPrepareTableInstantiationSQL(itemInfo.getSourceSchema(), itemInfo.getSourceTable());
		try {
			JDBCUtil.execute(conn, sql);
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.CONF_CDC, "ORACLE数据库创建CDC实例失败：创建名称为[" + itemInfo.getName() + "]的CDC实例准备源表安装时出现一些不期望的异常。", e);
		}
	}
	
	/**
	 * 取消源表实例化
	 */
	@Override
	public void abortTableInstantiation(CDCItemInfo itemInfo) throws ESBException {
		String sql = this.iOracelCdcSqlGenerator.genAbortTableInstantiationSQL(itemInfo.getSourceSchema(), itemInfo.getSourceTable());
		try {
			JDBCUtil.execute(conn, sql);
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.CONF_CDC, "ORACLE数据库创建CDC实例失败：创建名称为[" + itemInfo.getName() + "]的CDC实例准备源表安装时出现一些不期望的异常。", e);
		}
	}
	
	/**
	 * 判断订阅者配置表（AESB_CDC_SUBSCRIBER）是否存在
	 * @throws ESBException
	 */
	@Override
	public boolean isExistsAESBSubTable() throws ESBException {
		// The check looks in the connecting user's schema, where createAESBSubTable creates the
		// table unqualified.
		String sql = "SELECT TABLE_NAME FROM USER_TABLES WHERE TABLE_NAME = 'AESB_CDC_SUBSCRIBER'";
		try {
			return JDBCUtil.isExistRecords(conn, sql);
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.CONF_CDC, "查询是否存在订阅表失败：执行SQL出现异常，SQL语句为[" + sql + "]", e);
		}
	}
	
	/**
	 * 创建订阅者配置表（AESB_CDC_SUBSCRIBER）
	 * @throws ESBException
	 */
	@Override
	public void createAESBSubTable() throws ESBException {
		// SUBID is the primary key, so inserting the same item id twice fails. LASTLSN$ and
		// LASTSEQ$ receive the cscn and rsid passed to insertAESBSubTable, and CREATETIME is
		// filled by its default because the insert leaves it out.
		String sql = 
				"CREATE TABLE AESB_CDC_SUBSCRIBER (" +
						"SUBID varchar2(36) not null primary key ," +
						"PUBID varchar2(50) not null ," +
						"SOURCESCHEMA varchar2(36) , " +
						"SOURCETABLE varchar2(36)," +
						"CHANGETABLE varchar2(36), " +
						"BKCOLUMNS varchar2(4000), " +
						"OPERATIONTYPES varchar2(30)," +
						"LASTLSN$ number, " +
						"LASTSEQ$ number, " + 
						" CREATETIME timestamp default SYSDATE" +
				")";
		try {
			JDBCUtil.execute(conn, sql);
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.CONF_CDC, "创建订阅表失败：执行SQL出现异常，SQL语句为[" + sql + "]", e);
		}
	}
	
	/**
	 * 获取变化表的最大CSCN和RSID
	 * 
	 * @param changeTableName
	 * @return
	 * @throws ESBException
	 */
	@Override
	public Map<String, Object> getMaxCscnAndRsid(String changeTableName) throws ESBException {
		String sql = this.iOracelCdcSqlGenerator.genGetMaxCscnAndRsidSQL(changeTableName);
		try {
			List<Map<String, Object>> list = JDBCUtil.executeQuery(this.conn, sql);
			
			// The first row is returned unchanged, keyed however JDBCUtil names the result
			// columns.
			if (!list.isEmpty()) {
				return list.get(0);
			} else {
				// Only when the query yields no rows at all does the result fall back to both
				// positions at 0L. For example, a change table with no row gives {CSCN$=0,
				// RSID$=0}.
				Map<String, Object> map = new HashMap<String, Object>();
				
				map.put("CSCN$", Long.valueOf(0L));
				map.put("RSID$", Long.valueOf(0L));
				
				return map;
			}
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.CONF_CDC, "ORACLE数据库创建订阅者失败：创建订阅者时出现一些不期望的SQL异常。", e);
		}
	}
	
	/**
	 * 插入订阅者配置表
	 */
	@Override
	public void insertAESBSubTable(CDCItemInfo itemInfo, String bkColumns, String operationTypes, long cscn, long rsid) throws ESBException {
		// The nine placeholders follow the column list in order. PUBID takes the id of the
		// inherited CDC service metadata, while the other identifying values come from the item.
		String sql = "INSERT INTO AESB_CDC_SUBSCRIBER(SUBID, PUBID, SOURCESCHEMA, SOURCETABLE, CHANGETABLE, BKCOLUMNS, OPERATIONTYPES, LASTLSN$, LASTSEQ$) VALUES(?,?,?,?,?,?,?,?,?)";
		try {
			JDBCUtil.executeUpdate(conn, sql, 
					new Object[] {
							itemInfo.getId(), 
							cdcInfo.getId(), 
							itemInfo.getSourceSchema(),
							itemInfo.getSourceTable(),
							itemInfo.getChangeTableName(),
							bkColumns, 
							operationTypes,
							cscn,
							rsid});
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.CONF_CDC, "ORACLE数据库创建订阅者失败：创建订阅者时出现一些不期望的SQL异常。", e);
		}
	}
	
	/**
	 * 判断是否存在变化集
	 */
	@Override
	public boolean isExistsChangeSet(String setName) throws ESBException {
		String sql = this.iOracelCdcSqlGenerator.genCheckChangeSetSQL();
		try {
			// The change set name is bound as given, without a case change.
			return JDBCUtil.isExistRecords(conn, sql, new Object[]{setName});
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.CONF_CDC, e);
		}
	}
	
	/**
	 * 判断是否开启变化集（仅对异步模式）
	 */
	@Override
	public boolean isEnabledChangeSet(String setName) throws ESBException {
		String sql = this.iOracelCdcSqlGenerator.genCheckChangeSetEnabledSQL();
		try {
			Object obj = JDBCUtil.executeSingleValueQuery(conn, sql, new Object[]{setName});
			// String.valueOf turns a null result into "null", so a missing row or null flag gives
			// false. Only "Y" or "y" gives true.
			return "Y".equalsIgnoreCase(String.valueOf(obj));
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.CONF_CDC, e);
		}
	}

	/**
	 * 创建变化集
	 */
	@Override
	public void createChangeSet(CDCInfo cdcInfo) throws ESBException {
		// Uses the change set, mode and description of the argument, not of the inherited metadata
		// field.
		String sql = this.iOracelCdcSqlGenerator.genCreateChangeSetSQL(cdcInfo.getCdcChangeSet(), cdcInfo.getCdcMode(), cdcInfo.getCdcDescription());
		try {
			JDBCUtil.execute(conn, sql);
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.CONF_CDC, "ORACLE数据库创建CDC实例失败：创建名称为[" + cdcInfo.getName() + "]的CDC实例时出现一些不期望的异常。", e);
		}
	}
	
	/**
	 * 开启变化集（仅对异步模式）
	 */
	@Override
	public void enableChangeSet(CDCInfo cdcInfo) throws ESBException {
		// In every mode other than ORACLE_ASYNC_MODE the method returns without running anything,
		// so callers can invoke it regardless of mode.
		if (CDCInfo.CDC_MODE.ORACLE_ASYNC_MODE != cdcInfo.getCdcMode()) return;
		
		String sql = this.iOracelCdcSqlGenerator.genEnableChangeSetSQL(cdcInfo.getCdcChangeSet(), cdcInfo.getCdcMode());
		try {
			JDBCUtil.execute(conn, sql);
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.CONF_CDC, e);
		}
	}
	
	/**
	 * 判断变化表是否存在
	 */
	@Override
	public boolean isExistsChangeTable(String changeTableName) throws ESBException {
		String sql = this.iOracelCdcSqlGenerator.genCheckChangeTableSQL();
		try {
			// The name is upper-cased before binding, so a lower-case change table name still
			// matches an unquoted dictionary entry.
			return JDBCUtil.isExistRecords(conn, sql, new Object[]{changeTableName.toUpperCase()});
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.CONF_CDC, e);
		}
	}
	
	/**
	 * 创建变化表
	 */
	@Override
	public void createChangeTable(CDCItemInfo itemInfo, String columnTypeList) throws ESBException {
		// Only the source table name is passed through SQLKeywordUtil for Oracle. Owner, change
		// table name and schema go to the generator unchanged, and the change set comes from the
		// inherited metadata.
		String sourceTable = SQLKeywordUtil.getKeyword(DBType.ORACLE, itemInfo.getSourceTable());
		String sql = this.iOracelCdcSqlGenerator.genCreateChangeTableSQL(
				itemInfo.getOwner(), 
				itemInfo.getChangeTableName(), 
				cdcInfo.getCdcChangeSet(), 
				itemInfo.getSourceSchema(), 
				sourceTable, 
				columnTypeList, 
				itemInfo.getUpdateOption());
		
		try {
			JDBCUtil.execute(conn, sql);
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.CONF_CDC, "ORACLE数据库创建CDC实例失败：创建名称为[" + cdcInfo.getName() + "]的CDC实例时出现一些不期望的异常。", e);
		}
	}

	/**
	 * 获取所有列
	 */
	@Override
	public List<Map<String,Object>> getColumnList(CDCItemInfo itemInfo, String colNames) throws ESBException {
		String sql = this.iOracelCdcSqlGenerator.genGetTableColumnsSQL(colNames);
		try {
			// The table is bound before the schema; this order has to match the placeholders in
			// the generated statement, and colNames only shapes that statement.
			return JDBCUtil.executeQuery(conn, sql, new Object[]{itemInfo.getSourceTable(), itemInfo.getSourceSchema()});
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.CONF_CDC, e);
		}
	}
	
	/**
	 * 判断订阅是否已存在
	 */
	@Override
	public boolean isExistsSubscription(String subName) throws ESBException {
		String sql = this.iOracelCdcSqlGenerator.genCheckSubscriptionSQL();
		try {
			return JDBCUtil.isExistRecords(conn, sql, new Object[]{subName});
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.CONF_CDC, e);
		}
	}

	/**
	 * 创建订阅
	 */
	@Override
	public void createSubscription(CDCInfo cdcInfo) throws ESBException {
		// The derived subscription name is written back onto the passed object before the SQL is
		// built. subscribeTable later reads it from the inherited cdcInfo, so both must be the
		// same object.
		cdcInfo.setSubscriptionName((CDCNamingHelper.getSubscriptionName(cdcInfo)));
		String sql = this.iOracelCdcSqlGenerator.genCreateSubscriptionSQL(cdcInfo.getCdcChangeSet(), "Subscription for Change Set", cdcInfo.getSubscriptionName());
		try {
			JDBCUtil.execute(conn, sql);
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.CONF_CDC, e);
		}
	}

	/**
	 * 订阅表
	 */
	@Override
	public void subscribeTable(CDCItemInfo itemInfo, List<String> columnList) throws ESBException {
		// The column list is joined into one string by SQLUtil, and the view name is derived from
		// the item by CDCNamingHelper. The subscription name is the one createSubscription stored.
		String sql = this.iOracelCdcSqlGenerator.genSubscribeTableSQL(cdcInfo.getSubscriptionName(), 
				itemInfo.getSourceSchema(), 
				itemInfo.getSourceTable(), 
				SQLUtil.columnNamesToString(columnList), 
				CDCNamingHelper.getSubViewName(itemInfo));
		try {
			JDBCUtil.execute(conn, sql);
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.CONF_CDC, e);
		}
	}

	/**
	 * 激活订阅并扩展订阅窗口
	 */
	@Override
	public void activateSubscription(String subName) throws ESBException {
		// The activation statement is added before the window extension, and the linked list keeps
		// that order when passed to executeBatch.
		List<String> sqlList = new LinkedList<String>();
		sqlList.add(this.iOracelCdcSqlGenerator.genActivateSubscriptionSQL(subName));
		sqlList.add(this.iOracelCdcSqlGenerator.genExtendWindowSQL(subName));
		
		try {
			JDBCUtil.executeBatch(conn, sqlList);
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.CONF_CDC, e);
		}
	}
	
	@Override
	public void dropChangeTable(CDCItemInfo itemInfo) throws ESBException {
		// Uses the same owner and change table name pair that createChangeTable passes to the
		// generator.
		String sql = this.iOracelCdcSqlGenerator.genDropChangeTableSQL(itemInfo.getOwner(), itemInfo.getChangeTableName());
		try {
			JDBCUtil.execute(conn, sql);
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.CONF_CDC, "ORACLE数据库删除CDC实例：执行SQL出现异常。", e);
		}
	}
	
	@Override
	public void dropSubscription(String subName) throws ESBException {
		try {
			// Here the statement is generated inside the try block, but only a SQLException from
			// running it is wrapped.
			JDBCUtil.execute(conn, iOracelCdcSqlGenerator.genDropSubscriptionSQL(subName));
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.CONF_CDC, "ORACLE数据库删除CDC实例：执行SQL出现异常。", e);
		}
	}
}
