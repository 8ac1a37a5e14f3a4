/*
 * Describes one monitored table within a flashback configuration: its schema and table name,
 * generated delta table name, a level, its primary-key and backup column names, the insert, delete
 * and update operations it listens for, and a map from system-column keys to column names. The
 * three collections are final, exposed as unmodifiable views and changed through add, remove and
 * clear methods. Whichever system-column accessor runs first fills that map with defaults while
 * holding a lock on the map. changeSystemColumns renames one of its entries after checking for a
 * clash with the primary-key and backup columns.
 */
package com.fensalor.esb.base.resource.flashback.model;

import com.fensalor.esb.base.common.model.jaxb.MapValuesAdapter;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "flashback-table-item")
public class FlashbackTableItem extends FlashbackBaseInfo {

    @XmlElementWrapper(name = "primary-key-columns")
    @XmlElement(name = "primary-key-column")
    private final Set<String> primaryKeyColumns;

    @XmlElementWrapper(name = "backup-columns")
    @XmlElement(name = "backup-column")
    private final Set<String> backupColumns;

    @XmlElementWrapper(name = "listening-operations")
    @XmlElement(name = "listening-operation")
    private final EnumSet<OperationType> listeningOperations;

    private String schemaName;
    private String tableName;
    private String deltaTableName;
    private int tableLevel;

    /**
     * JAXB may fill this map when reading XML; the lazy defaults then do not apply, because the
     * map is no longer empty.
     */
    @XmlJavaTypeAdapter(MapValuesAdapter.class)
    @XmlElement(name = "system-columns")
    private Map<String, String> systemColumnsMap = new HashMap<String, String>();
    
    public FlashbackTableItem() {
        primaryKeyColumns = new HashSet<String>();
        // Starts empty; being an EnumSet, it iterates in declaration order.
        listeningOperations = EnumSet.noneOf(OperationType.class);
        backupColumns = new HashSet<String>();
    }
    
    /**
     * Maps each default key to a column of the same name; every caller holds the map's lock when
     * calling this.
     */
    private void initSystemColumnsMap() {
        systemColumnsMap.put("FENSALOR_ESB_FID", "FENSALOR_ESB_FID");
        systemColumnsMap.put("FENSALOR_ESB_SCN", "FENSALOR_ESB_SCN");
        systemColumnsMap.put("OPERATION", "OPERATION");
    }
    
    /**
     * The returned view is live, so later changeSystemColumns calls show up in it; the lock covers
     * only the lazy fill and the wrapping.
     */
    public Collection<String> getSystemColumns() {
        synchronized (systemColumnsMap) {
            if (systemColumnsMap.isEmpty()) {initSystemColumnsMap();}
            return Collections.unmodifiableCollection(systemColumnsMap.values());
        }
    }
    
    public Collection<String> getSystemKeys() {
        synchronized (systemColumnsMap) {
            if (systemColumnsMap.isEmpty()) {initSystemColumnsMap();}
            return Collections.unmodifiableCollection(systemColumnsMap.keySet());
        }
    }
    
    /**
     * Returns null for an unknown key.
     */
    public String getSystemColumn(String key) {
        synchronized (systemColumnsMap) {
            if (systemColumnsMap.isEmpty()) {initSystemColumnsMap();}
            return systemColumnsMap.get(key);
        }
    }

    /**
     * 用于更新system-columns
     * @param key :system column key
     * @param colName :columnName
     */
    public void changeSystemColumns(String key, String colName) {
      // Example: ("OPERATION", "op_type") is accepted if "op_type" is neither a primary-key nor a
      // backup column, and "OP_TYPE" is stored. The clash check uses the name exactly as given,
      // before upper-casing. Any key other than the existing ones throws IllegalArgumentException.
      synchronized (systemColumnsMap) {
        if (systemColumnsMap.isEmpty()) {initSystemColumnsMap();}
        if (!systemColumnsMap.containsKey(key)) {
          throw new IllegalArgumentException("Do NOT suppurt this key");
        }
        if (getAllPrimaryKeyColumns().contains(colName) 
            || getAllBackupColumns().contains(colName)) {
          throw new IllegalArgumentException("The colName is dusplicate");
        }
        
        systemColumnsMap.put(key, colName.toUpperCase());
      }
    }
    
    /**
     * Returns the backing system column map directly.
     */
    public Map<String, String> __getSystemColumnsMap() {
        // Skips both the lazy fill and the lock, so the map may still be empty here, and changes
        // made through it bypass the synchronization.
        return systemColumnsMap;
    }
    
    @XmlElement(name = "table-name")
    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Read-only view that still reflects later add and remove calls.
     */
    public Set<String> getAllPrimaryKeyColumns() {
        return Collections.unmodifiableSet(primaryKeyColumns);
    }

    /**
     * Returns false if the column is already present; names are stored as given, without case
     * change.
     */
    public boolean addPrimaryKeyColumn(String primaryKeyColumn) {
        return primaryKeyColumns.add(primaryKeyColumn);
    }

    public boolean addPrimaryKeyColumns(Collection<String> columns) {
        return primaryKeyColumns.addAll(columns);
    }

    public void clearAllPrimaryKeyColumns() {
        primaryKeyColumns.clear();
    }

    public boolean removePrimaryKeyColumn(String primaryKeyColumn) {
        return primaryKeyColumns.remove(primaryKeyColumn);
    }

    public Set<String> getAllBackupColumns() {
        return Collections.unmodifiableSet(backupColumns);
    }

    public boolean addBackupColumn(String backupColumn) {
        return backupColumns.add(backupColumn);
    }

    public boolean addBackupColumns(Collection<String> columns) {
        return backupColumns.addAll(columns);
    }

    public void clearAllBackupColumns() {
        backupColumns.clear();
    }

    public boolean removeBackupColumn(String backupColumn) {
        return backupColumns.remove(backupColumn);
    }

    public Set<OperationType> getAllListeningOperations() {
        return Collections.unmodifiableSet(listeningOperations);
    }

    public boolean addListeningOperation(OperationType listeningOperation) {
        return listeningOperations.add(listeningOperation);
    }

    public boolean addListeningOperations(Collection<OperationType> operations) {
        return listeningOperations.addAll(operations);
    }

    public void clearAllListeningOperations() {
        listeningOperations.clear();
    }

    public boolean removeListeningOperation(OperationType listeningOperation) {
        return listeningOperations.remove(listeningOperation);
    }

    @XmlElement(name = "schema-name")
    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    @XmlElement(name = "delta-table-name")
    public String getDeltaTableName() {
        return deltaTableName;
    }

    public void setDeltaTableName(String deltaTableName) {
        // A null argument is ignored, so a delta table name once set cannot be cleared here;
        // non-null values are upper-cased.
        if (deltaTableName != null) {
            this.deltaTableName = deltaTableName.toUpperCase();
        }
    }
    @XmlElement(name = "table-level")
    public int getTableLevel() {return tableLevel;}
    public void setTableLevel(int tableLevel) {this.tableLevel = tableLevel;}

    public static enum OperationType {

        @XmlEnumValue("insert") INSERT, @XmlEnumValue("delete") DELETE,
        @XmlEnumValue("update") UPDATE
    }
}
