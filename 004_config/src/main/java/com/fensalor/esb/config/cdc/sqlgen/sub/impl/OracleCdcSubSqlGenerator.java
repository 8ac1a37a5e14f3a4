package com.fensalor.esb.config.cdc.sqlgen.sub.impl;

import com.fensalor.esb.config.cdc.sqlgen.sub.ICdcSubSqlGenerator;

public class OracleCdcSubSqlGenerator implements ICdcSubSqlGenerator {

	@Override
	public String genGetSubSysSequenceSQL(String changeTable, int sync_skip_offset) {
		// ROWNUM is assigned after the inner ORDER BY, so RN = sync_skip_offset picks that row in
		// position order. An offset of 1 gives the first change, and 0 gives no row.
		return String.format("SELECT * FROM( "
				+ "SELECT ROWNUM RN,t.* FROM (SELECT CSCN$,RSID$ FROM %s ORDER BY CSCN$,RSID$)t "
				+ ") WHERE RN = %s", changeTable, sync_skip_offset);	
	}

	@Override
	public String genGetSubCurSequenceSQL(String changeTable) {
		return String.format("SELECT lastLsn$, lastSeq$ FROM %s WHERE ID$ = ? ", changeTable);
	}

	@Override
	public String genVisitChangeTableSQL(String subCol, String changeTable, Object lsn, Object seq, String oprs, int count) {
		// %4$s reuses lsn for the equality test. lsn and seq go into the text through their string
		// form. ROWNUM is applied after the operation filter, so up to count matching rows come
		// back in position order.
		return String.format("SELECT %s,OPERATION_$,CSCN$,RSID$ FROM ( "
				+ "SELECT  %s,CSCN$,RSID$, OPERATION$,"
				+ "CASE OPERATION$  "
				+ "WHEN 'I' THEN 'I'  WHEN 'D' THEN 'D'  WHEN 'UN' THEN 'U'  END AS OPERATION_$ "
				+ " FROM %s WHERE  (CSCN$> %s OR (CSCN$= %4$s AND RSID$>%s)) "
				+ "ORDER BY CSCN$, RSID$"
				+ ") t WHERE t.OPERATION_$ IN (%s) "
				+ " AND  ROWNUM <= %s ", 
				subCol, subCol, changeTable, 
				lsn, seq, 
				oprs, count);
	}

	@Override
	public String genQueryChangeDataBySeq(String subCols, String changeTable, String subOprs) {
		// Reads the subscribed columns of the single change row at the bound CSCN$ and RSID$,
		// keeping it only if its mapped operation is in subOprs.
		return String.format("SELECT %s, OPERATION_$ FROM "
				+ "(SELECT %s, OPERATION$, "
				+ "CASE OPERATION$ "
				+ "WHEN 'I' THEN 'I'  WHEN 'D' THEN 'D' WHEN 'UN' THEN 'U'  END AS OPERATION_$ "
				+ "FROM %s WHERE  CSCN$ = ? AND RSID$= ? )t "
				+ "WHERE OPERATION_$ IN (%s)", subCols, subCols, changeTable, subOprs);
	}

	@Override
	public String genUpdateSubStatusTableSQL() {
		return "UPDATE %s SET lastLsn$ = ? ,lastSeq$  = ? WHERE ID$ = ?";
	}

	@Override
	public String genSelectFromCTSQL(String changeTable, String auxTable) {
		return String.format(" SELECT CSCN$,RSID$,%s as CHANGETABLE$ FROM "
				+ "%s JOIN %s t ON (CSCN$>t.lastLsn$ OR (CSCN$=t.lastLsn$ AND RSID$>t.lastSeq$)) "
				+ "WHERE t.changeTable$='%s'  ",
				"'" + changeTable + "'", changeTable, auxTable, changeTable);
	}

	@Override
	public String genSelectAllFromCTSQL(String pubSeqTableName, String selectSql, int pageNum, int num) {
		
		// Sorting happens in the inner select before ROWNUM is applied, so the first num rows in
		// position order go into the public sequence table.
		return String.format("INSERT INTO %s (lastLsn$,lastSeq$,changeTable$)   " + 
				"SELECT CSCN$,RSID$,CHANGETABLE$ FROM ( SELECT * FROM ( %s ) ORDER BY CSCN$,RSID$ ) t " + 
				"WHERE ROWNUM <= %s ORDER BY CSCN$,RSID$", pubSeqTableName, selectSql, num);
	}
	
	@Override
	public String genQueryPubSeqSQL() {
		return " SELECT lastLsn$,lastSeq$,changeTable$ FROM %s ORDER BY lastLsn$,lastSeq$ ";
	}

	@Override
	public String genConditionFore() {
		// A single position match; the rear fragments add further pairs joined by OR.
		return " CSCN$ = ? AND RSID$= ? ";
	}

	@Override
	public String genConditionRear() {
		return " OR CSCN$ = ? AND RSID$= ? ";
	}

	@Override
	public String genGetSeqCols() {
		return "CSCN$;RSID$";
	}
	
	@Override
	public String genUpdateAuxTableSQL() {
		return "UPDATE %s SET lastLsn$ = ? ,lastSeq$ = ? WHERE changeTable$ = ?";
	}
	
	@Override
	public String genGetMaxSeqFromPubTableSQL(String pubTable, String changeTable) {
		// The KEEP (DENSE_RANK LAST) aggregate takes the highest RSID$ among rows that share the
		// highest lastLsn$ for this change table.
		return String.format("SELECT max(lastLsn$),max(lastSeq$) KEEP (DENSE_RANK LAST ORDER BY lastLsn$) FROM %s WHERE changeTable$ = '%s' ", pubTable, changeTable);
	}

	@Override
	public String genDeleteFromPubByNum() {
		// The three %s take the same table name. Only the row at the highest lastLsn$ and, within
		// that LSN, the highest lastSeq$ is removed.
		String deleteSQL = "DELETE FROM %s WHERE lastLsn$ = (select max(lastLsn$) FROM %s)" +
				" AND lastSeq$ = (select max(lastSeq$) KEEP (DENSE_RANK LAST ORDER BY lastLsn$) from %s)";
		return deleteSQL;
	}
	
	@Override
	public String genGetMinSeqFromSub(String subTable) {
		String sql = String.format("SELECT * FROM( "
				+ "SELECT lastLsn$, lastSeq$ FROM %s WHERE changeTable$=? "
				+ "ORDER BY lastLsn$, lastSeq$) WHERE ROWNUM=1 ", subTable);
		
		return sql;
	}
	
	@Override
	public String genDeleteChangeTable(String changeTable) {
		// Removes change rows at or before the bound position, with CSCN$ bound twice and RSID$
		// bound last.
		String sql = String.format("DELETE FROM %s WHERE CSCN$<? OR (CSCN$=? AND RSID$<=?)", changeTable);
		return sql;
	}
}
