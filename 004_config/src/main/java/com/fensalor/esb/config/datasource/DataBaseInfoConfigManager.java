/*
 * Turns database metadata, read through JDBC connections from configured data sources, into XSD
 * schemas or into lists of tables, columns, keys, schemas, procedures, sequences and triggers.
 * Each XSD builder follows the same path. It describes SDO types in a fresh helper context, probes
 * column types with a query whose metadata is read but whose rows are not, tags the generated
 * properties with app-info entries, defines the types and asks the XSD helper for the schema text.
 * The lookup methods go through DatabaseMetaData or through catalog queries chosen by the
 * configured database type. Every method gets its own connection from getConnection and releases
 * it in a finally block, so no connection or result set outlives a call. Methods that run
 * caller-supplied SQL turn autocommit off and roll back before closing.
 */
package com.fensalor.esb.config.datasource;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.cdc.ICDCConfigManager;
import com.fensalor.esb.base.resource.cdc.model.CDCInfo;
import com.fensalor.esb.base.resource.cdc.model.CDCItemInfo;
import com.fensalor.esb.base.resource.datasource.IDataBaseInfoConfigManager;
import com.fensalor.esb.base.resource.datasource.SQLTypeMapper;
import com.fensalor.esb.base.resource.datasource.model.ColumnMetadata;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;
import com.fensalor.esb.base.resource.datasource.model.TableMetaData;
import com.fensalor.esb.base.resource.datasource.model.TableRefInfo;
import com.fensalor.esb.base.resource.flashback.IFlashbackConfigManager;
import com.fensalor.esb.base.resource.flashback.model.FlashbackInfo;
import com.fensalor.esb.base.resource.flashback.model.FlashbackTableItem;
import com.fensalor.esb.base.resource.process.model.common.TableInputConfig;
import com.fensalor.esb.base.resource.trigger.ITriggerConfigManager;
import com.fensalor.esb.base.resource.trigger.model.TriggerInfo;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.util.db.DBUtil;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.jdbc.datasource.DataSourceUtil;
import com.fensalor.esb.base.util.db.sql.SQLUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.base.util.sdo.SDOTypes;
import com.fensalor.esb.base.util.sdo.SDOUtil;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;
import commonj.sdo.helper.HelperContext;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.persistence.sdo.helper.SDOHelperContext;

/**
 * Holds no instance fields; everything a call needs lives in local variables and is released
 * before the method returns.
 */
public class DataBaseInfoConfigManager implements IDataBaseInfoConfigManager {
	private static final Logger logger = Logger.getLogger(DataBaseInfoConfigManager.class.getName());
	/**
	 * App-info key on a generated collection property that records the query text the columns were
	 * read from.
	 */
	private static final String SQL_TEXT = "sql_text";
	/**
	 * App-info key that records the data source name used to run the query.
	 */
	private static final String DATASOURCE = "datasource";
	/**
	 * App-info key for the comma-separated JDBC type names of the result columns, in column order.
	 */
	private static final String TABLE_COLUMNS_SQLTYPE = "tablecolumnssqltype";

	/**
	 * 根据SQL生成XSD
	 * 
	 * @param dsName
	 *            数据源名称
	 * @param sql
	 *            查询语句
	 * @param uri
	 *            命名空间
	 * @param typeName
	 *            表名称或类型名称
	 * @param xmlElement
	 *            类型元素是否是xmlElement
	 * @param addExtendAttribute
	 *            是否需要添加扩展属性
	 * @return XSD
	 * @throws ESBException
	 */
	public String generateXSD(String dsName, String sql, String uri, String typeName, boolean xmlElement,
			boolean addExtendAttribute) throws ESBException {
		// The guard keeps the debug string from being built when debug logging is off.
		if (logger.isLoggable(Level2.DEBUG)) {
			logger.debug("[sql=]" + sql + "[uri=]" + uri + "[typeName=]" + typeName + "[xmlElement=]" + xmlElement
					+ "[dsName=]" + dsName);
		}
		// Declared outside the try so the finally block can roll back and close whichever of them
		// got opened.
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String xsd = null;
		try {
			// A new helper context per call keeps types defined here apart from same-named types
			// defined by other calls.
			HelperContext scope = new SDOHelperContext();
			// create type
			DataObject dataElementTypeDesc = SDOUtil.createTypeDescription(scope, uri, typeName);
			// When requested, the element type's first property is a nested ESBExtendAttribute
			// holding FID (long) and OperationType (string). Because it is added before the column
			// loop, it comes ahead of every column property.
			if (addExtendAttribute) {
				DataObject esbExtendAttribute = SDOUtil.createTypeDescription(scope, uri, "ESBExtendAttribute");
				// FID
				DataObject fProperty = SDOUtil.addPropertyDescription(esbExtendAttribute, SDOTypes.LONG, "FID");
				// OperationType
				DataObject oProperty = SDOUtil.addPropertyDescription(esbExtendAttribute, SDOTypes.STRING,
						"OperationType");
				// The xmlElement flag is applied to every property this method creates, so all of
				// them are serialised as XML elements rather than attributes.
				if (xmlElement) {
					fProperty.set(SDOUtil.getXmlElement(scope), Boolean.valueOf(true));
					oProperty.set(SDOUtil.getXmlElement(scope), Boolean.valueOf(true));
				}

				DataObject eProperty = SDOUtil.addPropertyDescription(dataElementTypeDesc, esbExtendAttribute,
						"ESBExtendAttribute");
				if (xmlElement) {
					eProperty.set(SDOUtil.getXmlElement(scope), Boolean.valueOf(true));
				}
			}

			// Autocommit is switched off so that the rollback in the finally block undoes anything
			// the caller's statement may have changed.
			conn = getConnection(dsName);
			conn.setAutoCommit(false);
			// The database type is guessed from the live connection here, not taken from the data
			// source configuration.
			DBType dbType = DBUtil.guessDBType(conn);
			stmt = conn.createStatement();
			// The caller's SQL runs as given, without a row-limiting wrapper. Only its metadata is
			// read, and no rows are fetched.
			rs = stmt.executeQuery(sql);
			ResultSetMetaData metaData = rs.getMetaData();
			int columnCount = metaData.getColumnCount();
			StringBuilder tablecolumns = new StringBuilder("");
			StringBuilder tablecolumnssqltype = new StringBuilder("");
			// JDBC column indexes start at 1, so the loop runs 1..columnCount inclusive.
			for (int i = 1; i <= columnCount; i++) {
				// The label is used rather than the name, so SELECT ID AS ORDER_ID yields a
				// property named ORDER_ID.
				String name = metaData.getColumnLabel(i);
				int columnType = metaData.getColumnType(i);
				// mysql 无符号 int 可能超出 int 范围，按 bigint 处理
				if (dbType == DBType.MYSQL && !metaData.isSigned(i)) {
					// Only INTEGER is widened. An unsigned INT can hold up to 4294967295, past the
					// Java int maximum of 2147483647, so it is mapped as BIGINT and gets a
					// long-sized SDO type.
					if (columnType == Types.INTEGER) {
						columnType = Types.BIGINT;
					}
				}
				Type dataItemType = SDOTypes.getSDOTypeBySQLType(columnType);
				DataObject property = SDOUtil.addPropertyDescription(dataElementTypeDesc, dataItemType, name);
				if (xmlElement) {
					property.set(SDOUtil.getXmlElement(scope), Boolean.valueOf(true));
				}
				// Each name and each type gets a trailing comma; the last comma is cut off after
				// the loop.
				tablecolumns.append(name).append(",");
				// This reads the raw column type again rather than the widened value, so an
				// unsigned MySQL INT is recorded as INTEGER here even though its SDO property was
				// mapped as BIGINT.
				tablecolumnssqltype.append(SQLTypeMapper.getTypeStringFromType(metaData.getColumnType(i))).append(",");
			}
			// create type
			DataObject dataSetTypeDesc = SDOUtil.createTypeDescription(scope, uri, typeName + "Collection");
			SDOUtil.addPropertyDescription(dataSetTypeDesc, dataElementTypeDesc, typeName).set(
					"many", Boolean.valueOf(true));
			// define type
			Type type = scope.getTypeHelper().define(dataSetTypeDesc);
			List<Property> properties = type.getProperties();
			// Index 0 is the element property, because it is the only property added to the
			// collection description.
			Property property = properties.get(0);
			SDOUtil.setAppInfo(property, "come_from", "sql");
			SDOUtil.setAppInfo(property, SQL_TEXT, sql);
			SDOUtil.setAppInfo(property, DATASOURCE, dsName);
			// Removes the trailing comma, e.g. "ID,NAME," becomes "ID,NAME". A query with no
			// columns leaves the builder empty.
			if (tablecolumns.length() > 0) {
				tablecolumns = tablecolumns.delete(tablecolumns.length() - 1, tablecolumns.length());
			}
			if (tablecolumnssqltype.length() > 0) {
				tablecolumnssqltype = tablecolumnssqltype.delete(tablecolumnssqltype.length() - 1,
						tablecolumnssqltype.length());
			}
			// The column and type keys are written only when non-empty, so a zero-column result
			// carries neither key.
			if (tablecolumns.length() > 0)
				SDOUtil.setAppInfo(property, "tablecolumns", tablecolumns.toString());
			if (tablecolumnssqltype.length() > 0)
				SDOUtil.setAppInfo(property, TABLE_COLUMNS_SQLTYPE, tablecolumnssqltype.toString());

			// generate xsd
			List<Type> types = new ArrayList<Type>();
			types.add(type);
			// The XSD is generated from the collection type alone; the element and
			// extend-attribute types appear in it because the collection type uses them.
			xsd = scope.getXSDHelper().generate(types);
		} catch (ESBException e) {
			// ESBException from getConnection is wrapped again under CONF_DS_DB, keeping the
			// original as the cause.
			throw new ESBException(ExceptionCode.CONF_DS_DB, e);
		} catch (SQLException e) {
			// SQL failures carry the query text in the message so the failing statement shows up
			// in the error.
			throw new ESBException(ExceptionCode.CONF_DS_DB, "数据库操作失败，sql: [" + sql + "]", e);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.CONF_DS_DB, "Generate XSD by sql error!", e);
		} finally {
			// Rollback runs before close, and its own failure is only logged, so it cannot replace
			// the exception or the result already produced.
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException e) {
				logger.error("roll back error:", e);
			}
			JDBCUtil.close(rs, stmt, conn);
		}
		return xsd;
	}

	/**
	 * 根据备份表生成XSD
	 * 
	 * @param flashbackId
	 *            备份表所在模板的ID
	 * @param uri
	 *            命名空间
	 * @param typeName
	 *            ENTRY,类型名称
	 * @param xmlElement
	 * @return
	 * @throws ESBException
	 */
	public String generateFlashbackInputXSD(String flashbackId, String uri, String typeName, boolean xmlElement)
			throws ESBException {
		// The message labels the id as triggerId although the value logged is the flashback id.
		if (logger.isLoggable(Level2.DEBUG)) {
			logger.debug("[triggerId=]" + flashbackId + "[uri=]" + uri + "[typeName=]" + typeName + "[xmlElement=]"
					+ xmlElement);
		}
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String xsd = null;
		// The lookup runs before any connection is opened, so an unknown id fails fast with
		// nothing to release.
		FlashbackInfo flashbackInfo = CommInvoker.getLocalService(IFlashbackConfigManager.class)
				.getFlashbackInfo(flashbackId);
		if (flashbackInfo == null) {
			throw new ESBException(ExceptionCode.CONF_DS_DB, "Flashback not find,flashback id:" + flashbackId);
		}
		try {
			HelperContext scope = new SDOHelperContext();
			// create type
			DataObject flashbackInputTypeDesc = SDOUtil.createTypeDescription(scope, uri, typeName);
			// A single ESBExtendAttribute description is shared by every table's element type in
			// this call. Unlike generateXSD, it is always added.
			DataObject esbExtendAttribute = SDOUtil.createTypeDescription(scope, uri, "ESBExtendAttribute");
			// create property
			// FID
			DataObject fProperty = SDOUtil.addPropertyDescription(esbExtendAttribute, SDOTypes.LONG, "FID");
			// OperationType
			DataObject oProperty = SDOUtil.addPropertyDescription(esbExtendAttribute, SDOTypes.STRING, "OperationType");
			if (xmlElement) {
				fProperty.set(SDOUtil.getXmlElement(scope), Boolean.valueOf(true));
				oProperty.set(SDOUtil.getXmlElement(scope), Boolean.valueOf(true));
			}

			// All tables are read through the one data source named by the flashback
			// configuration.
			conn = getConnection(flashbackInfo.getDataSourceName());
			conn.setAutoCommit(false);
			DBType dbType = DBUtil.guessDBType(conn);
			// One Statement serves every table; each table's result set is closed once its
			// metadata has been read, before the next query reuses the statement.
			stmt = conn.createStatement();
			for (FlashbackTableItem item : flashbackInfo.getAllFlashbackTableItems()) {
				// The type name joins schema and table with an underscore, e.g. HR and EMP give
				// HR_EMP, and its collection is HR_EMPCollection.
				String tableTypeName = item.getSchemaName() + "_" + item.getTableName();
				DataObject dataElementTypeDesc = SDOUtil.createTypeDescription(scope, uri, tableTypeName);
				DataObject eProperty = SDOUtil.addPropertyDescription(dataElementTypeDesc, esbExtendAttribute,
						"ESBExtendAttribute");
				if (xmlElement) {
					eProperty.set(SDOUtil.getXmlElement(scope), Boolean.valueOf(true));
				}
				StringBuilder sql = new StringBuilder("");
				StringBuilder tablecolumns = new StringBuilder("");
				StringBuilder primaryKeys = new StringBuilder("");
				StringBuilder tablecolumnssqltype = new StringBuilder("");
				// The length check puts commas only between names, e.g. [ID, NAME] gives "ID,NAME"
				// with no trailing comma.
				for (String col : item.getAllBackupColumns()) {
					if (tablecolumns.length() != 0)
						tablecolumns.append(",");
					tablecolumns.append(col);
				}

				for (String col : item.getAllPrimaryKeyColumns()) {
					if (primaryKeys.length() != 0)
						primaryKeys.append(",");
					primaryKeys.append(col);
				}
				// The result looks like SELECT ID,NAME FROM HR.EMP WHERE 1=0. The false condition
				// returns no rows, yet the driver still reports the selected columns' metadata.
				sql.append("SELECT ").append(tablecolumns).append(" FROM ").append(item.getSchemaName()).append(".")
						.append(item.getTableName()).append(" WHERE 1=0");
				rs = stmt.executeQuery(sql.toString());
				ResultSetMetaData metaData = rs.getMetaData();
				int columnCount = metaData.getColumnCount();
				// The columns are mapped the same way as in generateXSD and are added after the
				// ESBExtendAttribute property.
				for (int i = 1; i <= columnCount; i++) {
					String name = metaData.getColumnLabel(i);
					int columnType = metaData.getColumnType(i);
					// mysql 无符号 int 可能超出 int 范围，按 bigint 处理
					if (dbType == DBType.MYSQL && !metaData.isSigned(i)) {
						if (columnType == Types.INTEGER) {
							columnType = Types.BIGINT;
						}
					}
					Type dataItemType = SDOTypes.getSDOTypeBySQLType(columnType);
					DataObject property = SDOUtil.addPropertyDescription(dataElementTypeDesc, dataItemType, name);
					if (xmlElement) {
						property.set(SDOUtil.getXmlElement(scope), Boolean.valueOf(true));
					}
					tablecolumnssqltype.append(SQLTypeMapper.getTypeStringFromType(metaData.getColumnType(i)))
							.append(",");
				}
				JDBCUtil.close(rs);
				// create type
				DataObject dataSetTypeDesc = SDOUtil.createTypeDescription(scope, uri, tableTypeName + "Collection");
				SDOUtil.addPropertyDescription(dataSetTypeDesc, dataElementTypeDesc, tableTypeName).set(
						"many", Boolean.valueOf(true));
				// The top-level input type refers to the collection by a property of the same
				// name, e.g. HR_EMPCollection.
				DataObject dProperty = SDOUtil.addPropertyDescription(flashbackInputTypeDesc, dataSetTypeDesc,
						tableTypeName + "Collection");
				// define type
				Type dataSetType = scope.getTypeHelper().define(
						dataSetTypeDesc);
				List<Property> properties = dataSetType.getProperties();
				Property property = properties.get(0);
				SDOUtil.setAppInfo(property, "come_from", "one_table");
				// The column list recorded here is the configured backup column list, not the
				// labels the database returned.
				SDOUtil.setAppInfo(property, "tablecolumns", tablecolumns.toString());
				SDOUtil.setAppInfo(property, "primaryKeys", primaryKeys.toString());
				if (xmlElement) {
					dProperty.set(SDOUtil.getXmlElement(scope), Boolean.valueOf(true));
				}
			}

			// The top-level type is defined only after the loop, so every table's collection
			// property is already present on it.
			Type type = scope.getTypeHelper().define(flashbackInputTypeDesc);
			List<Property> properties = type.getProperties();
			// Index 0 is the first table's collection property. With no table items there is no
			// such property, and the exception is wrapped by the generic catch below.
			Property property = properties.get(0);
			// Only this first property carries from_increment; the other collection properties are
			// not tagged.
			SDOUtil.setAppInfo(property, "come_from", "from_increment");

			// generate xsd
			List<Type> types = new ArrayList<Type>();
			types.add(type);
			xsd = scope.getXSDHelper().generate(types);

		} catch (ESBException e) {
			throw new ESBException(ExceptionCode.CONF_DS_DB, e);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.CONF_DS_DB, "Generate XSD by flashbackId error!", e);
		} finally {
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException e) {
				logger.error("roll back error:", e);
			}
			JDBCUtil.close(rs, stmt, conn);
		}
		return xsd;
	}

	/**
	 * 根据Trigger生成XSD
	 * 
	 * @param triggerId
	 *            触发器ID
	 * @param uri
	 *            命名空间
	 * @param typeName
	 *            ENTRY,类型名称
	 * @param xmlElement
	 * @return
	 * @throws ESBException
	 */
	public String generateTriggerInputXSD(String triggerId, String uri, String typeName, boolean xmlElement)
			throws ESBException {
		if (logger.isLoggable(Level2.DEBUG)) {
			logger.debug("[triggerId=]" + triggerId + "[uri=]" + uri + "[typeName=]" + typeName + "[xmlElement=]"
					+ xmlElement);
		}
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String xsd = null;
		// The trigger configuration is looked up before the try, so a missing id raises its own
		// message rather than the generic wrapper.
		TriggerInfo triggerInfo = CommInvoker.getLocalService(ITriggerConfigManager.class)
				.getTriggerInfo(triggerId);
		if (triggerInfo == null) {
			throw new ESBException(ExceptionCode.CONF_DS_DB, "Trigger not find,trigger id:" + triggerId);
		}
		try {
			HelperContext scope = new SDOHelperContext();
			// create type
			DataObject triggerInputTypeDesc = SDOUtil.createTypeDescription(scope, uri, typeName);
			DataObject esbExtendAttribute = SDOUtil.createTypeDescription(scope, uri, "ESBExtendAttribute");
			// create property
			// FID
			DataObject fProperty = SDOUtil.addPropertyDescription(esbExtendAttribute, SDOTypes.LONG, "FID");
			// OperationType
			DataObject oProperty = SDOUtil.addPropertyDescription(esbExtendAttribute, SDOTypes.STRING, "OperationType");
			if (xmlElement) {
				fProperty.set(SDOUtil.getXmlElement(scope), Boolean.valueOf(true));
				oProperty.set(SDOUtil.getXmlElement(scope), Boolean.valueOf(true));
			}

			// Every trigger item is read through the trigger's own data source.
			conn = getConnection(triggerInfo.getDataSourceName());
			conn.setAutoCommit(false);
			DBType dbType = DBUtil.guessDBType(conn);
			stmt = conn.createStatement();
			// The structure matches the flashback variant; only the source of the item list and of
			// the backup and primary-key columns differs.
			for (TriggerItemInfo item : triggerInfo.getAllTriggerItems()) {
				String tableTypeName = item.getSchemaName() + "_" + item.getTableName();
				DataObject dataElementTypeDesc = SDOUtil.createTypeDescription(scope, uri, tableTypeName);
				DataObject eProperty = SDOUtil.addPropertyDescription(dataElementTypeDesc, esbExtendAttribute,
						"ESBExtendAttribute");
				if (xmlElement) {
					eProperty.set(SDOUtil.getXmlElement(scope), Boolean.valueOf(true));
				}
				StringBuilder sql = new StringBuilder("");
				StringBuilder tablecolumns = new StringBuilder("");
				StringBuilder primaryKeys = new StringBuilder("");
				StringBuilder tablecolumnssqltype = new StringBuilder("");
				for (String col : item.getBackupColumns()) {
					if (tablecolumns.length() != 0)
						tablecolumns.append(",");
					tablecolumns.append(col);
				}

				for (String col : item.getPrimaryKeyColumns()) {
					if (primaryKeys.length() != 0)
						primaryKeys.append(",");
					primaryKeys.append(col);
				}
				// The WHERE 1=0 probe returns only metadata for the configured backup columns of
				// schema.table.
				sql.append("SELECT ").append(tablecolumns).append(" FROM ").append(item.getSchemaName()).append(".")
						.append(item.getTableName()).append(" WHERE 1=0");
				rs = stmt.executeQuery(sql.toString());
				ResultSetMetaData metaData = rs.getMetaData();
				int columnCount = metaData.getColumnCount();
				for (int i = 1; i <= columnCount; i++) {
					String name = metaData.getColumnLabel(i);
					int columnType = metaData.getColumnType(i);
					// mysql 无符号 int 可能超出 int 范围，按 bigint 处理
					if (dbType == DBType.MYSQL && !metaData.isSigned(i)) {
						if (columnType == Types.INTEGER) {
							columnType = Types.BIGINT;
						}
					}
					Type dataItemType = SDOTypes.getSDOTypeBySQLType(columnType);
					DataObject property = SDOUtil.addPropertyDescription(dataElementTypeDesc, dataItemType, name);
					if (xmlElement) {
						property.set(SDOUtil.getXmlElement(scope), Boolean.valueOf(true));
					}
					tablecolumnssqltype.append(SQLTypeMapper.getTypeStringFromType(metaData.getColumnType(i)))
							.append(",");
				}
				JDBCUtil.close(rs);
				// create type
				DataObject dataSetTypeDesc = SDOUtil.createTypeDescription(scope, uri, tableTypeName + "Collection");
				SDOUtil.addPropertyDescription(dataSetTypeDesc, dataElementTypeDesc, tableTypeName).set(
						"many", Boolean.valueOf(true));
				DataObject dProperty = SDOUtil.addPropertyDescription(triggerInputTypeDesc, dataSetTypeDesc,
						tableTypeName + "Collection");
				// define type
				Type dataSetType = scope.getTypeHelper().define(dataSetTypeDesc);
				List<Property> properties = dataSetType.getProperties();
				Property property = properties.get(0);
				SDOUtil.setAppInfo(property, "come_from", "one_table");
				SDOUtil.setAppInfo(property, "tablecolumns", tablecolumns.toString());
				SDOUtil.setAppInfo(property, "primaryKeys", primaryKeys.toString());
				if (xmlElement) {
					dProperty.set(SDOUtil.getXmlElement(scope), Boolean.valueOf(true));
				}
			}

			// This is defined last, so the top-level type already holds one collection property
			// per trigger item.
			Type type = scope.getTypeHelper().define(triggerInputTypeDesc);
			List<Property> properties = type.getProperties();
			// With no trigger items the type has no properties; get(0) then throws, and the
			// generic catch wraps the exception.
			Property property = properties.get(0);
			SDOUtil.setAppInfo(property, "come_from", "from_increment");

			// generate xsd
			List<Type> types = new ArrayList<Type>();
			types.add(type);
			xsd = scope.getXSDHelper().generate(types);

		} catch (ESBException e) {
			throw new ESBException(ExceptionCode.CONF_DS_DB, e);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.CONF_DS_DB, "Generate XSD by triggerId error!", e);
		} finally {
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException e) {
				logger.error("roll back error:", e);
			}
			JDBCUtil.close(rs, stmt, conn);
		}
		return xsd;
	}

	/**
	 * Builds the input XSD for a CDC configuration in the same shape as the trigger and flashback
	 * variants. The columns come from each item's published columns, and the names from its source
	 * schema and table.
	 */
	public String generateCDCInputXSD(String cdcId, String uri, String typeName, boolean xmlElement)
			throws ESBException {
		if (logger.isLoggable(Level2.DEBUG)) {
			logger.debug("[cdcId=]" + cdcId + "[uri=]" + uri + "[typeName=]" + typeName + "[xmlElement=]" + xmlElement);
		}
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String xsd = null;
		// The lookup happens before the try, so an unknown CDC id yields its own "CDC not find"
		// exception.
		CDCInfo cdcInfo = CommInvoker.getLocalService(ICDCConfigManager.class)
				.getCDCInfoById(cdcId);
		if (cdcInfo == null) {
			throw new ESBException(ExceptionCode.CONF_DS_DB, "CDC not find,CDC id:" + cdcId);
		}
		try {
			HelperContext scope = new SDOHelperContext();
			// create type
			DataObject cdcInputTypeDesc = SDOUtil.createTypeDescription(scope, uri, typeName);
			DataObject esbExtendAttribute = SDOUtil.createTypeDescription(scope, uri, "ESBExtendAttribute");
			// create property
			// FID
			DataObject fProperty = SDOUtil.addPropertyDescription(esbExtendAttribute, SDOTypes.LONG, "FID");
			// OperationType
			DataObject oProperty = SDOUtil.addPropertyDescription(esbExtendAttribute, SDOTypes.STRING, "OperationType");
			if (xmlElement) {
				fProperty.set(SDOUtil.getXmlElement(scope), Boolean.valueOf(true));
				oProperty.set(SDOUtil.getXmlElement(scope), Boolean.valueOf(true));
			}

			conn = getConnection(cdcInfo.getDataSourceName());
			conn.setAutoCommit(false);
			DBType dbType = DBUtil.guessDBType(conn);
			stmt = conn.createStatement();
			for (CDCItemInfo item : cdcInfo.getAllCDCItems()) {
				// Type names come from the source schema and source table, e.g. SALES and ORDERS
				// give SALES_ORDERS.
				String tableTypeName = item.getSourceSchema() + "_" + item.getSourceTable();
				DataObject dataElementTypeDesc = SDOUtil.createTypeDescription(scope, uri, tableTypeName);
				DataObject eProperty = SDOUtil.addPropertyDescription(dataElementTypeDesc, esbExtendAttribute,
						"ESBExtendAttribute");
				if (xmlElement) {
					eProperty.set(SDOUtil.getXmlElement(scope), Boolean.valueOf(true));
				}
				StringBuilder sql = new StringBuilder("");
				StringBuilder primaryKeys = new StringBuilder("");
				StringBuilder tablecolumns = new StringBuilder("");
				StringBuilder tablecolumnssqltype = new StringBuilder("");
				// Only the published columns are selected and probed, so the element type holds
				// exactly those columns.
				for (String col : item.getPubColumns()) {
					if (tablecolumns.length() != 0)
						tablecolumns.append(",");
					tablecolumns.append(col);
				}

				for (String col : item.getPrimaryKeys()) {
					if (primaryKeys.length() != 0)
						primaryKeys.append(",");
					primaryKeys.append(col);
				}

				// The SQL has the form SELECT cols FROM sourceSchema.sourceTable WHERE 1=0 and
				// yields metadata with no rows.
				sql.append("SELECT ").append(tablecolumns).append(" FROM ").append(item.getSourceSchema()).append(".")
						.append(item.getSourceTable()).append(" WHERE 1=0");
				rs = stmt.executeQuery(sql.toString());
				ResultSetMetaData metaData = rs.getMetaData();
				int columnCount = metaData.getColumnCount();
				for (int i = 1; i <= columnCount; i++) {
					String name = metaData.getColumnLabel(i);
					int columnType = metaData.getColumnType(i);
					// mysql 无符号 int 可能超出 int 范围，按 bigint 处理
					if (dbType == DBType.MYSQL && !metaData.isSigned(i)) {
						if (columnType == Types.INTEGER) {
							columnType = Types.BIGINT;
						}
					}
					Type dataItemType = SDOTypes.getSDOTypeBySQLType(columnType);
					DataObject property = SDOUtil.addPropertyDescription(dataElementTypeDesc, dataItemType, name);
					if (xmlElement) {
						property.set(SDOUtil.getXmlElement(scope), Boolean.valueOf(true));
					}
					tablecolumnssqltype.append(SQLTypeMapper.getTypeStringFromType(metaData.getColumnType(i)))
							.append(",");
				}
				JDBCUtil.close(rs);
				// create type
				DataObject dataSetTypeDesc = SDOUtil.createTypeDescription(scope, uri, tableTypeName + "Collection");
				SDOUtil.addPropertyDescription(dataSetTypeDesc, dataElementTypeDesc, tableTypeName).set(
						"many", Boolean.valueOf(true));
				// define type
				Type dataSetType = scope.getTypeHelper().define(
						dataSetTypeDesc);
				List<Property> properties = dataSetType.getProperties();
				Property property = properties.get(0);
				SDOUtil.setAppInfo(property, "come_from", "one_table");
				SDOUtil.setAppInfo(property, "tablecolumns", tablecolumns.toString());
				SDOUtil.setAppInfo(property, "primaryKeys", primaryKeys.toString());
				// Unlike the trigger and flashback variants, the top-level property is added here
				// using the already defined Type, after the collection's app info has been set.
				DataObject dProperty = SDOUtil.addPropertyDescription(cdcInputTypeDesc, dataSetType, tableTypeName + "Collection");
				if (xmlElement) {
					dProperty.set(SDOUtil.getXmlElement(scope), Boolean.valueOf(true));
				}
			}

			// Defined once every CDC item has added its collection property.
			Type type = scope.getTypeHelper().define(cdcInputTypeDesc);
			List<Property> properties = type.getProperties();
			Property property = properties.get(0);
			SDOUtil.setAppInfo(property, "come_from", "from_increment");

			// generate xsd
			List<Type> types = new ArrayList<Type>();
			types.add(type);
			xsd = scope.getXSDHelper().generate(types);

		} catch (ESBException e) {
			throw new ESBException(ExceptionCode.CONF_DS_DB, e);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.CONF_DS_DB, "Generate XSD by cdcId error!", e);
		} finally {
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException e) {
				logger.error("roll back error:", e);
			}
			JDBCUtil.close(rs, stmt, conn);
		}
		return xsd;
	}

	/**
	 * 根据多个SQL生成XSD
	 * 
	 * @param configs
	 *            查询语句和表名称集合
	 * @param uri
	 *            命名空间
	 * @param typeName
	 *            类型名称
	 * @param xmlElement
	 *            类型元素是否是xmlElement
	 * @return XSD
	 * @throws ESBException
	 */
	public String generateTableInputXSD(List<TableInputConfig> configs, String uri, String typeName, boolean xmlElement)
			throws ESBException {
		// Helper-context creation and type building outside the loop's try are not wrapped, so
		// their failures reach the caller unchanged.
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String xsd = null;

		// A single context collects the element and collection types of every config, so table
		// names must differ across configs, or the descriptions collide.
		HelperContext scope = new SDOHelperContext();
		DataObject tableInputTypeDesc = SDOUtil.createTypeDescription(scope, uri, typeName);

		// Each config may name its own data source, so a connection is opened and closed for each
		// config in turn.
		for (TableInputConfig config : configs) {
			// Declared before the try because the type building after the finally block needs the
			// table name, the element description and the column list.
			String tableTypeName = "";
			DataObject dataElementTypeDesc = null;
			StringBuilder tablecolumns = new StringBuilder("");
			try {
				tableTypeName = config.getTableName();
				dataElementTypeDesc = SDOUtil.createTypeDescription(scope, uri, tableTypeName);
				conn = getConnection(config.getDatasource());
				conn.setAutoCommit(false);
				DBType dbType = DBUtil.guessDBType(conn);
				// 包装查询语句，只取元数据
				String wrappedSQL;
				// MySQL gets the LIMIT-based wrapper and every other database the WHERE-based one.
				// In both cases the query is used only for its column metadata.
				if (dbType == DBType.MYSQL) {
					wrappedSQL = SQLUtil.wrapSQLWithLimit1(config.getSql());
				} else {
					wrappedSQL = SQLUtil.wrapSQLWithWhere1Equal2(config.getSql());
				}
				// A prepared statement is used, but no parameters are bound, so the wrapped SQL
				// must not contain placeholders.
				stmt = conn.prepareStatement(wrappedSQL);
				rs = stmt.executeQuery();
				ResultSetMetaData metaData = rs.getMetaData();
				int columnCount = metaData.getColumnCount();
				for (int i = 1; i <= columnCount; i++) {
					String name = metaData.getColumnLabel(i);
					int columnType = metaData.getColumnType(i);
					// mysql 无符号 int 可能超出 int 范围，按 bigint 处理
					if (dbType == DBType.MYSQL && !metaData.isSigned(i)) {
						if (columnType == Types.INTEGER) {
							columnType = Types.BIGINT;
						}
					}
					Type dataItemType = SDOTypes.getSDOTypeBySQLType(columnType);
					DataObject property = SDOUtil.addPropertyDescription(dataElementTypeDesc, dataItemType, name);
					if (xmlElement) {
						property.set(SDOUtil.getXmlElement(scope), Boolean.valueOf(true));
					}
					// Builds the comma list without a trailing comma, e.g. labels A then B give
					// "A,B".
					if (tablecolumns.length() == 0)
						tablecolumns.append(name);
					else
						tablecolumns.append(",").append(name);
				}

			} catch (ESBException e) {
				// Any failure aborts the whole call; the types already built for earlier configs
				// are dropped with the local context.
				throw new ESBException(ExceptionCode.CONF_DS_DB, e);
			} catch (SQLException e) {
				throw new ESBException(ExceptionCode.CONF_DS_DB, "数据库操作失败", e);
			} catch (Exception e) {
				throw new ESBException(ExceptionCode.CONF_DS_DB, "Generate XSD by table Input error!", e);
			} finally {
				// The finally block runs at the end of every iteration, so this config's
				// connection is rolled back and closed before the next config reassigns conn.
				try {
					if (conn != null) {
						conn.rollback();
					}
				} catch (SQLException e) {
					logger.error("roll back error:", e);
				}
				JDBCUtil.close(rs, stmt, conn);
			}

			// The collection type is built after the connection is released; it needs only the
			// element description and the column list captured above.
			DataObject dataSetTypeDesc = SDOUtil.createTypeDescription(scope, uri, tableTypeName + "Collection");
			SDOUtil.addPropertyDescription(dataSetTypeDesc, dataElementTypeDesc, tableTypeName).set(
					"many", Boolean.valueOf(true));
			Type dataSetType = scope.getTypeHelper().define(dataSetTypeDesc);
			List<Property> properties = dataSetType.getProperties();
			Property property = properties.get(0);
			SDOUtil.setAppInfo(property, "come_from", "one_table");
			SDOUtil.setAppInfo(property, "tablecolumns", tablecolumns.toString());
			// The primary key string is taken from the config as given; nothing here checks it
			// against the database.
			SDOUtil.setAppInfo(property, "primaryKeys", config.getPrimaryKey());
			DataObject dProperty = SDOUtil.addPropertyDescription(tableInputTypeDesc, dataSetType, tableTypeName
					+ "Collection");
			if (xmlElement) {
				dProperty.set(SDOUtil.getXmlElement(scope), Boolean.valueOf(true));
			}
		}
		// An empty configs list leaves the type without properties, and get(0) then throws outside
		// any catch.
		Type type = scope.getTypeHelper().define(tableInputTypeDesc);
		List<Property> properties = type.getProperties();
		Property property = properties.get(0);
		// This marker distinguishes table-input schemas from the increment-based ones, which use
		// from_increment.
		SDOUtil.setAppInfo(property, "come_from", "from_table_input");

		// generate xsd
		List<Type> types = new ArrayList<Type>();
		types.add(type);
		xsd = scope.getXSDHelper().generate(types);
		return xsd;
	}

	/**
	 * 获取给定表的列信息
	 * 
	 * @param dsName
	 *            数据源
	 * @param schema
	 *            用户名
	 * @param tableName
	 *            表名
	 * @return List<ColumnMetadata>
	 * @throws ESBException
	 */
	@Override
	public List<ColumnMetadata> getColumns(String dsName, String schema, String tableName) throws ESBException {
		// The variables sit outside the try so the outer finally can close them; sql is kept for
		// the error message.
		Connection cn = null;
		ResultSet rs = null;
		Statement st = null;
		String sql = null;
		List<ColumnMetadata> list = new ArrayList<ColumnMetadata>();
		Set<String> primaryKeys = new HashSet<String>();
		try {
			cn = getConnection(dsName);
			DatabaseMetaData dbMeta = cn.getMetaData();
			// The configured database type is needed so that amendSchema can drop the schema for
			// Access and FoxPro.
			DataSourceInfo dsInfo = DataSourceConfigManager.getInstance().getDataSource(dsName);
			schema = amendSchema(schema, dsInfo.getDbType());
			// get primary keys
			try {
				rs = dbMeta.getPrimaryKeys(cn.getCatalog(), schema, tableName);

				while (rs.next()) {
					String colName = rs.getString("COLUMN_NAME");
					// Names are trimmed and upper-cased so matching ignores case and padding, e.g.
					// " id " and "Id" both match as ID.
					primaryKeys.add(colName.trim().toUpperCase());
				}
			} catch (SQLException e) {
				if (logger.isLoggable(Level2.DEBUG)) {
					logger.debug("Failed to retrieve primary keys", e);
				}
			} finally {
				// This result set is closed here because rs is reused for the column query below.
				JDBCUtil.close(rs);
			}

			// Produces the bracket-quoted form for SQL Server and plain schema.table for other
			// databases.
			String schema_tableName = getSchemaDotTable(cn, schema, tableName);
			// WHERE 1=0 returns no rows; only the column metadata of the table is read.
			sql = "select * from " + schema_tableName + " where 1=0";
			st = cn.createStatement();
			rs = st.executeQuery(sql);

			ResultSetMetaData metadata = rs.getMetaData();
			for (int i = 1; i <= metadata.getColumnCount(); i++) {
				// The column name is used here, not the label, which is what the primary-key set
				// is compared against.
				String colName = metadata.getColumnName(i);
				int dataType = metadata.getColumnType(i);
				String typeName = metadata.getColumnTypeName(i);
				ColumnMetadata col = new ColumnMetadata();
				col.setColumnName(colName);
				col.setColumnType(dataType);
				// Matching uses the same trim and upper-case normalisation as the key set.
				col.setPrimaryKey(primaryKeys.contains(colName.trim().toUpperCase()));
				col.setTypeName(typeName);

				list.add(col);
			}
		} catch (ESBException e) {
			// Every failure path logs before rethrowing, so the cause is recorded even if the
			// caller discards the exception.
			logger.error("Failed to get columns", e);
			throw new ESBException(ExceptionCode.CONF_DS_DB, e);
		} catch (SQLException e) {
			logger.error("Failed to get columns", e);
			throw new ESBException(ExceptionCode.CONF_DS_DB, "数据库操作失败, sql: [" + sql + "]", e);
		} catch (Exception e) {
			logger.error("Failed to get columns", e);
			throw new ESBException(ExceptionCode.CONF_DS_DB, "获取数据表列信息失败", e);
		} finally {
			JDBCUtil.close(rs, st, cn);
		}
		return list;
	}

	/**
	 * SQL Server is detected by the driver's product name containing "SQL Server". An empty schema
	 * yields the bare table name for every database.
	 */
	private String getSchemaDotTable(Connection conn, String schema, String tableName) throws SQLException {
		String schema_tableName;
		if (conn.getMetaData().getDatabaseProductName().contains("SQL Server")) {
			if (StringUtil.isNullOrEmpty(schema)) {
				schema_tableName = surroundWithBracket(tableName);
			} else {
				// Both parts are bracket-quoted separately, e.g. dbo and Order give [dbo].[Order].
				schema_tableName = surroundWithBracket(schema) + "." + surroundWithBracket(tableName);
			}
		} else {
			// Non-SQL Server databases get no quoting, e.g. HR and EMP give HR.EMP.
			schema_tableName = StringUtil.isNullOrEmpty(schema) ? tableName : schema + "." + tableName +"";
		}
		return schema_tableName;
	}

	/**
	 * Existing brackets are stripped before wrapping, so "[Order]" becomes "[Order]" and "a]b"
	 * becomes "[ab]".
	 */
	private String surroundWithBracket(String dbObj) {
		return "[" + dbObj.replace("[", "").replace("]", "") + "]";
	}

	/**
	 * 获取本表外键所引用的主键所在表名
	 * 
	 * @param dsName
	 * @param schema
	 * @param tableName
	 * @return
	 * @throws ESBException
	 */
	public List<String> getDependTableNames(String dsName, String schema, String tableName) throws ESBException {
		Connection cn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<String> pkTableNames = new ArrayList<String>();
		// The configured type is read before the try, so it decides between the Oracle catalog
		// path and the JDBC metadata path.
		DataSourceInfo dsInfo = DataSourceConfigManager.getInstance().getDataSource(dsName);
		DBType dbType = dsInfo.getDbType();
		try {
			cn = getConnection(dsName);

			// Oracle takes two catalog queries. The first finds the constraints that this table's
			// foreign keys reference; the second finds the tables owning those primary-key
			// constraints.
			if (dbType.getType().startsWith("ORACLE")) {
				List<String> primaryKeys = new ArrayList<String>();
				// For a referential constraint, R_CONSTRAINT_NAME names the constraint on the
				// referenced table.
				String sql = "SELECT R_CONSTRAINT_NAME FROM ALL_CONSTRAINTS WHERE CONSTRAINT_TYPE='R' AND OWNER=? AND TABLE_NAME=?";
				ps = cn.prepareStatement(sql);
				ps.setString(1, schema);
				ps.setString(2, tableName);
				rs = ps.executeQuery();
				while (rs.next()) {
					primaryKeys.add(rs.getString(1));
				}
				// Closed now because rs and ps are reassigned for the second query.
				JDBCUtil.close(rs, ps);
				// A table without foreign keys returns the empty list at once; the finally block
				// still closes the connection.
				if (primaryKeys.size() == 0) {
					return pkTableNames;
				}
				// One placeholder is added for each constraint name, and the last comma is
				// removed, e.g. three names give "?,?,?".
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < primaryKeys.size(); i++) {
					sb.append("?").append(",");
				}
				sb.deleteCharAt(sb.length() - 1);
				// OWNER=? limits matches to primary-key constraints owned by the same schema as
				// the queried table.
				sql = "SELECT * FROM ALL_CONSTRAINTS WHERE CONSTRAINT_TYPE='P' AND OWNER=? AND CONSTRAINT_NAME IN("
						+ sb.toString() + ")";
				ps = cn.prepareStatement(sql);
				// Parameter 1 is the owner; the constraint names fill positions 2 to n+1 in list
				// order.
				int i = 1;
				ps.setString(i++, schema);
				for (String key : primaryKeys) {
					ps.setString(i++, key);
				}
				rs = ps.executeQuery();
				while (rs.next()) {
					String name = rs.getString("TABLE_NAME");
					pkTableNames.add(name);
				}
			} else {
				// Other databases use imported keys. The driver returns one row per foreign-key
				// column, so a table referenced through a two-column key appears twice.
				DatabaseMetaData dbMeta = cn.getMetaData();
				schema = amendSchema(schema, dbType);
				rs = dbMeta.getImportedKeys(cn.getCatalog(), schema, tableName);
				while (rs.next()) {
					String name = rs.getString("PKTABLE_NAME");
					pkTableNames.add(name);
				}
			}
		} catch (ESBException e) {
			throw new ESBException(ExceptionCode.CONF_DS_DB, e);
		} catch (SQLException e) {
			logger.error("Failed to get depend table names", e);
			throw new ESBException(ExceptionCode.CONF_DS_DB, "数据库操作失败", e);
		} catch (Exception e) {
			logger.error("Failed to get depend table names", e);
			throw new ESBException(ExceptionCode.CONF_DS_DB, "Failed to get depend table names", e);
		} finally {
			JDBCUtil.close(rs, ps, cn);
		}
		return pkTableNames;
	}

	/**
	 * 获取通过外键引用本表的其他表名称
	 * 
	 * @param dsName
	 * @param schema
	 * @param tableName
	 * @return
	 * @throws ESBException
	 */
	public List<String> getReferencedTableNames(String dsName, String schema, String tableName) throws ESBException {
		// 排除ACCESS、FOXPRO数据库
		DataSourceInfo dsInfo = DataSourceConfigManager.getInstance().getDataSource(dsName);
		DBType dbType = dsInfo.getDbType();
		// Access and FoxPro return an immutable empty list without opening a connection.
		if (DBType.ACCESS.equals(dbType) || DBType.FOXPRO.equals(dbType)) {
			return Collections.emptyList();
		}
		Connection cn = null;
		ResultSet rs = null;
		List<String> pkTableNames = new ArrayList<String>();
		try {
			cn = getConnection(dsName);
			DatabaseMetaData dbMeta = cn.getMetaData();
			schema = amendSchema(schema, dbType);
			// Exported keys list foreign-key columns in other tables that point at this table's
			// primary key, one row per column, so names can repeat.
			rs = dbMeta.getExportedKeys(cn.getCatalog(), schema, tableName);
			while (rs.next()) {
				String name = rs.getString("FKTABLE_NAME");
				pkTableNames.add(name);
			}
		} catch (ESBException e) {
			throw new ESBException(ExceptionCode.CONF_DS_DB, e);
		} catch (SQLException e) {
			logger.error("Failed to get referenced table names", e);
			throw new ESBException(ExceptionCode.CONF_DS_DB, "数据库操作失败", e);
		} catch (Exception e) {
			logger.error("Failed to get referenced table names", e);
			throw new ESBException(ExceptionCode.CONF_DS_DB, "Failed to get referenced table names", e);
		} finally {
			JDBCUtil.close(rs, cn);
		}
		return pkTableNames;
	}

	/**
	 * 获取主键字段列表
	 * 
	 * @param dsName
	 * @param schema
	 * @param tableName
	 * @return
	 * @throws ESBException
	 */
	public List<String> getPKColumnNames(String dsName, String schema, String tableName) throws ESBException {
		Connection cn = null;
		ResultSet rs = null;
		List<String> pkColNames = new ArrayList<String>();
		try {
			cn = getConnection(dsName);
			DatabaseMetaData dbMeta = cn.getMetaData();
			DataSourceInfo dsInfo = DataSourceConfigManager.getInstance().getDataSource(dsName);
			DBType dbType = dsInfo.getDbType();
			schema = amendSchema(schema, dbType);
			// JDBC returns primary-key rows ordered by column name, not by their position in the
			// key, so the list follows that order.
			rs = dbMeta.getPrimaryKeys(cn.getCatalog(), schema, tableName);
			while (rs.next()) {
				String colName = rs.getString("COLUMN_NAME");
				pkColNames.add(colName);
			}
		} catch (ESBException e) {
			throw new ESBException(ExceptionCode.CONF_DS_DB, e);
		} catch (SQLException e) {
			logger.error("Failed to get primary key Column Names", e);
			throw new ESBException(ExceptionCode.CONF_DS_DB, "数据库操作失败", e);
		} catch (Exception e) {
			logger.error("Failed to get primary key Column Names", e);
			throw new ESBException(ExceptionCode.CONF_DS_DB, "Failed to get primary key Column Names", e);
		} finally {
			JDBCUtil.close(rs, cn);
		}
		return pkColNames;
	}

	/**
	 * 获取指定schema下的存储过程名称
	 * 
	 * @param dsName
	 * @param schema
	 * @return
	 * @throws ESBException
	 */
	public List<String> getProcedures(String dsName, String schema) throws ESBException {
		// Returns an empty mutable list without opening a connection when either argument is null
		// or empty.
		if (StringUtil.isNullOrEmpty(dsName) || StringUtil.isNullOrEmpty(schema)) {
			return new ArrayList<String>(0);
		}
		List<String> procedureList = new ArrayList<String>();
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = getConnection(dsName);
			DataSourceInfo dsInfo = DataSourceConfigManager.getInstance().getDataSource(dsName);
			DBType dbType = dsInfo.getDbType();
			schema = amendSchema(schema, dbType);
			// For Access and FoxPro, amendSchema yields null, and the connection's user name is
			// used as the schema pattern instead.
			if (StringUtil.isNullOrEmpty(schema)) {
				schema = conn.getMetaData().getUserName();
			}
			DatabaseMetaData dbMeta = conn.getMetaData();
			// The "%" pattern matches every procedure name in the schema.
			rs = dbMeta.getProcedures(conn.getCatalog(), schema, "%");
			while (rs.next()) {
				String name = rs.getString("PROCEDURE_NAME");
				procedureList.add(name);
			}
		} catch (ESBException e) {
			logger.error("Failed to get the procedure", e);
			throw new ESBException(ExceptionCode.CONF_DS_DB, e);
		} catch (SQLException e) {
			logger.error("Failed to get the procedure", e);
			throw new ESBException(ExceptionCode.CONF_DS_DB, "数据库操作失败", e);
		} finally {
			JDBCUtil.close(rs, conn);
		}
		return procedureList;
	}

	/**
	 * 获取存储过程参数信息
	 * 
	 * @param dsName
	 * @param schema
	 * @param procedureName
	 * @return
	 * @throws ESBException
	 */
	public List<ColumnMetadata> getProcedureColumns(String dsName, String schema, String procedureName)
			throws ESBException {
		if (StringUtil.isNullOrEmpty(dsName) || StringUtil.isNullOrEmpty(schema)
				|| StringUtil.isNullOrEmpty(procedureName)) {
			// Unlike getProcedures, the early result here is an immutable empty list.
			return Collections.emptyList();
		}
		List<ColumnMetadata> procedureColumns = new ArrayList<ColumnMetadata>();
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = getConnection(dsName);
			DataSourceInfo dsInfo = DataSourceConfigManager.getInstance().getDataSource(dsName);
			DBType dbType = dsInfo.getDbType();
			schema = amendSchema(schema, dbType);
			if (StringUtil.isNullOrEmpty(schema)) {
				schema = conn.getMetaData().getUserName();
			}
			DatabaseMetaData dbMeta = conn.getMetaData();
			// The "%" column pattern returns every parameter and result column of the procedure.
			rs = dbMeta.getProcedureColumns(conn.getCatalog(), schema, procedureName, "%");
			while (rs.next()) {
				ColumnMetadata columnMetadata = new ColumnMetadata();
				columnMetadata.setColumnName(rs.getString("COLUMN_NAME"));
				// In getProcedureColumns rows, COLUMN_TYPE is the parameter kind (in, out, in-out,
				// return and so on), while DATA_TYPE holds the SQL type code.
				columnMetadata.setColumnType(rs.getInt("COLUMN_TYPE"));
				columnMetadata.setDataType(rs.getInt("DATA_TYPE"));
				columnMetadata.setTypeName(rs.getString("TYPE_NAME"));
				procedureColumns.add(columnMetadata);
			}
		} catch (ESBException e) {
			logger.error("Failed to get the procedure columns", e);
			throw new ESBException(ExceptionCode.CONF_DS_DB, e);
		} catch (SQLException e) {
			logger.error("Failed to get the procedure columns", e);
			throw new ESBException(ExceptionCode.CONF_DS_DB, "数据库操作失败", e);
		} finally {
			JDBCUtil.close(rs, conn);
		}
		return procedureColumns;
	}

	/**
	 * 返回指定数据源中的所有schema
	 */
	@Override
	public List<String> getSchemas(String dsName) throws ESBException {
		// 排除ACCESS、FOXPRO数据库
		DataSourceInfo dsInfo = DataSourceConfigManager.getInstance().getDataSource(dsName);
		DBType dbType = dsInfo.getDbType();
		// Access and FoxPro have no schemas to list, so they return an immutable empty list
		// without connecting.
		if (DBType.ACCESS.equals(dbType) || DBType.FOXPRO.equals(dbType)) {
			return Collections.emptyList();
		}
		List<String> list = new ArrayList<String>();
		Connection cn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			cn = getConnection(dsName);
			// For MySQL the current database stands for the schema, so at most one name is
			// returned.
			if (DBType.MYSQL.equals(dbType)) {
				ps = cn.prepareStatement("SELECT DATABASE()");
				rs = ps.executeQuery();
				while (rs.next()) {
					list.add(rs.getString(1));
				}
			} else if (DBType.MSSQL2000.equals(dbType)) {
				// The SQL Server 2000 branch lists the users that have a login SID.
				ps = cn.prepareStatement("SELECT NAME 'TABLE_SCHEMA' FROM SYSUSERS WHERE SID IS NOT NULL");
				rs = ps.executeQuery();
				while (rs.next()) {
					list.add(rs.getString(1));
				}
			} else if (DBType.MSSQL2005.equals(dbType) || DBType.MSSQL2008.equals(dbType)) {
				// The SQL Server 2005/2008 branch lists the schemas whose owning principal has a
				// SID and is not a role (type R).
				ps = cn.prepareStatement("SELECT S1.NAME 'TABLE_SCHEM' FROM SYS.SCHEMAS S1,SYS.DATABASE_PRINCIPALS S2 WHERE S1.PRINCIPAL_ID = S2.PRINCIPAL_ID AND S2.TYPE!='R' AND S2.SID IS NOT NULL");
				rs = ps.executeQuery();
				while (rs.next()) {
					list.add(rs.getString(1));
				}
			} else {
				// Any other type, including plain MSSQL, falls back to the driver's getSchemas and
				// reads TABLE_SCHEM.
				DatabaseMetaData meta = cn.getMetaData();
				rs = meta.getSchemas();
				while (rs.next()) {
					list.add(rs.getString("TABLE_SCHEM"));
				}
			}
		} catch (ESBException e) {
			logger.error("Failed to get schemas", e);
			throw new ESBException(ExceptionCode.CONF_DS_DB, e);
		} catch (Exception e) {
			logger.error("Failed to get schemas", e);
			throw new ESBException(ExceptionCode.CONF_DS_DB, "Failed to get schemas", e);
		} finally {
			JDBCUtil.close(rs, ps, cn);
		}
		return list;
	}

	/**
	 * 返回指定数据源指定schema拥有的sequence列表
	 */
	public List<String> getSequences(String dsName, String schema) throws ESBException {
		Connection cn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		List<String> list = new ArrayList<String>();
		try {
			cn = getConnection(dsName);
			DataSourceInfo dsInfo = DataSourceConfigManager.getInstance().getDataSource(dsName);
			DBType dbType = dsInfo.getDbType();
			schema = amendSchema(schema, dbType);
			// The owner filter comes from the amended schema, which is null for Access and FoxPro.
			String sql = "SELECT SEQUENCE_NAME FROM ALL_SEQUENCES WHERE SEQUENCE_OWNER=?";
			ps = cn.prepareStatement(sql);
			ps.setString(1, schema);
			rs = ps.executeQuery();
			while (rs.next()) {
				String sequenceName = rs.getString("SEQUENCE_NAME");
				list.add(sequenceName);
			}
		} catch (ESBException e) {
			logger.error("Failed to get sequences", e);
			throw new ESBException(ExceptionCode.CONF_DS_DB, e);
		} catch (Exception e) {
			logger.error("Failed to get sequences", e);
			throw new ESBException(ExceptionCode.CONF_DS_DB, "Failed to get sequences", e);
		} finally {
			JDBCUtil.close(rs, ps, cn);
		}
		return list;
	}

	/**
	 * The schema is passed to the metadata calls as given, without amendSchema.
	 */
	public TableMetaData getTableInfo(String dsName, String schema, String tableName) throws ESBException {
		Connection conn = null;
		ResultSet rs = null;
		TableMetaData table = new TableMetaData();

		table.setSchema(schema);
		table.setTableName(tableName);
		try {
			conn = getConnection(dsName);
			DatabaseMetaData dbMeta = conn.getMetaData();
			// A null column pattern means every column of the table is returned.
			rs = dbMeta.getColumns(conn.getCatalog(), schema, tableName, null);

			while (rs.next()) {
				ColumnMetadata info = new ColumnMetadata();
				String columnName = rs.getString("COLUMN_NAME");
				int jdbcType = rs.getInt("DATA_TYPE");
				info.setColumnName(columnName);
				info.setColumnType(jdbcType);

				table.addNormalColumn(info);
			}
			JDBCUtil.close(rs);

			List<ColumnMetadata> normalColumns = table.getNormalColumns();
			List<ColumnMetadata> needRemove = new ArrayList<ColumnMetadata>();
			// Primary keys are looked up only when some columns were found, so a missing table
			// skips that query.
			if (!normalColumns.isEmpty()) {
				rs = dbMeta.getPrimaryKeys(conn.getCatalog(), schema, tableName);
				while (rs.next()) {
					String columnName = rs.getString("COLUMN_NAME");
					for (int i = 0; i < normalColumns.size(); i++) {
						ColumnMetadata info = normalColumns.get(i);
						// Matching here is exact and case-sensitive, unlike getColumns, which
						// normalises both sides.
						if (columnName.equals(info.getColumnName())) {
							// 该列是主键列,添加到pkColumns中
							table.addPkColumn(info);
							// Key columns are added to the primary-key list during the scan and
							// removed from the normal columns only after the scan ends.
							needRemove.add(info);
						}
					}
				}
			}

			for (ColumnMetadata columnMetadata : needRemove) {
				table.removeNormalColumn(columnMetadata);
			}
			JDBCUtil.close(rs);

			// Exported keys are the references from other tables into this one, so this table is
			// the primary-key side.
			rs = dbMeta.getExportedKeys(conn.getCatalog(), schema, tableName);
			List<TableRefInfo> beRefTables = new ArrayList<TableRefInfo>();
			while (rs.next()) {
				TableRefInfo ref = getTableRefInfo(rs);
				beRefTables.add(ref);
				// When the caller gave no schema, it is taken from the first reference, since
				// PKTABLE_SCHEM is this table's own schema.
				if (StringUtil.isNullOrEmpty(table.getSchema())) {
					table.setSchema(ref.getPkTableSchema());
				}
			}
			table.setBeRefTables(beRefTables);
			JDBCUtil.close(rs);

			// Imported keys are this table's own foreign keys, so here FKTABLE_SCHEM is this
			// table's schema.
			rs = dbMeta.getImportedKeys(conn.getCatalog(), schema, tableName);
			List<TableRefInfo> refTables = new ArrayList<TableRefInfo>();
			while (rs.next()) {
				TableRefInfo ref = getTableRefInfo(rs);
				refTables.add(ref);
				if (StringUtil.isNullOrEmpty(table.getSchema())) {
					table.setSchema(ref.getFkTableSchema());
				}
			}
			table.setRefTables(refTables);
		} catch (ESBException e) {
			throw new ESBException(ExceptionCode.CONF_DS_DB, e);
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.CONF_DS_DB, "数据库操作失败", e);
		} finally {
			JDBCUtil.close(rs, conn);
		}
		return table;
	}

	public List<String> getTables(String dsName, String schema) throws ESBException {
		Connection cn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<String> list = new ArrayList<String>();
		DataSourceInfo dsInfo = DataSourceConfigManager.getInstance().getDataSource(dsName);
		// Unlike several lookups in this class, an unknown data source gets its own message rather
		// than a failure from the null.
		if (dsInfo == null) {
			logger.error("Failed to get tables");
			throw new ESBException(ExceptionCode.CONF_DS_DB, "数据源不存在");
		}
		DBType dbType = dsInfo.getDbType();
		try {
			cn = getConnection(dsName);
			// On Oracle, an empty schema lists every table in ALL_TABLES across all owners;
			// otherwise only the given owner's tables.
			if (dbType.getType().startsWith("ORACLE")) {
				if (StringUtil.isNullOrEmpty(schema)) {
					String sql = "SELECT TABLE_NAME FROM ALL_TABLES";
					ps = cn.prepareStatement(sql);
				} else {
					String sql = "SELECT TABLE_NAME FROM ALL_TABLES WHERE OWNER=?";
					ps = cn.prepareStatement(sql);
					ps.setString(1, schema);
				}
				rs = ps.executeQuery();
			} else {
				DatabaseMetaData meta = cn.getMetaData();
				schema = amendSchema(schema, dbType);
				if (DBType.MYSQL.equals(dbType)) {
					// mysql 的 schema 即当前库，与当前库不同时直接返回
					if (!StringUtil.isNullOrEmpty(schema) && !schema.equals(cn.getCatalog())) {
						return list;
					}
				}
				// Only objects of type TABLE are requested; views are left out.
				rs = meta.getTables(cn.getCatalog(), schema, "%", new String[] { "TABLE" });
			}
			while (rs.next()) {
				String tableName = rs.getString("TABLE_NAME");
				// Names containing "$" are skipped for every database, and names containing "/"
				// only when the type name starts with ORACLE.
				if (tableName.contains("$") || (tableName.contains("/") && dbType.getType().startsWith("ORACLE"))) {
					continue;
				}
				list.add(tableName);
			}
		} catch (ESBException e) {
			logger.error("Failed to get tables", e);
			throw new ESBException(ExceptionCode.CONF_DS_DB, e);
		} catch (SQLException e) {
			logger.error("Failed to get tables", e);
			throw new ESBException(ExceptionCode.CONF_DS_DB, "数据库操作失败", e);
		} finally {
			JDBCUtil.close(rs, ps, cn);
		}
		return list;
	}

	public List<String> getTablesAndViews(String dsName, String schema) throws ESBException {
		Connection cn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<String> list = new ArrayList<String>();
		DataSourceInfo dsInfo = DataSourceConfigManager.getInstance().getDataSource(dsName);
		DBType dbType = dsInfo.getDbType();
		try {
			cn = getConnection(dsName);
			// Unlike getTables, Oracle with no schema returns an empty list instead of querying
			// every owner.
			if (dbType.getType().startsWith("ORACLE")) {
				if (StringUtil.isNullOrEmpty(schema)) {
					return list;
				} else {
					// ALL_OBJECTS is filtered to tables and views of the given owner, and
					// OBJECT_NAME is aliased so the loop can read TABLE_NAME.
					String sql = "SELECT OBJECT_NAME AS TABLE_NAME FROM ALL_OBJECTS WHERE (OBJECT_TYPE='TABLE' OR OBJECT_TYPE='VIEW') AND OWNER=?";
					ps = cn.prepareStatement(sql);
					ps.setString(1, schema);
				}
				rs = ps.executeQuery();
			} else {
				DatabaseMetaData meta = cn.getMetaData();
				schema = amendSchema(schema, dbType);
				if (DBType.MYSQL.equals(dbType)) {
					// mysql 的 schema 即当前库，与当前库不同时直接返回
					if (!StringUtil.isNullOrEmpty(schema) && !schema.equals(cn.getCatalog())) {
						return list;
					}
				}
				// TABLE and VIEW types are both requested from the driver.
				rs = meta.getTables(cn.getCatalog(), schema, "%", new String[] { "TABLE", "VIEW" });
			}
			while (rs.next()) {
				String tableName = rs.getString("TABLE_NAME");
				// The "/" filter applies only to the ORACLE, ORACLE10g and ORACLE9i types listed
				// here.
				if (tableName.contains("$")
						|| (tableName.contains("/") && (DBType.ORACLE.equals(dbType) || DBType.ORACLE10g.equals(dbType) || DBType.ORACLE9i
								.equals(dbType)))) {
					continue;
				}
				list.add(tableName);
			}
		} catch (ESBException e) {
			logger.error("Failed to get tables and views", e);
			throw new ESBException(ExceptionCode.CONF_DS_DB, e);
		} catch (SQLException e) {
			logger.error("Failed to get tables and views", e);
			throw new ESBException(ExceptionCode.CONF_DS_DB, "数据库操作失败", e);
		} finally {
			JDBCUtil.close(rs, ps, cn);
		}
		return list;
	}

	/**
	 * Returns an empty string when the SQL executes and otherwise returns the database error
	 * message; a connection failure is thrown instead.
	 */
	public String testExecuteSql(String dsName, String schema, String sql) throws ESBException {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String error = "";
		try {
			conn = getConnection(dsName);
			// Autocommit is off so the rollback in the finally block undoes any effect of the
			// tested statement.
			conn.setAutoCommit(false);

			stmt = conn.createStatement();
			DBType dbType = DBUtil.guessDBType(conn);
			// The statement is wrapped first, LIMIT-based on MySQL and WHERE-based elsewhere, so
			// the test fetches at most metadata-sized results.
			if (dbType == DBType.MYSQL) {
				sql = SQLUtil.wrapSQLWithLimit1(sql);
			} else {
				sql = SQLUtil.wrapSQLWithWhere1Equal2(sql);
			}
			rs = stmt.executeQuery(sql);
		} catch (ESBException e) {
			throw new ESBException(ExceptionCode.CONF_DS_DB, e);
		} catch (Exception e) {
			// Some drivers give no message, so a fixed hint replaces null and callers always get
			// non-empty text on failure.
			error = e.getMessage();
			if (error == null)
				error = "Test fail, check for invalid characters in the sql.";
			logger.error(error + " SQL:" + sql);
			// Returning from the catch still runs the finally block, so the rollback and close
			// happen before the message reaches the caller.
			return error;
		} finally {
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException e) {
				logger.error("roll back error:", e);
			}
			JDBCUtil.close(rs, stmt, conn);
		}
		return error;
	}

	public List<String> getTriggers(String dsName) throws ESBException {
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		String sql = null;
		List<String> list = new ArrayList<String>();
		DataSourceInfo dsInfo = DataSourceConfigManager.getInstance().getDataSource(dsName);
		if (null == dsInfo) {
			throw new ESBException(ExceptionCode.CONF_DS_DB, "数据源不存在");
		}
		DBType dbType = dsInfo.getDbType();
		try {
			conn = getConnection(dsName);
			// Each supported database type has its own catalog query, and in every one the trigger
			// name is the first column. None of them filters by schema.
			if (DBType.DAMENG60.equals(dbType)) {
				sql = "SELECT NAME FROM SYSDBA.SYSTRIGGERS";
			} else if (DBType.INFORMIX.equals(dbType)) {
				sql = "SELECT TRIGNAME FROM SYSTRIGGERS";
			} else if (DBType.KINGBASEES61.equals(dbType)) {
				sql = "SELECT TGNAME FROM SYS_TRIGGERS";
			} else if (DBType.MSSQL.equals(dbType) || DBType.MSSQL2000.equals(dbType)
					|| DBType.MSSQL2005.equals(dbType) || DBType.MSSQL2008.equals(dbType)) {
				sql = "SELECT NAME FROM SYSOBJECTS WHERE TYPE = 'TR'";
			} else if (DBType.MYSQL.equals(dbType)) {
				sql = "SELECT TRIGGER_NAME FROM INFORMATION_SCHEMA.TRIGGERS";
			} else if (DBType.ORACLE.equals(dbType) || DBType.ORACLE9i.equals(dbType)
					|| DBType.ORACLE10g.equals(dbType) || DBType.ORACLE11g.equals(dbType)) {
				sql = "SELECT TRIGGER_NAME FROM ALL_TRIGGERS";
			} else if (DBType.SHENTONG71.equals(dbType)) {
				sql = "SELECT TGNAME FROM SYS_TRIGGER";
			} else if (DBType.SYBASE.equals(dbType) || DBType.SYBASE12.equals(dbType)) {
				sql = "SELECT name FROM sysobjects WHERE type = 'TR'";
			} else if (DBType.DB2.equals(dbType) || DBType.DB2V81.equals(dbType)) {
				sql = "SELECT NAME FROM SYSIBM.SYSTRIGGERS";
			} else if (DBType.DB2AS400.equals(dbType)) {
				sql = "SELECT TRIGGER_NAME FROM SYSTRIGGERS";
			} else {
				logger.error("UnSupported DBType For Query Triggers");
				// Types not listed end up here; the ESBException is caught just below and wrapped
				// once more under the same code.
				throw new ESBException(ExceptionCode.CONF_DS_DB, "UnSupported DBType For Query Triggers");
			}
			ps = conn.prepareStatement(sql);
			if (logger.isLoggable(Level2.DEBUG)) {
				logger.debug("queryTriggers sql:" + sql);
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				// Reads column 1 positionally, since the name column differs between the catalog
				// queries.
				list.add(rs.getString(1));
			}
		} catch (ESBException e) {
			throw new ESBException(ExceptionCode.CONF_DS_DB, e);
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.CONF_DS_DB, "数据库操作失败", e);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.CONF_DS_DB, "获取触发器失败", e);
		} finally {
			JDBCUtil.close(rs, ps, conn);
		}
		return list;
	}

	public boolean hasTable(String dsName, String schema, String table) throws ESBException {
		Connection cn = null;
		ResultSet rs = null;
		try {
			DataSourceInfo dsInfo = DataSourceConfigManager.getInstance().getDataSource(dsName);
			DBType dbType = dsInfo.getDbType();
			cn = getConnection(dsName);
			DatabaseMetaData meta = cn.getMetaData();
			schema = amendSchema(schema, dbType);
			// A MySQL schema that differs from the current database answers false without
			// querying.
			if (DBType.MYSQL.equals(dbType)) {
				// mysql 的 schema 即当前库，与当前库不同时直接返回
				if (!StringUtil.isNullOrEmpty(schema) && !schema.equals(cn.getCatalog())) {
					return false;
				}
			}
			// The table name is passed as a JDBC pattern, where "_" and "%" are wildcards, so
			// "A_B" also matches a table named "AXB".
			rs = meta.getTables(cn.getCatalog(), schema, table, new String[] { "TABLE" });
			// Only the presence of a first row is checked; true is returned when at least one
			// table matches.
			if (!rs.next()) {
				return false;
			}

		} catch (ESBException e) {
			logger.error("Failed to get tables", e);
			throw new ESBException(ExceptionCode.CONF_DS_DB, e);
		} catch (SQLException e) {
			logger.error("Failed to get tables", e);
			throw new ESBException(ExceptionCode.CONF_DS_DB, "数据库操作失败", e);
		} finally {
			JDBCUtil.close(rs, cn);
		}
		return true;
	}

	public boolean hasProcess(String dsName, String schema, String process) throws ESBException {
		Connection conn = null;
		ResultSet rs = null;
		try {
			DataSourceInfo dsInfo = DataSourceConfigManager.getInstance().getDataSource(dsName);
			DBType dbType = dsInfo.getDbType();
			conn = getConnection(dsName);
			schema = amendSchema(schema, dbType);
			// An empty or amended-away schema falls back to the connection's user name, as in
			// getProcedures.
			if (StringUtil.isNullOrEmpty(schema)) {
				schema = conn.getMetaData().getUserName();
			}
			DatabaseMetaData dbMeta = conn.getMetaData();
			// The procedure name is also a JDBC pattern, so wildcard characters in it widen the
			// match.
			rs = dbMeta.getProcedures(conn.getCatalog(), schema, process);
			if (!rs.next()) {
				return false;
			}
		} catch (ESBException e) {
			logger.error("Failed to get the procedure", e);
			throw new ESBException(ExceptionCode.CONF_DS_DB, e);
		} catch (SQLException e) {
			logger.error("Failed to get the procedure", e);
			throw new ESBException(ExceptionCode.CONF_DS_DB, "数据库操作失败", e);
		} finally {
			JDBCUtil.close(rs, conn);
		}
		return true;

	}

	/**
	 * Every method in this class gets its connection here. Any failure, including an unknown data
	 * source name, is wrapped with the name in the message.
	 */
	protected Connection getConnection(String dsName) throws ESBException {
		Connection conn = null;
		try {
			DataSourceInfo dsInfo = DataSourceConfigManager.getInstance().getDataSource(dsName);
			conn = DataSourceUtil.getConnection(dsInfo);
			return conn;
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.CONF_DS_DB, "DataSource name: " + dsName, e);
		}
	}

	/**
	 * Every type other than Access and FoxPro gets the schema back unchanged, including null or
	 * empty values.
	 */
	private String amendSchema(String schema, DBType dbType) {
		// ACCESS、FOXPRO 数据库的 MetaData 方法不接受 schema，传 null
		return DBType.ACCESS.equals(dbType) || DBType.FOXPRO.equals(dbType) ? null : schema;
	}

	/**
	 * Reads the row the caller has already moved to with next(), using the standard column labels
	 * that getImportedKeys and getExportedKeys share.
	 */
	private TableRefInfo getTableRefInfo(ResultSet rs) throws SQLException {
		String pkName = rs.getString("PKTABLE_NAME");
		String fkName = rs.getString("FKTABLE_NAME");
		String pkSchema = rs.getString("PKTABLE_SCHEM");
		String fkSchema = rs.getString("FKTABLE_SCHEM");
		String fkcolumnName = rs.getString("FKCOLUMN_NAME");
		String pkcolumnName = rs.getString("PKCOLUMN_NAME");

		TableRefInfo ref = new TableRefInfo();
		ref.setFkcolumnName(fkcolumnName);
		ref.setFkTableName(fkName);
		ref.setFkTableSchema(fkSchema);

		ref.setPkTableName(pkName);
		ref.setPkTableSchema(pkSchema);
		ref.setPkcolumnName(pkcolumnName);

		return ref;
	}

	/**
	 * Returns the result column labels of the wrapped query, in column order, without reading any
	 * rows.
	 */
	public List<String> getFieldsNameBySQL(String dsName, String sql) throws ESBException {
		if (logger.isLoggable(Level2.DEBUG)) {
			logger.debug("[sql=]" + sql + "[dsName=]" + dsName);
		}
		List<String> fields = new ArrayList<String>();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection(dsName);
			// Autocommit off plus the rollback in finally keep the probe from leaving changes
			// behind.
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			DBType dbType = DBUtil.guessDBType(conn);
			if (dbType == DBType.MYSQL) {
				sql = SQLUtil.wrapSQLWithLimit1(sql);
			} else {
				sql = SQLUtil.wrapSQLWithWhere1Equal2(sql);
			}
			rs = stmt.executeQuery(sql);
			ResultSetMetaData metaData = rs.getMetaData();
			int columnCount = metaData.getColumnCount();
			for (int i = 1; i <= columnCount; i++) {
				String name = metaData.getColumnLabel(i);
				fields.add(name);
			}
		} catch (ESBException e) {
			throw new ESBException(ExceptionCode.CONF_DS_DB, e);
		} catch (SQLException e) {
			throw new ESBException(ExceptionCode.CONF_DS_DB, "数据库操作失败，sql: [" + sql + "]", e);
		} finally {
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException e) {
				logger.error("roll back error:", e);
			}
			JDBCUtil.close(rs, stmt, conn);
		}

		return fields;
	}

	/**
	 * Runs the SQL unwrapped and reports the table of its first result column. JDBC drivers return
	 * "" when that table is not known.
	 */
	public String getTableNameFromSQL(String dsName, String schema, String sql) throws ESBException {
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection(dsName);
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			// The return value is computed before the finally block, which then rolls back and
			// closes the resources.
			return rs.getMetaData().getTableName(1);
		} catch (Exception e) {
			// ignore
		} finally {
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException e) {
				// ignore
			}
			JDBCUtil.close(rs, stmt, conn);
		}
		// Reached only when something failed; every exception, including connection errors, ends
		// here as null.
		return null;
	}
}
