/*
 * Declares the Oracle-specific CDC steps on top of ICDCDao: the per-table source log, table
 * instantiation, change sets, change tables, subscriptions and the subscriber-table row. The
 * existence checks pair with create, enable or drop actions, so a caller can test state before
 * changing it.
 */
package com.fensalor.esb.config.cdc.dao.oracle;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.cdc.model.CDCInfo;
import com.fensalor.esb.base.resource.cdc.model.CDCItemInfo;
import com.fensalor.esb.config.cdc.dao.ICDCDao;

import java.util.List;
import java.util.Map;

/**
 * IOracleCdcDao,Oracle数据提取。
 */
public interface IOracleCdcDao extends ICDCDao
{
    /**
     * Paired with addSourceTableSupLog and dropSourceTableSupLog; Oracle9iCdcDao returns false
     * here and makes both of those no-ops.
     */
    boolean isExistsSourceTableSupLog(CDCItemInfo itemInfo) throws ESBException;

    void addSourceTableSupLog(CDCItemInfo itemInfo) throws ESBException;

    void dropSourceTableSupLog(CDCItemInfo itemInfo) throws ESBException;

    /**
     * 准备实例化。
     * 
     * @param itemInfo
     * @throws ESBException
     */
    void prepareTableInstantiation(CDCItemInfo itemInfo) throws ESBException;

    /**
     * 中断实例化。
     * 
     * @param itemInfo
     * @throws ESBException
     */
    void abortTableInstantiation(CDCItemInfo itemInfo) throws ESBException;

    /**
     * The change-set checks take a set name, while createChangeSet and enableChangeSet take the
     * whole CDCInfo.
     */
    boolean isExistsChangeSet(String setName) throws ESBException;

    boolean isEnabledChangeSet(String setName) throws ESBException;

    void createChangeSet(CDCInfo cdcInfo) throws ESBException;

    void enableChangeSet(CDCInfo cdcInfo) throws ESBException;

    boolean isExistsChangeTable(String changeTableName) throws ESBException;

    void createChangeTable(CDCItemInfo itemInfo, String setName) throws ESBException;

    List<Map<String, Object>> getColumnList(CDCItemInfo itemInfo, String changeSetName)
            throws ESBException;

    boolean isExistsSubscription(String subName) throws ESBException;

    /**
     * Oracle9iCdcDao writes the new subscription's name back into the given CDCInfo.
     * activateSubscription and dropSubscription take that name, and subscribeTable reads it from
     * the instance's CDCInfo.
     */
    void createSubscription(CDCInfo cdcInfo) throws ESBException;

    void subscribeTable(CDCItemInfo itemInfo, List<String> columnList) throws ESBException;

    void activateSubscription(String subName) throws ESBException;

    void dropChangeTable(CDCItemInfo itemInfo) throws ESBException;

    void dropSubscription(String subName) throws ESBException;

    /**
     * 获取最大的CSCN
     * 
     * @param changeSetName
     * @return Map<String, Object>
     * @throws ESBException
     */
    Map<String, Object> getMaxCscnAndRsid(String changeSetName) throws ESBException;

    /**
     * 添加一行到订阅表中
     * 
     * @param itemInfo
     * @param bkColumns
     * @param operationTypes
     * @param startCscn
     * @param seqVal
     * @throws ESBException
     */
    void insertAESBSubTable(CDCItemInfo itemInfo, String bkColumns, String operationTypes,
            long startCscn, long seqVal) throws ESBException;
}
