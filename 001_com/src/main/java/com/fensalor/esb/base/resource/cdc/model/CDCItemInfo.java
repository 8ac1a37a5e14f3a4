/*
 * Describes one captured source table within a CDC configuration: its owner, schema and table, the
 * primary-key and published columns, an update option, the subscribed operation types and an
 * optional change-table name. Each getter carries a JAXB element name, and the two lists and the
 * operation set are wrapped in plural container elements. CDCNamingHelper reads the id, schema,
 * table and change-table name from this object to build view and change-table names.
 */
package com.fensalor.esb.base.resource.cdc.model;

import com.fensalor.esb.base.common.model.Resource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

public class CDCItemInfo implements Resource {

    private static final long   serialVersionUID = -3053860106760873995L;

    private String              id;

    private String              owner;

    private String              sourceSchema;

    private String              sourceTable;

    /**
     * Starts as an empty list, but the setter accepts any list, including null, and stores it as
     * given.
     */
    private List<String>        primaryKeys      = new ArrayList<String>();

    private List<String>        pubColumns       = new ArrayList<String>();

    /**
     * Defaults to "NEW" until it is set or unmarshalled.
     */
    private String              updateOption     = "NEW";

    /**
     * The operation types subscribed for this table; being a set, adding the same type twice has
     * no effect.
     */
    private Set<CDCInfo.OperationType>  subOperation     = new HashSet<CDCInfo.OperationType>();

    /**
     * When left empty, CDCNamingHelper.getCdcChangeTableName derives the name from the schema, the
     * table and the id instead.
     */
    private String              changeTableName;

    @XmlElement(name = "changeTableName")
    public String getChangeTableName() {
        return changeTableName;
    }

    public void setChangeTableName(String changeTableName) {
        this.changeTableName = changeTableName;
    }

    @XmlElement(name = "owner")
    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    @XmlElement(name = "sourceSchema")
    public String getSourceSchema() {
        return sourceSchema;
    }

    public void setSourceSchema(String sourceSchema) {
        this.sourceSchema = sourceSchema;
    }

    @XmlElement(name = "sourceTable")
    public String getSourceTable() {
        return sourceTable;
    }

    public void setSourceTable(String sourceTable) {
        this.sourceTable = sourceTable;
    }

    @XmlElementWrapper(name = "primaryKeys")
    @XmlElement(name = "primaryKey")
    public List<String> getPrimaryKeys() {
        return primaryKeys;
    }

    public void setPrimaryKeys(List<String> primaryKeys) {
        this.primaryKeys = primaryKeys;
    }

    @XmlElementWrapper(name = "pubColumns")
    @XmlElement(name = "pubColumn")
    public List<String> getPubColumns() {
        return pubColumns;
    }

    public void setPubColumns(List<String> pubColumns) {
        this.pubColumns = pubColumns;
    }

    @XmlElement(name = "updateOption")
    public String getUpdateOption() {
        return updateOption;
    }

    public void setUpdateOption(String updateOption) {
        this.updateOption = updateOption;
    }

    @XmlElementWrapper(name = "subOperations")
    @XmlElement(name = "subOperation")
    public Set<CDCInfo.OperationType> getSubOperation() {
        // Recreates an empty set if a caller or unmarshalling left the field null, so callers can
        // add to the returned set without a null check.
        if (subOperation == null) {
            subOperation = new HashSet<CDCInfo.OperationType>();
        }
        return subOperation;
    }

    public void setSubOperation(Set<CDCInfo.OperationType> subOperation) {
        this.subOperation = subOperation;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    @XmlElement(name = "id")
    public String getId() {
        return id;
    }

    /**
     * Returns null; an item is told apart only by its id.
     */
    @Override
    @XmlElement(name = "containMoreThanOneSub")
    public String getName() {
        return null;
    }

    /**
     * Returns null in every case, like getName.
     */
    @Override
    @XmlElement(name = "containMoreThanOneSub")
    public String getDescription() {
        return null;
    }
}
