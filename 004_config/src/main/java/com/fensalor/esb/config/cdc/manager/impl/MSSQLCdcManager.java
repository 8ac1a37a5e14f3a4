/*
 * Deploys and undeploys CDC subscriptions on SQL Server through a DAO built on the same
 * connection. Deploy makes sure the shared subscription configuration table exists and that CDC is
 * enabled for the database. For each item it then either enables CDC on the source table under a
 * generated change table name or reuses the change table already recorded, and inserts a
 * configuration row starting at that change table's current position. Undeploy removes the items'
 * rows and disables table CDC once no row refers to a source table; both persist the status and
 * close the connection.
 */
package com.fensalor.esb.config.cdc.manager.impl;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.cdc.CDCNamingHelper;
import com.fensalor.esb.base.resource.cdc.model.CDCInfo;
import com.fensalor.esb.base.resource.cdc.model.CDCItemInfo;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.cdc.dao.CDCDaoFactory;
import com.fensalor.esb.config.cdc.dao.mssql.IMSSQLCdcDao;

import java.sql.Connection;
import java.util.Map;

/**
 * MS SQL Server 2008 CDC管理器<br>
 */
public class MSSQLCdcManager extends CDCManager {

    private IMSSQLCdcDao mssqlCdcDao;

    public MSSQLCdcManager(Connection conn, CDCInfo cdcInfo) throws ESBException {
        super(cdcInfo, conn);
        // The DAO receives the same connection that deploy and undeploy close when they finish.
        mssqlCdcDao = CDCDaoFactory.createMSSQLCdcDao(conn, cdcInfo);
    }

    /**
     * 部署CDC。 <br>
     * (1)判断AESB中通用的订阅配置表是否存在,如果不存在则创建. <br>
     * (2)判断数据源所在数据库(db)是否启用了变化数据捕获(CDC),如果没有则启用. <br>
     * (3)遍历每个订阅项. <br>
     * (3.1)判断所以订阅项中订阅表构成的元组(数据库名,模式名,表名)是否在订阅配置表中存在,如果不存在则以下步骤:<br>
     * a) 为订阅项生成变化数据捕获的变更表名 <br>
     * b) 在数据源所在数据库中为订阅表启用变化数据捕获. <br>
     * (3.2)校验订阅项中的订阅表构成的元组是否与 订阅配置表中某个订阅元组一致: <br>
     * a)一致:则表示该订阅是补洞订阅,将订阅表变更表名更新为缓存中查询出来的变更表名. <br>
     * b)不一致:则表示该订阅是正常订阅. <br>
     * (3.3)获取变更表的开始变更时戳,在订阅配置表中插入订阅配置对象. <br>
     */
    @Override
    public String deploy(final CDCInfo cdcInfo) throws ESBException {
        try {
            // (1)判断AESB中通用的订阅配置表是否存在,如果不存在则创建
            if (!mssqlCdcDao.isExistsAESBSubTable()) {
                mssqlCdcDao.createAESBSubTable();
            }
            // 判断数据源所在数据库(db)是否启用了变化数据捕获(CDC)
            // (2)如果没有则启用
            if (!mssqlCdcDao.isEnabledDB()) {
                mssqlCdcDao.enableDB(cdcInfo);
            }
            // (3)遍历每个订阅项.
            for (CDCItemInfo itemInfo : cdcInfo.getAllCDCItems()) {
                // (3.1)判断所以订阅项中订阅表构成的元组(数据库名,模式名,表名)是否在订阅配置表中存在.
                if (!mssqlCdcDao.isExistsSourceTableSub(itemInfo)) {
                    // 如果不存在, 则以下步骤:
                    enableTable(itemInfo);
                } else {
                    // (3.2)校验订阅项中的订阅表构成的元组是否与
                    // 订阅配置表中某个订阅元组一致
                    // 一致:则表示该订阅是补洞订阅.
                    itemInfo.setChangeTableName(mssqlCdcDao.getExistsChangeTableName(itemInfo));
                }
                // (3.3)在订阅配置表中插入订阅配置对象.
                insertAESBSubTable(itemInfo);
            }
            // 更新CDC状态，并进行持久化
            return updateCDCStatus(cdcInfo, CDCInfo.CDCStatus.DEPLOYED);
        } finally {
            JDBCUtil.close(conn);
        }
    }

    /**
     * <b>功能：</b>启用表<br>
     * @param itemInfo
     * @throws ESBException 
     */
    private void enableTable(CDCItemInfo itemInfo) throws ESBException {
        // Table CDC is enabled over every column of the source table, taken from the data source
        // metadata as one comma-separated list; the data source name comes from the configuration
        // given at construction, not from the deploy argument.
        itemInfo.setChangeTableName(CDCNamingHelper.getCdcChangeTableName(itemInfo));
        mssqlCdcDao.enableTable(itemInfo, StringUtil.listToString(getColumnNames(cdcInfo.getDataSourceName(),
                itemInfo.getSourceSchema(), itemInfo.getSourceTable()), ","));
    }

    /**
     * <b>功能：</b>向AESB订阅配置表中插入记录<br>
     * @param itemInfo
     * @throws ESBException 
     */
    private void insertAESBSubTable(CDCItemInfo itemInfo) throws ESBException {
        String bkColumns = StringUtil.listToString(itemInfo.getPubColumns(), ",");
        String operationTypes = getOperationTypes(itemInfo.getSubOperation());
        Map<String, Object> map = mssqlCdcDao.getStartLsnAndSeqVal(itemInfo.getChangeTableName());
        // The values are cast to Long exactly as the DAO returns them, and are read under the SQL
        // Server CDC column names for the start LSN and the sequence value.
        Long startLSN = (Long) map.get("__$start_lsn");
        Long seqVal = (Long) map.get("__$seqval");
        mssqlCdcDao.insertAESBSubTable(itemInfo, bkColumns, operationTypes, startLSN, seqVal);
    }

    /**
     * 发布卸载. <br>
     * (1)判断AESB中通用的订阅配置表是否存在,如果不存在则跳过 <br>
     * (2)遍历每个订阅项. <br>
     * (2.1)从AESB订阅配置表中删除该订阅项. <br>
     * (2.2)判断是否还存在同一订阅表的其他订阅配置记录？<br>
     * (2.3)如果AESB订阅配置表中不存在同一订阅表的其他订阅配置记录<br>
     * a)校验该订阅表是否在数据库中启用CDC<br>
     * b)如果启用CDC,则在数据库中disable <br>
     */
    @Override
    public String undeploy(CDCInfo cdcInfo) throws ESBException {
        try {
            for (CDCItemInfo itemInfo : cdcInfo.getAllCDCItems()) {
                // When the configuration table does not exist, every item is skipped, yet the
                // status is still persisted as COMMITTED.
                if (!mssqlCdcDao.isExistsAESBSubTable()) {
                    continue;
                }
                // (2.1)删除AESB订阅配置表中的订阅记录。
                mssqlCdcDao.deleteAESBSubTable(itemInfo.getId());
                // (2.2)判断是否还存在同一订阅表的其他订阅配置记录
                if (!mssqlCdcDao.isExistsSourceTableSub(itemInfo)) {
                    // 如果不存在，禁用表CDC
                    if (mssqlCdcDao.isEnabledTable(itemInfo.getSourceTable())) {
                        mssqlCdcDao.disableTable(itemInfo);
                    }
                }
            }
            // 更新CDC状态，并进行持久化
            return updateCDCStatus(cdcInfo, CDCInfo.CDCStatus.COMMITTED);
        } finally {
            JDBCUtil.close(conn);
        }
    }

}
