package com.fensalor.esb.config.flashback;

import com.fensalor.esb.base.resource.flashback.model.FlashbackInfo;
import com.fensalor.esb.base.resource.flashback.model.FlashbackTableItem;

/**
 * <p>定义生成各类型数据库sql语句统一的接口类。</p>
 */
public interface ISQLGenerator
{
    /**
     * Callers in this package skip a step only when a generated statement is null or empty; none
     * of them compare against this value. The action sequence index SQL may hold several
     * statements separated by semicolons. The table existence query binds table name, then schema.
     * The procedure existence query is bound with one value, the procedure name. Job-time
     * statements bind the program name as parameter 1, and the insert also binds the interval as
     * parameter 2. The job existence query binds the job text, and the job drop binds the job id
     * read back from it.
     */
    static final String UNSUPPORTED = "unsupported";

    /**
     * 获取创建动作序列表sql语句。
     * @param info 反冲配置信息
     *
     * @return 创建动作序列表sql语句
     */
    String genCreateActionSeqTableSQL (FlashbackInfo info);
    /**
     * 获取创建动作序列表索引sql语句。
     * @param info 反冲配置信息
     *
     * @return 创建动作序列表索引sql语句
     */
    String genCreateActionSeqTableIndexSQL (FlashbackInfo info);

    /**
     * 创建增量表中用户记录的列sql语句。
     * @param deploySchema schema的名称
     * @param itemInfo 数据库表反冲配置信息
     *
     * @return 创建增量表中用户记录的列sql语句
     */
    String genCreateDeltaTableRelColSQL (String deploySchema, FlashbackTableItem itemInfo);
    /**
     * 为增量表添加系统编号列sql语句。
     * @param deploySchema schema的名称
     * @param itemInfo 数据库表反冲配置信息
     *
     * @return 为增量表添加系统编号列sql语句
     */
    String genAlterDeltaTableSysColSQL (String deploySchema, FlashbackTableItem itemInfo);

    /**
     * 为增量表中编号列创建索引sql语句。
     * @param deploySchema schema的名称
     * @param itemInfo 数据库表反冲配置信息
     *
     * @return 为增量表中编号列创建索引sql语句
     */
    String genCreateDeltaTableIndexSQL (String deploySchema, FlashbackTableItem itemInfo);

    /**
     * 创建存储过程sql语句。
     * @param info 数据库表反冲配置信息
     *
     * @return 创建存储过程sql语句
     */
    String genCreateProcedureSQL (FlashbackInfo info);
    /**
     * 创建job语句。
     * @param info 数据库表反冲配置信息
     *
     * @return 创建job语句。
     */
    String genCreateJobSQL (FlashbackInfo info);
    /**
     * 删除job语句。
     *
     * @return 删除job语句。
     */
    String genDropJobSQL ();

    /**
     * 删除存储过程sql语句。
     * @param procedureName 存储过程名称
     *
     * @return 删除存储过程sql语句
     */
    String genDropProcedureSQL (String procedureName);

    /**
     * 删除表sql语句。
     * @param tableName 表名字
     * @param schema schema的名称
     *
     * @return 删除表sql语句
     */
    String genDropTableSQL (String tableName, String schema);

    /**
     * 表是否存在sql语句。
     *
     * @return 表是否存在sql语句。
     */
    String genQueryTableExistSQL ();

    /**
     * 存储过程是否存在sql语句。
     *
     * @return 存储过程是否存在sql语句。
     */
    String genQueryProcedureExistSQL ();

    /**
     * job是否存在sql语句。
     *
     * @return job是否存在sql语句。
     */
    String genQueryJobExistSQL ();

    /**
     * 查询序列表sql语句。
     * @param sequenceTableName 序列表名称
     * @param schema  schema的名称
     * @param status 状态
     *
     * @return 查询序列表sql语句。
     */
    String genQuerySequenceTableSQL (String sequenceTableName, String schema, int status);

    /**
     * 根据编号更新序列表状态sql语句。
     * @param tableName 序列表名称
     * @param schema schema的名称
     *
     * @return 根据编号更新序列表状态sql语句。
     */
    String genUpdateSequenceTableStatusByIDSQL (String tableName, String schema);

    /**
     * 根据编号删除序列表记录sql语句。
     * @param tableName 序列表名称
     * @param schema schema的名称
     *
     * @return 根据编号删除序列表记录sql语句。
     */
    String genDeleteSequenceTableStatusByIDSQL (String tableName, String schema);

    /**
     * 根据列EID进行名称的删除操作sql语句。
     * @param deltaTableName 增量表的名称
     * @param columnNames 系统编号列的名称
     * @param seqTableName 序列表的名称
     * @param schema schema的名称
     *
     * @return 根据列EID进行名称的删除操作sql语句。
     */
    String genDeleteDeltaTableStatusByEIDSQL (String deltaTableName, String columnNames, String seqTableName, String schema);

    /**
     * 创建JobTimeTable。
     * @param schema schema的名称
     *
     * @return 创建JobTimeTablesql语句。
     */
    String genCreateJobTimeTable(String schema);

    /**
     * creat job_timeTableRecord 。
     * @param schema schema的名称
     *
     * @return 创建job_timeTable记录sql语句。
     */
    String genCreateJobTime(String schema);

    /**
     * drop job_timeTableRecord 。
     * @param schema schema的名称
     *
     * @return 删除job_timeTable记录sql语句。
     */
    String genDropJobTime(String schema);

    /**
     * 生成job_time记录的存储过程的sql语句
     * @param schema schema的名称
     *
     * @return 创建job_timeTable的存储过程的sql语句
     */
    String genCreateJobTimeProcedureSQL(String schema);

    /** 
     * 查找job_timeTableRecord
     * @param schema schema的名称
     *
     * @return 查找job_timeTablesql语句。
     */
    String genQueryJobTimeExistSQL(String schema);

    /**
     * update job_timeTableRecord 。
     * @param schema schema的名称
     * 
     * @return 更新job_timeTablesql语句。
     */
    String genUpdateJobTime(String schema);
}
