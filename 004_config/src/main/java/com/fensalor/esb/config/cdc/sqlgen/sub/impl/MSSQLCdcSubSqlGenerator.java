/*
 * Builds the SQL Server CDC statements a subscriber uses to read change rows and keep track of its
 * place in them. A position is the pair (__$start_lsn, __$seqval), compared first by LSN and then
 * by sequence value. The subscriber status, auxiliary and public sequence tables store positions
 * in lastLsn$ and lastSeq$. Several methods return templates whose table names are filled in later
 * through %s, while the ? parameters are bound by the caller. The class holds no state.
 */
package com.fensalor.esb.config.cdc.sqlgen.sub.impl;

import com.fensalor.esb.base.util.codec.binary.HexUtil;
import com.fensalor.esb.config.cdc.sqlgen.sub.ICdcSubSqlGenerator;

public class MSSQLCdcSubSqlGenerator implements ICdcSubSqlGenerator {
	
	@Override
	public String genGetSubSysSequenceSQL(String changeTable, int sync_skip_offset) {
		// Only the part after the first dot is kept and put into the cdc schema, so
		// "dbo.orders_CT" becomes "cdc.orders_CT". A name with no dot is prefixed whole, because
		// indexOf gives -1 and the substring starts at 0.
		changeTable = "cdc." + changeTable.substring(changeTable.indexOf(".") + 1);
		// The inner query takes the first sync_skip_offset rows in ascending LSN order, and the
		// outer query keeps the last of them. With an offset of 5, the row returned is the fifth
		// earliest.
		return String.format(" SELECT TOP 1 t.* FROM " + 
				"(SELECT TOP %s __$start_lsn,__$seqval  FROM %s ORDER BY __$start_lsn ) t " + 
				"ORDER by __$start_lsn  DESC ", sync_skip_offset, changeTable);	
	}

	@Override
	public String genGetSubCurSequenceSQL(String subTable) {
		return String.format("SELECT lastLsn$, lastSeq$ FROM %s WHERE ID$ = ? ", subTable);
	}

	@Override
	public String genSelectFromCTSQL(String changeTable, String auxTable) {
		// 获取数据表名
		changeTable = "cdc." + changeTable.substring(changeTable.indexOf(".") + 1);
		// Returns only the change rows strictly after the auxiliary table's bookmark for this
		// change table, tagging each with the table name as a string literal in CHANGETABLE$.
		return String.format(" SELECT __$start_lsn, __$seqval, %s as CHANGETABLE$ FROM "
				+ "%s JOIN %s t ON (__$start_lsn > t.lastLsn$ OR (__$start_lsn = t.lastLsn$ AND __$seqval > t.lastSeq$)) WHERE t.changeTable$ = '%s' ", 
				"'" + changeTable + "'", changeTable, auxTable, changeTable);
	}
	
	@Override
	public String genSelectAllFromCTSQL(String pubSeqTableName, String selectSql, int startRow, int currentCount) {
		String sql = selectSql;
		sql = sql.substring(0, sql.lastIndexOf("JOIN"));
		while (sql.indexOf("JOIN") > 0) {
			String front = sql.substring(0, sql.indexOf("JOIN"));
			String rear = sql.substring(sql.indexOf("JOIN"));
			rear = rear.substring(rear.indexOf("union"));
			sql = front + rear;
		}
		// Inserts the first currentCount rows of selectSql, ordered by LSN, into the public
		// sequence table as position plus table name.
		sql = String.format("INSERT INTO %s (lastLsn$,lastSeq$,changeTable$) "
				+ " SELECT TOP %s * FROM ( %s ) m  ORDER BY __$start_lsn  ", 
				pubSeqTableName, currentCount, selectSql, (startRow - 1) * (currentCount - 1), sql);
		return sql;
	}
	
	@Override
	public String genQueryChangeDataBySeq(String subCols, String changeTable, String subOprs) {
		StringBuilder subOprsInt = new StringBuilder();
		if(subOprs.contains("I")) {
			subOprsInt.append("2,");
		}
		if(subOprs.contains("D")) {
			subOprsInt.append("1,");
		}
		if(subOprs.contains("U")) {
			subOprsInt.append("4,");
		}
		// subOprs must contain at least one of I, D or U; otherwise the builder is empty and
		// deleteCharAt(-1) throws StringIndexOutOfBoundsException.
		subOprsInt.deleteCharAt(subOprsInt.length() - 1);
		
		String[] subColsNew = subCols.split(",");
		StringBuilder subColsBuilder = new StringBuilder();
		for (String subCol : subColsNew) {
			subColsBuilder.append("t." + subCol + ",");
		}
		subColsBuilder.deleteCharAt(subColsBuilder.length() - 1);
		// The outer select repeats each column with a t. prefix, so "a,b" becomes "t.a,t.b" and is
		// read from the derived table.
		String sql =  String.format(" SELECT %s, t.OPERATION_$ FROM " + 
				"(SELECT  %s, __$OPERATION, " + 
				"CASE __$OPERATION  WHEN 1 THEN 'D'  WHEN 2 THEN 'I'  WHEN 3 THEN 'U-Pre'  WHEN 4 THEN 'U' END AS OPERATION_$ " + 
				"FROM %s WHERE __$OPERATION IN(%s) AND  __$start_lsn = ? AND  __$seqval = ? )t",
				subColsBuilder.toString(), subCols, changeTable, subOprsInt.toString());
		return sql;
	}
	
	@Override
	public String genQueryPubSeqSQL() {
		// The %s is left for the caller to replace with the public sequence table name.
		return " SELECT lastLsn$,lastSeq$,changeTable$ FROM %s ORDER BY lastLsn$";
	}

	@Override
	public String genUpdateSubStatusTableSQL() {
		return "UPDATE %s SET lastLsn$ = ? ,lastSeq$  = ? WHERE ID$ = ?";
	}
	
	@Override
	public String genUpdateAuxTableSQL() {
		return "UPDATE %s SET lastLsn$ = ? ,lastSeq$  = ? WHERE changeTable$ = ?";
	}

	
	@Override
	public String genVisitChangeTableSQL(String subCol, String changeTable, Object lsn, Object seq, String oprs, int count) {
		// Both values must be byte[], or the cast throws ClassCastException. They are written into
		// the SQL as lower-case 0x hex literals.
		String lsnStr = "0x" + HexUtil.byteArrToHexStr((byte[])lsn).toLowerCase();
		String seqStr = "0x" + HexUtil.byteArrToHexStr((byte[])seq).toLowerCase();
		changeTable = changeTable.substring(changeTable.indexOf(".") + 1);
		// TOP is applied before the outer operation filter, so a batch can return fewer than count
		// rows even when more changes exist. oprs goes as-is into IN(...), where it is compared
		// with the letter codes.
		return String.format("SELECT %s,OPERATION_$,__$start_lsn,__$seqval FROM (SELECT TOP %s %s,__$start_lsn,__$seqval,__$operation," + 
				"case __$operation  WHEN 1 THEN 'D'  WHEN 2 THEN 'I'  WHEN 3 THEN 'U-Pre'  WHEN 4 THEN 'U'  END AS OPERATION_$ " + 
				" FROM cdc.%s WHERE  (__$start_lsn > %s OR (__$start_lsn = %s AND __$seqval > %s)) ORDER BY  __$start_lsn,__$seqval) t  WHERE t.OPERATION_$ IN(%s) ", 
				subCol, count, subCol, changeTable, lsnStr, lsnStr, seqStr, oprs);
	}
	
	@Override
	public String genConditionFore() {
		// Each returned fragment matches one exact position. Because AND binds tighter than OR,
		// appending genConditionRear pieces gives an OR of position pairs.
		return " __$start_lsn = ? AND  __$seqval = ? ";
	}
	@Override
	public String genConditionRear() {
		return " OR  __$start_lsn = ? AND  __$seqval = ? ";
	}
	
	@Override
	public String genGetSeqCols() {
		return "__$start_lsn;__$seqval";
	}

	@Override
	public String genGetMaxSeqFromPubTableSQL(String pubTable, String changeTable) {
		// Both placeholders are used twice. The query returns the highest LSN for the change table
		// together with the highest sequence value among rows at that LSN.
		return String.format("SELECT max(lastLsn$),max(lastSeq$) FROM %1$s WHERE changeTable$ = '%2$s' AND lastLsn$ = (SELECT max(lastLsn$) FROM %1$s WHERE changeTable$ = '%2$s') ", pubTable, changeTable);
	}

	@Override
	public String genDeleteFromPubByNum() {
		// The three %s (and %3$s) take the same table. A row is removed only if its lastLsn$ is
		// the column maximum and its lastSeq$ is the maximum among the rows with that lastLsn$.
		String deleteSQL = "DELETE FROM %s WHERE lastLsn$ = (select max(lastLsn$) FROM %s)" +
				" AND lastSeq$ = (select max(lastSeq$) from %s WHERE lastLsn$ = (select max(lastLsn$) FROM %3$s))";
		return deleteSQL;
	}
	
	@Override
	public String genGetMinSeqFromSub(String subTable) {
		// Returns the earliest position recorded for the change table bound to the ? parameter, or
		// no row if there is none.
		String sql = String.format("SELECT TOP 1 * FROM( "
				+ "SELECT lastLsn$, lastSeq$ FROM %s WHERE changeTable$=? "
				+ ") t ORDER BY lastLsn$, lastSeq$ ", subTable);
		
		return sql;
	}
	
	@Override
	public String genDeleteChangeTable(String changeTable) {
		// Deletes every change row at or before a position. The parameters are the LSN, the same
		// LSN again, and then the sequence value.
		String sql = String.format("DELETE FROM %s WHERE __$start_lsn<? OR (__$start_lsn=? AND __$seqval<=?)", changeTable);
		return sql;
	}
}
