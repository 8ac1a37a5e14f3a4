/*
 * Declares the SQL that trigger-based change capture needs for one database type. It covers
 * existence checks and drops for tables, indexes, triggers, procedures and sequences; trigger
 * start and stop; creation statements; and queries, status updates and deletes over the delta,
 * action-sequence and backup tables. Apart from genTriggerCreateSQL and initGenerator, each method
 * returns SQL text for the caller to run. In the shown code, DeltaTableManager runs
 * genQueryTableExistSQL with the table name as its only bind parameter and calls genDropTableSQL
 * with a schema and a table name, so implementations must keep those shapes.
 */
package com.fensalor.esb.config.trigger;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.trigger.model.TriggerInfo;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;

import java.util.List;

/**
 * 存放了数据库的trigger相关操作的SQL。
 */
public interface ISQLGenerator {

    /**
     * As an interface field it is implicitly public static final.
     */
    String UNSUPPORTED = "unsupported";

    /**
     * 创建trigger所有需要的sql信息。
     * 
     * @param triggerInfo
     *            trigger所在数据库的信息
     * @return 一组SQL语句与对应的对象
     * @throws ESBException
     */
    List<TriggerItemInfo> genTriggerCreateSQL(TriggerInfo triggerInfo) throws ESBException;

    /**
     * 获取查询Table的sql
     * 
     * @return
     */
    String genQueryTableExistSQL();

    /**
     * 获取删除Table的sql
     * 
     * @return
     */
    String genDropTableSQL(String schema, String tablename);

    /**
     * 获取查询Index的sql
     * 
     * @return
     */
    String genQueryIndexExistSQL();

    /**
     * 删除index的SQL
     * 
     * @param indexName
     * @return
     */
    String genDropIndexSQL(String schema, String tableName, String indexName);

    /**
     * 获取查询Trigger的sql
     * 
     * @return
     */
    String genQueryTriggerExistSQL();

    /**
     * 删除trigger的SQL
     * 
     * @param triggerName
     * @return
     */
    String genDropTriggerSQL(String schema, String triggerName, String triggerPostfix);

    /**
     * 禁用该trigger
     * 
     * @return String
     */
    String genStopTriggerSQL(final String schema, final String triggerName,
                                    String triggerPostfix);

    /**
     * 打开该trigger
     * 
     * @return String
     */    
    String genStartTriggerSQL(final String schema, final String triggerName,
                                     String triggerPostfix);

    
    /**
     * 获取所有delta数据的sql
     * 
     * @param itemInfo
     * @return
     */
    String genQueryAllDeltaDataSQL(TriggerItemInfo itemInfo);

    String genQueryNewDeltaDataSQL(TriggerItemInfo itemInfo);
 
 

    String genQueryWholeInsertedDataSQL(TriggerItemInfo triggerItemInfo);
    String genQueryWholeUpdatedDataSQL(TriggerItemInfo triggerItemInfo);
    String genQueryWholeDeletedDataSQL(TriggerItemInfo triggerItemInfo);
 
    
    /**
     * The status is fixed when the SQL is generated, so each distinct status value needs its own
     * generated statement.
     */
    String genUpdateDeltaTableStatusSQL(TriggerItemInfo itemInfo, int fstatus);

    /**
     * 更新正在执行的status状态项。
     * 
     * @param triggerItemInfo
     * @return
     */
    String genUpdateDeltaTableStatusByStatusSQL(TriggerItemInfo triggerItemInfo);

    /**
     * 删除已经执行的delta table数据
     * 
     * @param triggerItemInfo
     * @return
     */
    String genDeleteDeltaTableByStatusSQL(TriggerItemInfo triggerItemInfo);

    String genDeleteDeltaTableByIDsSQL(TriggerItemInfo triggerItemInfo, int fstatus);

    /**
     * 获取查询seq表的sql
     * 
     * @param seqTableName
     * @param lastSeqid
     *            指定的最后处理过的seqid
     * @param queryMaxRecords
     *            指定query的最大记录数
     * @return
     */
    String getQueryActionSequenceTableSQL(final String schema, String seqTableName,
                                                 long lastSeqid, int queryMaxRecords);
    
    /**
     * Selects by a single int fid, unlike the range query above, which takes a long last sequence
     * id and a row limit.
     */
    String getQueryActionSequenceTableByIdSQL(final String schema, String seqTableName,
                                                     int fid); 

    String genUpdateSequenceTableStatusByIDsSQL(final String schema, String seqTableName, int flastSeqid);

    /**
     * 更新seqtable中的status状态项。
     * 
     * @param seqTable
     * @return
     */
    String genUpdateSequenceTableStatusByStatusSQL(final String schema, String seqTable);

    String genDeleteSequenceTableByStatusSQL(final String schema, String seqTable);

    String genDeleteSequenceTableByIDsSQL(final String schema, final String seqTableName, final int flastSeqid);

    /**
     * 得到操作trigger部分的表
     * 
     * @return
     */
    String genQueryTriggersSQL();

    /**
     * These backup-table methods match the delta-table status methods: one sets a given status,
     * one deletes by status and one updates by status.
     */
    String genUpdateBackupTableStatusSQL(TriggerItemInfo itemInfo, int fstatus);

    String genDeleteBackupTableByStatusSQL(TriggerItemInfo itemInfo);

    String genUpdateBackupTableStatusByStatusSQL(TriggerItemInfo itemInfo);

    /**
     * Receives the database type as a string rather than a DBType.
     */
    void initGenerator(String dbType);
    
    
    String genQuerySequenceExistSQL();
    
    String genCreateSequenceSQL(String ecnSequenceName);
    
    String genCreateActionsequencetableSQL();
    
    String genCreateDeltatableSQL();
    
    String genCreatebackuptableaddSQL();
    
    String genQueryProcedureExistSQL();
    
    String genDropProcedureSQL(String procedureName);

    String genTablefieldtypeSQL();
    
    String genDeleteSequenceTableByIDSQL(final String schema, String triggerEname);
    
    String genDeleteDeltaTableByEIDSQL(final String schema, String triggerEname);

}
