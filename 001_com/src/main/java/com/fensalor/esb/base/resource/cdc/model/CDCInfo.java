/*
 * Root JAXB model of one change-data-capture setup. It holds identity and text settings, an Oracle
 * capture mode, a lifecycle status and a map of per-table items keyed by schema and table name. In
 * code, items are added through addCDCItemInfo, which stamps each item with its key before storing
 * it. Items are read or removed through the live view from getAllCDCItems. JAXB writes most
 * properties through the annotated getters, but writes the item map from the field through
 * CDCConfigMapAdapter.
 */
package com.fensalor.esb.base.resource.cdc.model;

import com.fensalor.esb.base.common.model.jaxb.cdc.CDCConfigMapAdapter;
import com.fensalor.esb.base.resource.flashback.model.FlashbackInfo;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * CDC（变化数据捕获）配置的根模型。结构同FlashbackInfo：表项按模式名和表名存放，
 * 另有变化集合、订阅名称和CDC模式。
 */
@XmlRootElement(name = "cdcInfo")
public class CDCInfo implements Serializable {

    private static final long serialVersionUID = 4735261870215380126L;

    /**
     * CDC的状态。JAXB按常量名写入，改名会使已存的配置无法读取。
     */
    public static enum CDCStatus implements Serializable {
        INITILIZED, COMMITTED, DEPLOYED
    }

    /**
     * Oracle CDC模式，name为建立变化集合时使用的变化源（change source）名称：
     * 同步模式使用SYNC_SOURCE，异步模式使用HOTLOG_SOURCE。
     */
    public static enum CDC_MODE implements Serializable {
        /**
         * Example: ORACLE_ASYNC_MODE.getName() returns HOTLOG_SOURCE, while name() still returns
         * ORACLE_ASYNC_MODE, and that constant name is what JAXB writes.
         */
        ORACLE_SYNC_MODE("SYNC_SOURCE"), ORACLE_ASYNC_MODE("HOTLOG_SOURCE");

        private final String name;

        private CDC_MODE(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * 订阅的操作类型。typeName为变化数据查询中OPERATION_$列的取值（带引号），
     * 多个类型以逗号连接后直接用于IN(...)条件。XML中以小写写入，同FlashbackTableItem.OperationType。
     */
    public static enum OperationType implements Serializable {
        /**
         * Example: choosing INSERT and UPDATE gives the type names 'I' and 'U', joined as 'I','U'
         * for IN(...); in XML they appear as insert and update.
         */
        @XmlEnumValue("insert") INSERT("'I'"),
        @XmlEnumValue("delete") DELETE("'D'"),
        @XmlEnumValue("update") UPDATE("'U'");

        private final String typeName;

        private OperationType(String typeName) {
            this.typeName = typeName;
        }

        public String getTypeName() {
            return typeName;
        }
    }

    private String id;
    private String name;
    private String cdcDescription;
    private String cdcChangeSet;
    /**
     * Starts null, unlike cdcStatus, so a new instance has no mode until setCdcMode is called.
     */
    private CDC_MODE cdcMode;
    private String dataSourceName;
    private String subscriptionName;

    /**
     * 新建时为INITILIZED，提交后为COMMITTED，部署后为DEPLOYED。
     */
    private CDCStatus cdcStatus = CDCStatus.INITILIZED;

    /**
     * 通过CDCConfigMapAdapter写为键值数组。
     */
    @XmlJavaTypeAdapter(CDCConfigMapAdapter.class)
    @XmlElement(name = "cdcItems")
    private Map<SchemaTableNamePair, CDCItemInfo> items = new HashMap<SchemaTableNamePair, CDCItemInfo>();

    /**
     * 每个新实例得到一个随机UUID作为id，生成的变化表、视图和订阅名称由id计算。
     */
    public CDCInfo() {
        // JAXB builds instances through this constructor and then sets id from the XML when an id
        // element is present, so a configuration read back keeps its stored id.
        this.id = UUID.randomUUID().toString();
    }

    @XmlElement(name = "id")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @XmlElement(name = "name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @XmlElement(name = "cdcDescription")
    public String getCdcDescription() {
        return cdcDescription;
    }

    public void setCdcDescription(String cdcDescription) {
        this.cdcDescription = cdcDescription;
    }

    @XmlElement(name = "cdcChangeSet")
    public String getCdcChangeSet() {
        return cdcChangeSet;
    }

    public void setCdcChangeSet(String cdcChangeSet) {
        this.cdcChangeSet = cdcChangeSet;
    }

    @XmlElement(name = "cdcMode")
    public CDC_MODE getCdcMode() {
        return cdcMode;
    }

    public void setCdcMode(CDC_MODE cdcMode) {
        this.cdcMode = cdcMode;
    }

    @XmlElement(name = "cdcStatus")
    public CDCStatus getCdcStatus() {
        return cdcStatus;
    }

    /**
     * Any status can be set in any order; no transition is checked here.
     */
    public void setCdcStatus(CDCStatus cdcStatus) {
        this.cdcStatus = cdcStatus;
    }

    @XmlElement(name = "dataSourceName")
    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    @XmlElement(name = "subscriptionName")
    public String getSubscriptionName() {
        return subscriptionName;
    }

    public void setSubscriptionName(String subscriptionName) {
        this.subscriptionName = subscriptionName;
    }

    /**
     * 返回表项的实时视图，从中删除即删除表项。
     */
    public Collection<CDCItemInfo> getAllCDCItems() {
        // The values view does not support adding: calling add on it throws
        // UnsupportedOperationException.
        return items.values();
    }

    /**
     * 先把模式名和表名写入表项，使表项与其键一致。
     */
    public void addCDCItemInfo(String schema, String tableName, CDCItemInfo item) {
        // Overwrites any schema and table the item already carried. Editing those afterwards
        // leaves the item under its old key, so a moved item must be added again.
        item.setSourceSchema(schema);
        item.setSourceTable(tableName);
        // A second item for the same schema and table replaces the first, because the map keeps
        // one value per key; for example, adding HR and EMP twice leaves one item.
        items.put(new SchemaTableNamePair(schema, tableName), item);
    }

    /**
     * 表项的键。与FlashbackInfo.SchemaTableNamePair相同（按模式名和表名比较，区分大小写），
     * 只是类型不同，因此CDC的键与闪回的键互不相等。
     */
    @XmlType(name = "cdcSchemaTableNamePair")
    public static class SchemaTableNamePair extends FlashbackInfo.SchemaTableNamePair {

        private static final long serialVersionUID = -2215384604529317040L;

        /**
         * A no-argument constructor for JAXB, which creates the key first and fills its fields
         * afterwards.
         */
        public SchemaTableNamePair() {
            super();
        }

        public SchemaTableNamePair(String schemaName, String tableName) {
            super(schemaName, tableName);
        }
    }
}
