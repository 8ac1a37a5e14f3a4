/*
 * Builds Oracle SQL and PL/SQL text for flashback-based change capture: DDL for an action sequence
 * table, per-table delta tables and their indexes, the E_FB_JOB_TIME bookkeeping table, a
 * generated capture procedure, a dispatcher procedure and a DBMS_JOB. At run time the job calls
 * ESB_PRO_INC_FLASHBACKSTORE with a procedure name. That procedure reads the last run time from
 * E_FB_JOB_TIME and runs the generated capture procedure. The capture procedure copies flashback
 * version rows into the sequence and delta tables and advances JOB_TIME. The other methods return
 * parameterized statements for querying, updating and deleting those rows; every method only
 * returns text and executes nothing.
 */
package com.fensalor.esb.config.flashback.oracle;

import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.flashback.FlashbackNamingHelper;
import com.fensalor.esb.base.resource.flashback.model.FlashbackInfo;
import com.fensalor.esb.base.resource.flashback.model.FlashbackTableItem;
import com.fensalor.esb.base.util.db.sql.SQLKeywordUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.flashback.FlashbackItemInfoHelper;
import com.fensalor.esb.config.flashback.ISQLGenerator;

public class OracleSQLGenerator implements ISQLGenerator {

	@Override
	public String genQueryTableExistSQL() {
		// The caller binds the table name first, then the owner; the match is plain equality, so
		// the bound names must have the case stored in the dictionary.
		return "SELECT TABLE_NAME FROM ALL_TABLES WHERE TABLE_NAME = ? AND OWNER = ? ";
	}

	@Override
	public String genQueryProcedureExistSQL() {
		// Looks only in USER_OBJECTS, so it finds procedures owned by the connected user and not
		// those in another schema.
		return "SELECT OBJECT_NAME FROM USER_OBJECTS WHERE OBJECT_TYPE = 'PROCEDURE' AND OBJECT_NAME = ?";
	}

	@Override
	public String genQueryJobExistSQL() {
		// Matches a job by its WHAT text, which is the string submitted by genCreateJobSQL, so
		// changing that string's format stops existing jobs from being found; the JOB number
		// returned is what genDropJobSQL binds.
		return "SELECT JOB FROM USER_JOBS WHERE WHAT = ? ";
	}

	@Override
	public String genDropProcedureSQL(String procedureName) {
		StringBuilder sb = new StringBuilder();
		procedureName = SQLKeywordUtil.getKeyword(DBType.ORACLE, procedureName);
		sb.append("DROP PROCEDURE ").append(procedureName);
		return sb.toString();
	}

	@Override
	public String genDropTableSQL(String tableName, String schema) {
		StringBuilder sb = new StringBuilder();
		sb.append("DROP TABLE ");
		// The schema is appended as given, and only the table name passes through
		// SQLKeywordUtil.getKeyword; a null or empty schema leaves the name unqualified.
		if (!StringUtil.isNullOrEmpty(schema)) {
			sb.append(schema).append(".");
		}
		tableName = SQLKeywordUtil.getKeyword(DBType.ORACLE, tableName);
		sb.append(tableName);
		return sb.toString();
	}

	@Override
	public String genDropJobSQL() {
		// The single placeholder is the job number; the COMMIT is there because DBMS_JOB changes
		// are transactional and would otherwise wait for the caller's commit.
		return "BEGIN DBMS_JOB.REMOVE( ? ); COMMIT; END;";
	}

	@Override
	public String genQuerySequenceTableSQL(String tableName, String schema,
			int rowNum) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * FROM (SELECT * FROM ");
		if (!StringUtil.isNullOrEmpty(schema)) {
			sb.append(schema).append(".");
		}
		// VSTARTSCN is a VARCHAR2 column, so TO_NUMBER is needed for numeric order: as strings
		// '1002' sorts before '998'. ROWNUM is applied outside the ordered subquery, so it keeps
		// the first rowNum rows after sorting; for example, rowNum 100 returns the 100 lowest
		// pending SCNs with status N.
		sb.append(tableName).append(" WHERE ")
				.append("ESTATUS").append("= '").append("N").append("' ORDER BY TO_NUMBER(")
				.append("VSTARTSCN").append(") ASC ) WHERE ROWNUM <= ").append(rowNum);
		return sb.toString();
	}

	@Override
	public String genCreateProcedureSQL(FlashbackInfo info) {
		// Emits one procedure taking the window bounds lasttime and currenttime, built by three
		// passes over the same table items: variable declarations, one cursor per table, then one
		// loop per table in the body. All three passes use getAllFlashbackTableItems, so the
		// cursor and variable names declared earlier match their later uses.
		StringBuilder builder = new StringBuilder();
		String deploySchema = info.getDeploySchema();

		String procedureName = FlashbackNamingHelper.getProcedureName(info);
		// The keyword form of the name is used in the create and end clauses, while the
		// E_FB_JOB_TIME update near the end compares against the raw helper name.
		procedureName = SQLKeywordUtil.getKeyword(DBType.ORACLE, procedureName);
		builder.append("create or replace procedure ").append(procedureName)
				.append("(lasttime in timestamp,currenttime in timestamp) is \n");
		// 定义for循环中用到的参数
		builder.append("  fid     VARCHAR2(32); \n").append("  startscn    VARCHAR2(32); \n");
		// 变量声明
		for (FlashbackTableItem itemInfo : info.getAllFlashbackTableItems()) {
			String tableName = itemInfo.getTableName();
			tableName = SQLKeywordUtil.getKeyword(DBType.ORACLE, tableName);
			for (String colName : FlashbackItemInfoHelper.getAllBackupColNameList(itemInfo)) {
				// Each backup column gets a variable anchored with %TYPE to the source column, so
				// the values that genBackupColumnsVar lists for the delta insert keep the source
				// types; getSchemaStr qualifies the table only when it lies outside the deploy
				// schema.
				builder.append("  ").append(FlashbackNamingHelper.getVarName(itemInfo, colName)).append("     ")
						.append(getSchemaStr(deploySchema, itemInfo)).append(tableName).append(".")
						.append(SQLKeywordUtil.getKeyword(DBType.ORACLE, colName)).append("%TYPE; \n");
			}
		}
		// 定义查询的cursor
		for (FlashbackTableItem itemInfo : info.getAllFlashbackTableItems()) {
			// The cursor name must be reproduced identically by the body's FOR loop, which calls
			// getCursorName again with the same item.
			builder.append("  cursor ").append(FlashbackNamingHelper.getCursorName(itemInfo)).append(" is \n")
					.append("    select \n");
			String tableName = itemInfo.getTableName();
			tableName = SQLKeywordUtil.getKeyword(DBType.ORACLE, tableName);
			for (String keyColumn : itemInfo.getAllPrimaryKeyColumns()) {
				// Primary key columns are aliased to the helper's variable names, which is how the
				// body's as-of lookups refer to them as V.<var>.
				builder.append("           ").append(getSchemaStr(deploySchema, itemInfo)).append(tableName).append(".")
						.append(keyColumn).append(" ")
						.append(FlashbackNamingHelper.getVarName(itemInfo, keyColumn)).append(", \n");
			}
			// VERSIONS BETWEEN TIMESTAMP is Oracle's flashback version query: it yields one row
			// per committed row version between lasttime and currenttime, and its pseudo-columns
			// are aliased VXID, VSTARTSCN and so on; getOperationsStr limits which operation codes
			// are captured.
			builder.append("           VERSIONS_XID VXID, \n").append("           VERSIONS_STARTSCN VSTARTSCN, \n")
					.append("           VERSIONS_STARTTIME VSTARTTIME, \n")
					.append("           VERSIONS_ENDSCN VENDSCN, \n")
					.append("           VERSIONS_ENDTIME VENDTIME, \n")
					.append("           VERSIONS_OPERATION VOPERATION \n").append("      from ")
					.append(getSchemaStr(deploySchema, itemInfo)).append(tableName)
					.append(" versions between timestamp   ").append(" lasttime").append("  and currenttime \n")
					.append("     where VERSIONS_OPERATION in (")
					.append(FlashbackItemInfoHelper.getOperationsStr(itemInfo)).append(");  \n");
		}
		// 定义执行pl/sql块开始
		builder.append("begin \n");
		// 执行for循环
		for (FlashbackTableItem itemInfo : info.getAllFlashbackTableItems()) {
			// for循环对应每一个表的cursor
			builder.append("  for V in ").append(FlashbackNamingHelper.getCursorName(itemInfo)).append(" loop \n")
					.append("      begin \n");
			// 新增操作的scn减去表层级，其余操作的scn加上表层级
			builder.append("        if ((V.VOPERATION = 'I') or (V.VOPERATION = 'D') or (V.VOPERATION = 'U' and V.VENDSCN is null)) then \n")
					// 获取序列fid
					.append("          select ESB_INC_SEQUENCE.nextval into fid from dual ; \n")
					// 进行新插入和删除记录区分
					.append("          if (V.VOPERATION = 'I') then \n").append("             startscn := V.VSTARTSCN - ")
					.append(itemInfo.getTableLevel()).append("; \n").append("          else \n")
					.append("             startscn := V.VSTARTSCN + ").append(itemInfo.getTableLevel()).append("; \n")
					.append("          end if; \n")
					// 在控制表中插入改变的记录
					.append("          insert into ");
			// Updates are handled only when VENDSCN is null, so an update version that was
			// replaced again within the window is skipped. With VSTARTSCN 1000 and table level 2,
			// an insert records 998 and a delete or update records 1002. Targets such as this
			// insert are qualified with deploySchema alone, unlike source tables, which go through
			// getSchemaStr.
			if (!StringUtil.isNullOrEmpty(deploySchema)) {
				builder.append(deploySchema).append(".");
			}
			// Each sequence row starts with ESTATUS 'N', the status genQuerySequenceTableSQL
			// selects, and shares its fid from ESB_INC_SEQUENCE with the delta row inserted below,
			// which links the two.
			String actionSequenceTableName = FlashbackNamingHelper.getActionSequenceTableName(info);
			actionSequenceTableName = SQLKeywordUtil.getKeyword(DBType.ORACLE, actionSequenceTableName);
			String tableName = itemInfo.getTableName();
			tableName = SQLKeywordUtil.getKeyword(DBType.ORACLE, tableName);
			// ESCHEMA and ETABLENAME receive the raw schema and table names as string literals,
			// not the keyword forms used in the FROM clauses.
			builder.append(actionSequenceTableName).append(" \n")
					.append("            (").append("FENSALOR_ESB_FID").append(", \n")
					.append("             ").append("ESCHEMA").append(", \n")
					.append("             ").append("ETABLENAME").append(", \n")
					.append("             ").append("VXID").append(", \n")
					.append("             ").append("VSTARTSCN").append(", \n")
					.append("             ").append("VSTARTTIME").append(", \n")
					.append("             ").append("VENDSCN").append(", \n")
					.append("             ").append("VENDTIME").append(", \n")
					.append("             ").append("VOPERATION").append(", \n")
					.append("             ").append("ESTATUS").append(", \n")
					.append("             ").append("ECREATEDTIME").append(") \n")
					.append("          values \n").append("            (fid, \n").append("             '")
					.append(itemInfo.getSchemaName()).append("', \n").append("             '")
					.append(itemInfo.getTableName()).append("', \n").append("             V.VXID, \n")
					.append("             startscn, \n").append("             V.VSTARTTIME, \n")
					.append("             V.VENDSCN, \n").append("             V.VENDTIME, \n")
					.append("             V.VOPERATION, \n").append("             'N', \n")
					.append("             sysdate); \n")
					// 如果删除记录,需要查询前一条记录的值，否则存储当前行的记录值
					.append("          if V.VOPERATION = 'D' then \n").append("            select ")
					.append(FlashbackItemInfoHelper.genBackupColumnsString(itemInfo)).append(" \n")
					.append("              into ").append(FlashbackItemInfoHelper.genBackupColumnsVar(itemInfo))
					.append(" \n").append("              from ").append(getSchemaStr(deploySchema, itemInfo))
					.append(tableName).append(" as of scn V.VSTARTSCN - 1 \n").append("             where ");
			// A deleted row no longer exists at its own version SCN, which is why that branch
			// reads one SCN earlier; both branches find the row by matching every primary key
			// against the cursor's aliased key values.
			for (String keyColumn : itemInfo.getAllPrimaryKeyColumns()) {
				builder.append(keyColumn).append(" = V.").append(FlashbackNamingHelper.getVarName(itemInfo, keyColumn))
						.append(" and ");
			}
			// delete(length-4, length-1) removes the word "and" from the trailing " and " but
			// keeps the spaces: "ID = V.x and " becomes "ID = V.x  " before "; " is appended.
			builder.delete(builder.length() - 4, builder.length() - 1)
					.append("; \n")
					.append("          else \n")
					.append("            select ")
					.append(FlashbackItemInfoHelper.genBackupColumnsString(itemInfo))
					.append(" \n")
					.append("              into ")
					.append(FlashbackItemInfoHelper.genBackupColumnsVar(itemInfo))
					.append(" \n")
					.append("              from ")
					.append(getSchemaStr(deploySchema, itemInfo))
					.append(tableName)
					.append(" as of scn V.VSTARTSCN \n")
					.append("             where ");
			for (String keyColumn : itemInfo.getAllPrimaryKeyColumns()) {
				builder.append(keyColumn).append(" = V.").append(FlashbackNamingHelper.getVarName(itemInfo, keyColumn))
						.append(" and ");
			}
			// 根据主键插入所有备份字段
			builder.delete(builder.length() - 4, builder.length() - 1)
					.append("; \n")
					.append("          end if; \n")
					.append("          insert into ");
			if (!StringUtil.isNullOrEmpty(deploySchema)) {
				builder.append(deploySchema).append(".");
			}
			// The column list pairs with the value list by position: the backup columns with their
			// variables, then the FID system column, FENSALOR_ESB_SCN and OPERATION with fid,
			// startscn and V.VOPERATION.
			builder.append(FlashbackNamingHelper.getDeltaTableName(itemInfo))
					.append(" \n")
					.append("            (")
					.append(FlashbackItemInfoHelper.genBackupColumnsString(itemInfo))
					.append(", \n")
					.append("             ")
					.append(itemInfo.getSystemColumn("FENSALOR_ESB_FID"))
					.append(",")
					.append("FENSALOR_ESB_SCN")
					.append(",")
					.append("OPERATION")
					.append(") \n")
					.append("          values \n")
					.append("            (")
					.append(FlashbackItemInfoHelper.genBackupColumnsVar(itemInfo))
					.append(", \n").append("             fid, startscn, V.VOPERATION); \n")
					// 结束新插入和删除记录区分
					.append("        end if; \n")
					// 定义for循环中的结束
					.append("      end; \n")
					// 定义for循环结束
					.append("  end loop; \n");
		}
		// 更新记录表
		builder.append(" update ");
		// After all table loops, JOB_TIME for this procedure is set to currenttime, so the next
		// run's window starts where this one ended; the single commit then commits the sequence
		// rows, delta rows and timestamp in one transaction.
		if (!StringUtil.isNullOrEmpty(deploySchema)) {
			builder.append(deploySchema).append(".");
		}
		builder.append("E_FB_JOB_TIME").append(" set ").append("JOB_TIME")
				.append("=currenttime where ").append("PROCE_NAME").append("='")
				.append(FlashbackNamingHelper.getProcedureName(info)).append("';\n");

		// 定义最后commit
		builder.append("  commit; \n");
		// 定义存储过程结束
		builder.append("end ").append(procedureName).append("; \n");
		return builder.toString();
	}

	@Override
	public String genCreateJobSQL(FlashbackInfo info) {
		StringBuilder builder = new StringBuilder();
		// Returns an empty string when the info has no procedure name. chr(39) puts single quotes
		// around the procedure name inside the WHAT text, so the dispatcher receives it as a
		// string argument. The interval is in seconds while date arithmetic is in days, so an
		// interval of 60 gives sysdate + 60/86400, one minute, for both the first run and each
		// repeat.
		if (info.getProcedureName() != null) {
			builder.append("DECLARE \n").append("  JOBID   BINARY_INTEGER; \n").append("BEGIN \n")
					.append("    DBMS_JOB.SUBMIT(JOBID,'").append("ESB_PRO_INC_FLASHBACKSTORE").append("('||chr(39)||'")
					.append(info.getProcedureName()).append("'||chr(39)||');',sysdate + ")
					.append(info.getInterval()).append("/86400,'sysdate + ").append(info.getInterval())
					.append("/86400'); \n").append("    COMMIT; \n").append("END;");
		}
		return builder.toString();
	}

	@Override
	public String genCreateActionSeqTableSQL(FlashbackInfo info) {
		String schema = info.getDeploySchema();
		StringBuilder builder = new StringBuilder("CREATE TABLE ");
		if (!StringUtil.isNullOrEmpty(schema)) {
			builder.append(schema).append(".");
		}
		String tableName = FlashbackNamingHelper.getActionSequenceTableName(info);
		tableName = SQLKeywordUtil.getKeyword(DBType.ORACLE, tableName);
		// FENSALOR_ESB_FID is the primary key, so every fid from ESB_INC_SEQUENCE must be unique.
		// VSTARTSCN and VENDSCN are stored as VARCHAR2.
		builder.append(tableName).append("(").append("FENSALOR_ESB_FID")
				.append(" VARCHAR2(32) primary key, ").append("ESCHEMA").append(" VARCHAR2(32), ")
				.append("ETABLENAME").append(" VARCHAR2(32), ").append("VXID")
				.append(" VARCHAR2(32), ").append("VSTARTSCN").append(" VARCHAR2(32), ")
				.append("VSTARTTIME").append(" TIMESTAMP, ").append("VENDSCN")
				.append(" VARCHAR2(32), ").append("VENDTIME").append(" TIMESTAMP, ")
				.append("VOPERATION").append(" CHAR(1), ").append("ESTATUS")
				.append(" CHAR(1), ").append("ECREATEDTIME").append(" TIMESTAMP, ")
				.append("EHANDLETIME").append(" TIMESTAMP ").append(")");
		return builder.toString();
	}

	@Override
	public String genCreateActionSeqTableIndexSQL(FlashbackInfo info) {
		// Index names are built from the raw table name, while the ON clause uses its keyword
		// form.
		String tableName = FlashbackNamingHelper.getActionSequenceTableName(info);
		String keywordTableName = SQLKeywordUtil.getKeyword(DBType.ORACLE, tableName);
		String schema = info.getDeploySchema();
		StringBuilder builder = new StringBuilder();
		String tbName4Short = tableName;
		// Names longer than 11 characters keep only the part from index 11 onward, so a
		// 20-character name keeps its last 9 characters; shorter names are used whole, and the
		// suffixes "1" and "2" give the two index names.
		if (tableName.length() > 11) {
			tbName4Short = tableName.substring(11);
		}
		String indexName = FlashbackNamingHelper.getIndexName(tbName4Short, "1");
		builder.append("CREATE  INDEX ").append(indexName).append(" ON ");
		if (!StringUtil.isNullOrEmpty(schema)) {
			builder.append(schema).append(".");
		}
		builder.append(keywordTableName).append(" (").append("VSTARTSCN").append(")");
		indexName = FlashbackNamingHelper.getIndexName(tbName4Short, "2");
		// The returned string holds two statements separated by ';': one index on VSTARTSCN and
		// one on ESTATUS.
		builder.append(";CREATE  INDEX ").append(indexName).append(" ON ");
		if (!StringUtil.isNullOrEmpty(schema)) {
			builder.append(schema).append(".");
		}
		builder.append(keywordTableName).append(" (").append("ESTATUS").append(")");
		return builder.toString();
	}

	@Override
	public String genAlterDeltaTableSysColSQL(String deploySchema, FlashbackTableItem itemInfo) {
		String tableName = FlashbackNamingHelper.getDeltaTableName(itemInfo);
		StringBuilder builder = new StringBuilder("ALTER TABLE ");
		if (!StringUtil.isNullOrEmpty(deploySchema)) {
			builder.append(deploySchema).append(".");
		}
		// The delta table must already exist, as created by genCreateDeltaTableRelColSQL; this
		// adds the FID, SCN and operation system columns, each VARCHAR2(32), named through
		// getSystemColumn.
		builder.append(tableName).append(" ADD( ").append(itemInfo.getSystemColumn("FENSALOR_ESB_FID"))
				.append(" VARCHAR2(32) ,");
		builder.append(itemInfo.getSystemColumn("FENSALOR_ESB_SCN")).append(" VARCHAR2(32) ,");
		builder.append(itemInfo.getSystemColumn("OPERATION")).append(" VARCHAR2(32) )");
		return builder.toString();
	}

	@Override
	public String genCreateDeltaTableRelColSQL(String deploySchema, FlashbackTableItem itemInfo) {
		StringBuilder builder = new StringBuilder("CREATE TABLE ");
		if (!StringUtil.isNullOrEmpty(deploySchema)) {
			builder.append(deploySchema).append(".");
		}
		String deltaTableName = FlashbackNamingHelper.getDeltaTableName(itemInfo);
		deltaTableName = SQLKeywordUtil.getKeyword(DBType.ORACLE, deltaTableName);
		builder.append(deltaTableName).append(" AS SELECT ");
		for (String colName : itemInfo.getAllBackupColumns()) {
			colName = SQLKeywordUtil.getKeyword(DBType.ORACLE, colName);
			builder.append(colName).append(",");
		}
		// Drops the comma after the last column, so "A,B," becomes "A,B".
		builder.deleteCharAt(builder.length() - 1);
		String tableName = itemInfo.getTableName();
		tableName = SQLKeywordUtil.getKeyword(DBType.ORACLE, tableName);
		builder.append(" FROM ");
		// The source table is qualified by the item's own schema, not through getSchemaStr,
		// because this statement runs outside the procedure.
		if (!StringUtil.isNullOrEmpty(itemInfo.getSchemaName())) {
			builder.append(itemInfo.getSchemaName()).append(".");
		}
		builder.append(tableName);
		// CREATE TABLE AS SELECT with WHERE 1=0 copies the backup columns' names and types from
		// the source table without copying any rows.
		builder.append(" WHERE 1=0");
		return builder.toString();
	}

	@Override
	public String genCreateDeltaTableIndexSQL(String schema, FlashbackTableItem itemInfo) {
		String tableName = FlashbackNamingHelper.getDeltaTableName(itemInfo);
		StringBuilder builder = new StringBuilder();
		// Indexes the FID system column, the value each delta row shares with its action sequence
		// row; the index name comes from the raw delta table name and that column name.
		String indexName = FlashbackNamingHelper.getIndexName(tableName,
				itemInfo.getSystemColumn("FENSALOR_ESB_FID"));
		builder.append("CREATE  INDEX ").append(indexName).append(" ON ");
		if (!StringUtil.isNullOrEmpty(schema)) {
			builder.append(schema).append(".");
		}
		builder.append(tableName).append(" (").append(itemInfo.getSystemColumn("FENSALOR_ESB_FID"))
				.append(")");
		return builder.toString();
	}

	/**
	 * Qualifies a source table only when its schema is set and differs, ignoring case, from the
	 * deploy schema: item schema HR with deploy schema ESB gives "HR.", while esb with ESB, or an
	 * empty item schema, gives "" and the name resolves in the procedure owner's schema.
	 */
	private String getSchemaStr(String deploySchema, FlashbackTableItem itemInfo) {
		String schema = itemInfo.getSchemaName();
		if (!StringUtil.isNullOrEmpty(schema) && !schema.equalsIgnoreCase(deploySchema)) {
			return schema + ".";
		}
		return "";
	}

	@Override
	public String genUpdateSequenceTableStatusByIDSQL(String tableName, String schema) {
		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE ");
		if (!StringUtil.isNullOrEmpty(schema)) {
			sb.append(schema).append(".");
		}
		// Placeholders bind in this order: new status, handle time, then FID.
		sb.append(tableName).append(" SET ").append("ESTATUS").append(" = ?, ")
				.append("EHANDLETIME").append(" = ? WHERE ").append("FENSALOR_ESB_FID")
				.append(" = ? ");
		return sb.toString();
	}

	@Override
	public String genDeleteSequenceTableStatusByIDSQL(String tableName, String schema) {
		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM ");
		if (!StringUtil.isNullOrEmpty(schema)) {
			sb.append(schema).append(".");
		}
		sb.append(tableName).append(" WHERE ").append("FENSALOR_ESB_FID").append(" = ? ");
		return sb.toString();
	}

	@Override
	public String genDeleteDeltaTableStatusByEIDSQL(final String tableName, final String schema, final String eidName,
			final String eid) {
		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM ");
		if (!StringUtil.isNullOrEmpty(schema)) {
			sb.append(schema).append(".");
		}
		// 转义单引号，防止值跳出字符串字面量
		String escapedEid = eid == null ? null : eid.replace("'", "''");
		// For example, the value a'b is written as the literal 'a''b'.
		sb.append(tableName).append(" WHERE ").append(eidName).append(" = '").append(escapedEid).append("'");
		return sb.toString();
	}

	@Override
	public String genCreateJobTimeTable(String deploySchema) {
		StringBuffer sql = new StringBuffer();
		sql.append(" create table ");
		if (!StringUtil.isNullOrEmpty(deploySchema)) {
			sql.append(deploySchema).append(".");
		}
		sql.append("E_FB_JOB_TIME");
		// JOB_TIME holds the start of the next capture window: ESB_PRO_INC_FLASHBACKSTORE reads it
		// and each capture procedure advances it to its currenttime.
		sql.append("(").append("PROCE_NAME ").append(" varchar2(40),");
		sql.append(" JOB_TIME timestamp, INTERVALSEC number)");
		return sql.toString();
	}

	@Override
	public String genCreateJobTime(String deploySchema) {
		StringBuffer sql = new StringBuffer();
		sql.append(" insert into ");
		if (!StringUtil.isNullOrEmpty(deploySchema)) {
			sql.append(deploySchema).append(".");
		}
		// Seeds JOB_TIME with sysdate, so the first window starts at registration; the
		// placeholders are the procedure name, then the INTERVALSEC value. The row must exist
		// before the job runs, because the dispatcher's SELECT INTO raises NO_DATA_FOUND without
		// it.
		sql.append("E_FB_JOB_TIME")
				.append("(PROCE_NAME,JOB_TIME,INTERVALSEC) values(?,sysdate,?)");

		return sql.toString();
	}

	@Override
	public String genDropJobTime(String schema) {
		StringBuffer sql = new StringBuffer();
		// Oracle accepts DELETE without FROM, so this removes the bookkeeping row of the bound
		// procedure name.
		sql.append(" delete ");
		if (!StringUtil.isNullOrEmpty(schema)) {
			sql.append(schema).append(".");
		}
		sql.append("E_FB_JOB_TIME").append(" where ").append("PROCE_NAME").append("=? ");
		return sql.toString();
	}

	@Override
	public String genQueryJobTimeExistSQL(String schema) {
		StringBuffer sql = new StringBuffer();
		sql.append(" select PROCE_NAME from ");
		if (!StringUtil.isNullOrEmpty(schema)) {
			sql.append(schema).append(".");
		}
		sql.append("E_FB_JOB_TIME").append(" where ").append("PROCE_NAME").append("=? ");
		return sql.toString();
	}

	@Override
	public String genUpdateJobTime(String schema) {
		StringBuffer sql = new StringBuffer();
		sql.append(" update ");
		if (!StringUtil.isNullOrEmpty(schema)) {
			sql.append(schema).append(".");
		}
		// Resets JOB_TIME to now for the bound procedure, so changes between the old time and now
		// fall outside the next window.
		sql.append("E_FB_JOB_TIME").append(" set ").append("JOB_TIME").append("=sysdate ")
				.append(" where ").append("PROCE_NAME").append("=? ");
		return sql.toString();
	}

	@Override
	public String genCreateJobTimeProcedureSQL(String schema) {
		StringBuilder builder = new StringBuilder();
		// Reads undo_retention in seconds; (currenttime-lasttime) is in days, hence the *86400. If
		// the gap is longer, lasttime is clamped so the versions query stays within retained undo:
		// with sec 900 and a last run 3600 seconds ago, lasttime becomes currenttime - 900/86400,
		// fifteen minutes back.
		builder.append("create or replace procedure ").append("ESB_PRO_INC_FLASHBACKSTORE")
				.append("(procename in varchar2) is \n").append("  lasttime  date;\n")
				.append("  currenttime  date;\n").append("  sec  number;\n")
				.append("  psql  varchar2(100);\n").append("begin \n")
				.append("  select value into sec from v$parameter where name='undo_retention';\n")
				.append("  select ").append("JOB_TIME").append(" into lasttime from ");
		if (!StringUtil.isNullOrEmpty(schema)) {
			builder.append(schema).append(".");
		}
		// The capture procedure's name is known only at run time, so the call is built as a
		// dynamic anonymous block; the double quotes make the name case-sensitive, so it must
		// match the stored name exactly.
		builder.append("E_FB_JOB_TIME").append(" where ").append("PROCE_NAME")
				.append("=procename;\n").append("  currenttime := sysdate;\n")
				.append("  if((currenttime-lasttime)*86400>sec) then\n")
				.append("    lasttime := currenttime - sec/86400;\n").append("  end if;\n")
				.append("  psql:='begin \"'|| procename||'\"(:lasttime,:currenttime); end;';\n")
				.append("  execute immediate psql using in lasttime, currenttime;\n").append("end;");

		return builder.toString();
	}
}
