/*
 * Deploys and undeploys CDC subscriptions on Oracle through a DAO built on the same connection.
 * Deploy first publishes: in asynchronous mode it adds supplemental logging and prepares
 * instantiation for source tables that lack it, creates the change set if it is absent, creates a
 * change table for each source table not yet covered, and enables the change set. It then
 * subscribes: it creates the subscription, subscribes each item's table, inserts one configuration
 * row per item, and activates the subscription only after all tables are added. Undeploy removes
 * rows and unused change tables, drops the subscription and releases source tables, tolerating
 * ESBException before persisting the status.
 */
package com.fensalor.esb.config.cdc.manager.impl;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.cdc.CDCNamingHelper;
import com.fensalor.esb.base.resource.cdc.model.CDCInfo;
import com.fensalor.esb.base.resource.cdc.model.CDCItemInfo;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.sql.SQLUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.config.cdc.dao.CDCDaoFactory;
import com.fensalor.esb.config.cdc.dao.oracle.IOracleCdcDao;
import com.fensalor.esb.config.cdc.sqlgen.pub.oracle.OracleColumnsHelper;
import com.fensalor.logging.Logger;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * Oracle CDC管理器<br>
 */
public class OracleCdcManager extends CDCManager {
    
    private static final Logger logger = Logger.getLogger(OracleCdcManager.class.getName());

    private IOracleCdcDao oracleCdcDao;

    public OracleCdcManager(Connection conn, CDCInfo cdcInfo) throws ESBException {
        super(cdcInfo, conn);
        // The DAO receives the same connection that deploy and undeploy close when they finish.
        oracleCdcDao = CDCDaoFactory.createOracleCdcDao(conn, cdcInfo);
    }

    /**
     * 部署CDC <br>
     * (1)如果AESB表在数据库中不存在,则创建 <br>
     * (2)发布变更数据 <br>
     * (3)订阅变更数据 <br>
     */
    @Override
    public String deploy(final CDCInfo cdcInfo) throws ESBException {
        try {
            if (!oracleCdcDao.isExistsAESBSubTable()) {
                oracleCdcDao.createAESBSubTable();
            }
            // Publishing must come before subscribing, because subscribing reads change table
            // names and positions from the change tables that publishing creates.
            publishChangeDatas(cdcInfo);
            subscribeChangeDatas(cdcInfo);
            // 更新CDC状态，并进行持久化
            return updateCDCStatus(cdcInfo, CDCInfo.CDCStatus.DEPLOYED);
        } finally {
            JDBCUtil.close(conn);
        }
    }

    /**
     * 发布变更数据 <br>
     * (1)若AESB异步模式, 初始化源表 <br>
     * (2)如果变更集在数据库中不存在,则创建 <br>
     * (3)创建全部的变更表 <br>
     * (4)如果变更集未启用,则启用 <br>
     */
    private void publishChangeDatas(final CDCInfo cdcInfo) throws ESBException {
        // (1)若AESB异步模式, 初始化源表
        initSourceTable(cdcInfo);
        // (2)如果变更集在数据库中不存在,则创建
        if (!oracleCdcDao.isExistsChangeSet(cdcInfo.getCdcChangeSet())) {
            oracleCdcDao.createChangeSet(cdcInfo);
        }
        // (3)创建全部的变更表
        createChangeTables(cdcInfo);
        // (4)启用变更集
        if (!oracleCdcDao.isEnabledChangeSet(cdcInfo.getCdcChangeSet())) {
            oracleCdcDao.enableChangeSet(cdcInfo);
        }
    }

    /**
     * 初始化源表 <br>
     * (1)若为异步模式,则遍历订阅项<br>
     * (2)逐一校验源表补充日志,如果不存在,则添加补充日志并准备表实例化<br>
     */
    private void initSourceTable(final CDCInfo cdcInfo) throws ESBException {
        // (1)若为异步模式,则遍历订阅项
        if (CDCInfo.CDC_MODE.ORACLE_ASYNC_MODE != cdcInfo.getCdcMode()) {
            // Only ORACLE_ASYNC_MODE prepares source tables; any other mode returns at once.
            return;
        }
        for (CDCItemInfo itemInfo : cdcInfo.getAllCDCItems()) {
            // (2)逐一校验源表补充日志,如果不存在,则添加补充日志并准备表实例化
            if (oracleCdcDao.isExistsSourceTableSupLog(itemInfo)) {
                continue;
            }
            // Supplemental logging is added before instantiation is prepared, and
            // disposeSourceTable undoes the two in the same order.
            oracleCdcDao.addSourceTableSupLog(itemInfo);
            oracleCdcDao.prepareTableInstantiation(itemInfo);
        }
    }

    /**
     * 创建全部的变更表 <br>
     * (1)遍历订阅项 <br>
     * (2)校验订阅表是否在OracleCDC.ChangeSet中有关联的变更表 <br>
     * (3)如果没有相应关联的变更表,则创建相应变更表,表名赋值给订阅配置对象. <br>
     */
    private void createChangeTables(CDCInfo cdcInfo) throws ESBException {
        for (CDCItemInfo itemInfo : cdcInfo.getAllCDCItems()) {
            // (2)校验订阅表是否在OracleCDC.ChangeSet中有关联的变更表
            if (oracleCdcDao.isExistsSourceTableSub(itemInfo)) {
                // For a source table that is already covered, the change table name is not set
                // here; subscribeChangeDatas later fills it from the existing entry.
                continue;
            }
            // (3)如果没有相应关联的变更表,则创建相应变更表,表名赋值给订阅配置对象.
            itemInfo.setChangeTableName(CDCNamingHelper.getCdcChangeTableName(itemInfo));
            // The change table is declared with the types of every column of the source table, not
            // only the published ones.
            oracleCdcDao.createChangeTable(itemInfo, getColumnTypeList(itemInfo));
        }
    }

    /**
     * 获取源表全部列的类型声明列表 <br>
     */
    private String getColumnTypeList(CDCItemInfo itemInfo) throws ESBException {
        // Column names come from the data source held since construction and are passed to the DAO
        // as a nested name string. OracleColumnsHelper then turns the returned column rows into
        // one type declaration string.
        List<String> allCols = getColumnNames(cdcInfo.getDataSourceName(),
                itemInfo.getSourceSchema(), itemInfo.getSourceTable());
        // 获取列的类型声明列表
        List<Map<String, Object>> columnList = oracleCdcDao.getColumnList(itemInfo,
                SQLUtil.columnNamesToNestedString(allCols));
        return OracleColumnsHelper.parseColumn(columnList);
    }

    /**
     * 订阅变更数据 <br>
     * (1)创建订阅<br>
     * (2)遍历每个订阅项.<br>
     * (2.1)创建订阅表列<br>
     * (2.2)在订阅中订阅表.<br>
     * (2.3)判断所以订阅项订阅表是否在订阅表列表中存在.<br>
     * (2.4)如果订阅表在订阅表列表中存在表示该订阅是补洞订阅,将订阅表变更表名更新为缓存中查询出来的变更表名 <br>
     * (2.5)如果订阅表在订阅表列表中不存在,则表示该订阅是正常订阅. <br>
     * (2.6)获取变更表最大csn,rsid,在AESB配置表中插入一记录<br>
     * (3)激活订阅. <br>
     */
    private void subscribeChangeDatas(final CDCInfo cdcInfo) throws ESBException {
        // (1)创建订阅
        oracleCdcDao.createSubscription(cdcInfo);
        // (2)遍历每个订阅项.
        for (CDCItemInfo itemInfo : cdcInfo.getAllCDCItems()) {
            // (2.1)创建订阅表列(数据源的schema,表名以及订阅的列名)
            // (2.2)在订阅中订阅表.
            oracleCdcDao.subscribeTable(itemInfo, getColumnNames( cdcInfo.getDataSourceName(),
                itemInfo.getSourceSchema(), itemInfo.getSourceTable()));
            // (2.3)判断所以订阅项订阅表是否在订阅表列表中存在
            // 存在:表示该订阅是补洞订阅，
            // 将订阅表变更表名更新为缓存中查询出来的变更表名
            // 不存在则表示该订阅是正常订阅
            if (oracleCdcDao.isExistsSourceTableSub(itemInfo)) {
                // Replacing the name here matters for tables skipped in createChangeTables, whose
                // name was not set during publishing.
                itemInfo.setChangeTableName(oracleCdcDao.getExistsChangeTableName(itemInfo));
            }
            // (2.4)在AESB配置表中插入一记录
            insertAESBSubTable(itemInfo);
        }
        // (3)激活订阅.
        oracleCdcDao.activateSubscription(cdcInfo.getSubscriptionName());
    }

    /**
     * 插入AESB订阅配置表 <br>
     * (1)获取表中最大的csn,rsid <br>
     * (2)在AESB订阅配置表中插入最大的csn,rsid以及订阅配置数据 <br>
     */
    private void insertAESBSubTable(CDCItemInfo itemInfo) throws ESBException {
        String bkColumns = StringUtil.listToString(itemInfo.getPubColumns(), ",");
        String operationTypes = getOperationTypes(itemInfo.getSubOperation());
        // (1)获取表中最大的csn,rsid
        Map<String, Object> map = oracleCdcDao.getMaxCscnAndRsid(itemInfo.getChangeTableName());
        // The control values are read through Number, so whatever numeric type the driver returns,
        // such as BigDecimal, converts to long; they record the change table's maximum CSCN$ and
        // RSID$ at deploy time.
        long cscn = ((Number) map.get("CSCN$")).longValue();
        long rsid = ((Number) map.get("RSID$")).longValue();

        // (2)在AESB订阅配置表中插入最大的csn,rsid以及订阅配置数据
        oracleCdcDao.insertAESBSubTable(itemInfo, bkColumns, operationTypes, cscn, rsid);
    }

    /**
     * 发布卸载. <br>
     * (1)丢弃变更表 <br>
     * (2)丢弃订阅 <br>
     * (3)释放源表 <br>
     */
    @Override
    public String undeploy(final CDCInfo cdcInfo) throws ESBException {
        try {
            // (1)丢弃变更表
            // (2)丢弃订阅
            dropChangeTables(cdcInfo);
            // The subscription is dropped only if it exists, so this step does not fail when the
            // subscription is already gone.
            if (oracleCdcDao.isExistsSubscription(cdcInfo.getSubscriptionName())) {
                oracleCdcDao.dropSubscription(cdcInfo.getSubscriptionName());
            }
            // (3)释放源表
            disposeSourceTables(cdcInfo);
        } catch (ESBException e) {//尽量做到最好的效果
            // An ESBException from any step stops the remaining steps but is only logged, so the
            // status is still persisted as COMMITTED; other exceptions propagate without updating
            // the status.
            logger.warning("由于缺少相关数据库资源,卸载或重置CDC出错。", e);
        } finally {
            // The connection can be closed before updateCDCStatus runs because the status is
            // written to the configuration file, not through the connection.
            JDBCUtil.close(conn);
        }
        // 更新CDC状态，并进行持久化
        return updateCDCStatus(cdcInfo, CDCInfo.CDCStatus.COMMITTED);
    }

    /**
     * 丢弃变更表 <br>
     * (1)遍历订阅项. <br>
     * (1.1)从AESB订阅配置表中删除该订阅项. <br>
     * (1.2)判断订阅是否存在于订阅项中<br>
     * (1.3)如果订阅不在订阅项中且变更表是否已存在于数据库中<br>
     * (1.4)如果变更表存在于数据库中,则删除该变更表<br>
     */
    private void dropChangeTables(final CDCInfo cdcInfo) throws ESBException {
        for (CDCItemInfo itemInfo : cdcInfo.getAllCDCItems()) {
            // (1.1)从AESB订阅配置表中删除该订阅项.
            if (!oracleCdcDao.isExistsAESBSubTable()) {
                // When the configuration table is missing, every item is skipped and no change
                // table is dropped.
                continue;
            }
            oracleCdcDao.deleteAESBSubTable(itemInfo.getId());
            // (1.2)判断订阅是否存在于订阅项中
            if (oracleCdcDao.isExistsSourceTableSub(itemInfo)) {
                continue;
            }
            // (1.3)如果订阅不在订阅项中,则变更表是否已存在于数据库中
            if (oracleCdcDao.isExistsChangeTable(itemInfo.getChangeTableName())) {
                oracleCdcDao.dropChangeTable(itemInfo);
            }
        }
    }

    /**
     * 释放源表 <br>
     * (1)如果为同步模式(非异步)发布,则退出. <br>
     * (2)判断该订阅项的订阅表是否仍被其他订阅使用 <br>
     * (3)如果该订阅项的订阅表不再被使用,则释放表. <br>
     */
    private void disposeSourceTables(final CDCInfo cdcInfo) throws ESBException {
        // 如果为同步发布,则退出.
        if (CDCInfo.CDC_MODE.ORACLE_ASYNC_MODE != cdcInfo.getCdcMode()) {
            // Only asynchronous mode added supplemental logging during deploy, so other modes have
            // nothing to release.
            return;
        }
        for (CDCItemInfo itemInfo : cdcInfo.getAllCDCItems()) {
            // 该订阅表是否存在于已订订阅表表及数据库配置表（即AESB表）中
            if (oracleCdcDao.isExistsAESBSubTable()) {
                if (oracleCdcDao.isExistsSourceTableSub(itemInfo)) {
                    continue;
                }
                disposeSourceTable(itemInfo);
            } else {
                disposeSourceTable(itemInfo);
            }
        }
    }

    /**
     * 释放源表 <br>
     * (1)判断源表补充日志是否存在于数据库中,如果存在则删除该表补充日志. <br>
     * (2)并终止该表的表实例化. <br>
     * 
     * @param itemInfo
     * @throws ESBException
     */
    private void disposeSourceTable(CDCItemInfo itemInfo) throws ESBException {
        if (!oracleCdcDao.isExistsSourceTableSupLog(itemInfo)) {
            // Tables without supplemental logging are left untouched, and their instantiation is
            // not aborted.
            return;
        }
        oracleCdcDao.dropSourceTableSupLog(itemInfo);
        oracleCdcDao.abortTableInstantiation(itemInfo);
    }

}
