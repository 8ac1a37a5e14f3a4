/*
 * Holds one flashback configuration as a JAXB-mapped bean: generated sequence table and procedure
 * names, deploy schema, data source name, job interval, timestamp and lifecycle status, plus the
 * tables it covers. Table items sit in a map keyed by SchemaTableNamePair, so each schema and
 * table pair holds at most one item, and adding another for the same pair replaces it. A new
 * instance gets a random UUID id, which FlashbackNamingHelper hashes to build names that the
 * setters here store in upper case.
 */
package com.fensalor.esb.base.resource.flashback.model;

import com.fensalor.esb.base.common.model.jaxb.FlashbackMapAdapter;
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "flashback-info")
public class FlashbackInfo extends FlashbackBaseInfo {

    public static final String FLASHBACK_FILE_NAME = "flashback_config.xml";

    public static enum FlashbackStatus implements Serializable {

        INITILIZED, COMMITTED, DEPLOYED, STARTED
    }

    private Date timestamp;
    private String interval = "800";
    private String deploySchema;
    private String sequenceTableName;
    private String procedureName;
    private String dataSourceName;
    private FlashbackStatus currentStatus = FlashbackStatus.INITILIZED;
    private DataSourceInfo dataSourceInfo;

    /**
     * Keys compare schema and table names case-sensitively, so "HR"/"EMP" and "hr"/"emp" are
     * separate entries.
     */
    @XmlJavaTypeAdapter(FlashbackMapAdapter.class)
    @XmlElement(name = "flashback-table-items")
    private Map<SchemaTableNamePair, FlashbackTableItem> items = new HashMap<SchemaTableNamePair, FlashbackTableItem>();

    /**
     * Because the id is a fresh UUID, generated names differ between instances unless their id
     * hashes happen to collide.
     */
    public FlashbackInfo() {setId(UUID.randomUUID().toString());}

    @XmlElement(name = "time-stamp")
    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    @XmlElement(name = "interval")
    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    @XmlElement(name = "deploy-schema")
    public String getDeploySchema() {
        return deploySchema;
    }

    public void setDeploySchema(String deploySchema) {
        this.deploySchema = deploySchema;
    }

    @XmlElement(name = "sequence-table-name")
    public String getSequenceTableName() {
        return sequenceTableName;
    }

    public void setSequenceTableName(String sequenceTableName) {
        // Null stays null, and any other value is upper-cased, so names produced or entered in any
        // case are stored in the same form.
        this.sequenceTableName = sequenceTableName != null ? sequenceTableName.toUpperCase() :  null;
    }

    @XmlElement(name = "procedure-name")
    public String getProcedureName() {
        return procedureName;
    }

    public void setProcedureName(String procedureName) {
        this.procedureName = procedureName != null ? procedureName.toUpperCase() : null;
    }

    @XmlElement(name = "current-status")
    public FlashbackStatus getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(FlashbackStatus currentStatus) {
        this.currentStatus = currentStatus;
    }

    @XmlElement(name = "data-source-name")
    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    /**
     * Returns the map's live values view, not a copy, so removing an item through it also removes
     * it from this configuration.
     */
    public Collection<FlashbackTableItem> getAllFlashbackTableItems() {
        return items.values();
    }

    /**
     * Keys the item by its schema and table names as they are at this moment. If the item is
     * renamed later, it stays under the old key and is found only by the old names.
     */
    public void addFlashbackTableItem(FlashbackTableItem item) {
        items.put(new SchemaTableNamePair(item.getSchemaName(), item.getTableName()), item);
    }

    /**
     * Sets the names on the item first so its fields and its map key agree; any item already
     * stored under that pair is replaced.
     */
    public void addFlashbackTableItem(String schema, String tableName, FlashbackTableItem item) {
        item.setTableName(tableName);
        item.setSchemaName(schema);
        items.put(new SchemaTableNamePair(schema, tableName), item);
    }

    public FlashbackTableItem getFlashbackTableItem(String schema, String tableName) {
        return items.get(new SchemaTableNamePair(schema, tableName));
    }

    public FlashbackTableItem getFlashbackTableItem(SchemaTableNamePair pair) {
            return items.get(pair);}

    /**
     * Returns the removed item, or null if nothing was stored for the pair.
     */
    public FlashbackTableItem removeFlashbackTableItem(String schema, String tableName) {
        return items.remove(new SchemaTableNamePair(schema, tableName));
    }

    public void clearAllFlashbackStoreItem() {
        items.clear();
    }

    /**
     * Map key made of a schema name and a table name. Equality and hash use both fields and treat
     * null as a value, so a pair of two nulls is a usable key. Changing a field of a pair already
     * used as a key makes later lookups fail to find it.
     */
    @XmlRootElement(name = "schema-table-pair")
    public static class SchemaTableNamePair implements Serializable {

        private String schemaName;
        private String tableName;

        public SchemaTableNamePair() {
        }

        public SchemaTableNamePair(String schemaName, String tableName) {
            this.schemaName = schemaName;
            this.tableName = tableName;
        }

        @XmlElement(name = "schema-name")
        public String getSchemaName() {
            return schemaName;
        }

        public void setSchemaName(String schemaName) {
            this.schemaName = schemaName;
        }

        @XmlElement(name = "table-name")
        public String getTableName() {
            return tableName;
        }

        public void setTableName(String tableName) {
            this.tableName = tableName;
        }

        /**
         * Example: with both names null, the result is 31 * (31 * 1 + 0) + 0 = 961.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((schemaName == null) ? 0 : schemaName.hashCode());
            result = prime * result + ((tableName == null) ? 0 : tableName.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            // Comparing exact classes means a subclass instance never equals a plain pair, even
            // when the names match.
            if (getClass() != obj.getClass()) {
                return false;
            }
            SchemaTableNamePair other = (SchemaTableNamePair) obj;
            if (schemaName == null) {
                if (other.schemaName != null) {
                    return false;
                }
            } else if (!schemaName.equals(other.schemaName)) {
                return false;
            }
            if (tableName == null) {
                if (other.tableName != null) {
                    return false;
                }
            } else if (!tableName.equals(other.tableName)) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Schema=").append(schemaName).append(" TableName=").append(tableName);
            return builder.toString();
        }
    }

    /**
     * Excluded from XML, so only dataSourceName is written, and this object is not filled in when
     * the XML is read.
     */
    @XmlTransient
    public DataSourceInfo getDataSourceInfo() { return dataSourceInfo; }

    public void setDataSourceInfo(DataSourceInfo dataSourceInfo) { this.dataSourceInfo = dataSourceInfo; }
}
