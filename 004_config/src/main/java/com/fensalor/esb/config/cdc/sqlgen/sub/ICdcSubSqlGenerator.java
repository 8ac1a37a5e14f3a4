package com.fensalor.esb.config.cdc.sqlgen.sub;

/**
 * Builds the dialect-specific SQL for CDC subscriptions, where a change position is a pair of
 * values (LSN-like and sequence). Some methods return templates whose %s the caller fills with
 * table names via String.format. Others return finished SQL. Each ? is a JDBC parameter.
 */
public interface ICdcSubSqlGenerator {
	/**
	 * 获取订阅者对应的CDC数据层中缺省的订阅数据对应的sequence语句
	 * 
	 * @return
	 */
	String genSelectFromCTSQL(String changeTable, String auxTable);

	/**
	 * 生成将变更表sequence插入公共序列表的SQL
	 * @param pubSeqTableName
	 * @param selectSql
	 * @param fromRow
	 * @param currentCount
	 * @return
	 */
	String genSelectAllFromCTSQL(String pubSeqTableName, String selectSql, int fromRow, int currentCount);


	/**
	 * 生成查询变更表数据的SQL
	 * @param subCols
	 * @param changeTable
	 * @param subOprs
	 * @return
	 */
	String genQueryChangeDataBySeq(String subCols, String changeTable, String subOprs);
	/**
	 * 生成查询公共表SQL
	 * @return
	 */
	String genQueryPubSeqSQL();
	/**
	 * 生成update订阅状态表SQL
	 * @return
	 */
	String genUpdateSubStatusTableSQL();
	
	
	/**
	 * 生成update辅助表SQL
	 * @return
	 */
	String genUpdateAuxTableSQL();
	/**
	 * 按指定条数分批查询变更表的SQL
	 * @return
	 */
	String genVisitChangeTableSQL(String subCol, String changeTable, Object lsn, Object seq, String oprs, int count);
	/**
	 * 生成查询条件第一个part
	 * @return
	 */
	String genConditionFore();
	/**
	 * 生成查询条件第二个part
	 * @return
	 */
	String genConditionRear();
	/**
	 * 生成获取变更表中指定位置sequence的SQL
	 * @return
	 */
	String genGetSubSysSequenceSQL(String changeTable, int sync_skip_offset);
	/**
	 * 获取sequence列名,以分号分隔
	 * @return
	 */
	String genGetSeqCols();
	
	/**
	 * 根据公共表的sequence查询当前订阅者对应的sequence
	 * @return
	 */
	String genGetSubCurSequenceSQL(String subTable);
	/**
	 * 生成查询公共表序列的SQL
	 * @param pubTable
	 * @param changeTable
	 * @return
	 */
	String genGetMaxSeqFromPubTableSQL(String pubTable, String changeTable);
	/**
	 * 根据频数删除公共表中对应记录的SQL
	 * @return
	 */
	String genDeleteFromPubByNum();
	
	/**
	 * 生成从本地订阅表中获取最小值的SQL
	 * @return
	 */
	String genGetMinSeqFromSub(String changeTable);
	/**
	 * 删除变更数据表中已经过期的数据的SQL
	 */
	String genDeleteChangeTable(String changeTable);
}
