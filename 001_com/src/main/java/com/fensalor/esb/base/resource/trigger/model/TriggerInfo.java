/*
 * Holds one trigger definition as a JAXB root element: identity, data source name, lifecycle
 * status, action table names, named indexes and the per-table TriggerItemInfo entries it owns.
 * Items are found and removed by a "schema:table" key, and setItems points each incoming item back
 * at this object through setContainer. The resolved DataSourceInfo lives only in memory because
 * its getter is excluded from XML binding.
 */
package com.fensalor.esb.base.resource.trigger.model;

import com.fensalor.esb.base.common.model.Resource;
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class TriggerInfo implements Resource {
	private static final long serialVersionUID = -6539658260130991254L;
	public final static String TRIGGER_FILE_NAME = "trigger.xml";
	private String id;
	private String name;
	private String description;
	private String dataSourceName;

	public enum TriggerStatus implements Serializable {
		INITILIZED, COMMITTED, DEPLOYED, STARTED
	};

	/**
	 * Every new instance starts at INITILIZED; this class never advances it, only setCurrentStatus
	 * does.
	 */
	private TriggerStatus currentStatus = TriggerStatus.INITILIZED;
	private String actionSequenceTableName;
	/**
	 * HashMap, so the order returned by getAllTriggerItems is unspecified.
	 */
	private Map<String, TriggerItemInfo> items = new HashMap<String, TriggerItemInfo>();
	private Map<String, String> indexes = new HashMap<String, String>();

	private String actionSeqTableSchema;

	public void addIndex(String key, String indexName) {
		indexes.put(key, indexName);
	}

	public String getIndex(String key) {
		return indexes.get(key);
	}

	/**
	 * Returns the live values view, not a copy, so removing through it removes items from this
	 * trigger.
	 */
	public Collection<TriggerItemInfo> getAllTriggerItems() {
		return items.values();
	}


	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public String getActionSequenceTableName() {
		return actionSequenceTableName;
	}

	public void setActionSequenceTableName(String actionSequenceTableName) {
		this.actionSequenceTableName = actionSequenceTableName;
	}

	public String getActionPostTableName() {
		return actionPostTableName;
	}

	public void setActionPostTableName(String actionPostTableName) {
		this.actionPostTableName = actionPostTableName;
	}

	public void setCurrentStatus(TriggerStatus currentStatus) {
		this.currentStatus = currentStatus;
	}

	public TriggerStatus getCurrentStatus() {
		return currentStatus;
	}

	private String actionPostTableName;

	/**
	 * A random UUID is the default id; setId can replace it later.
	 */
	public TriggerInfo(){
		this.id = UUID.randomUUID().toString();
	}

	public String getActionSeqTableSchema() {
		return actionSeqTableSchema;
	}

	public void setActionSeqTableSchema(String actionSeqTableSchema) {
		this.actionSeqTableSchema = actionSeqTableSchema;
	}


	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the internal map itself, so entries put through it skip the setContainer wiring in
	 * setItems.
	 */
	public Map<String, TriggerItemInfo> getItems() {
		return items;
	}

	/**
	 * Merges rather than replaces: existing entries stay, equal keys are overwritten, and a null
	 * or empty map is ignored.
	 */
	public void setItems(Map<String, TriggerItemInfo> items) {
		if (items == null || items.isEmpty())
			return;
		Collection<TriggerItemInfo> triggerItems = items.values();
		for (Iterator<TriggerItemInfo> iter = triggerItems.iterator(); iter.hasNext();) {
			TriggerItemInfo triggerItem = iter.next();
			triggerItem.setContainer(this);
		}
		this.items.putAll(items);
	}

	public TriggerItemInfo getItem(String schemaName , String tableName) {
		// Example: schema "HR" and table "EMP" look up "HR:EMP", the same form
		// TriggerItemInfo.getId builds when no id is set.
		return items.get(schemaName + ":" + tableName);
	}

	public void removeItem(String schemaName , String tableName) {
		items.remove(schemaName + ":" + tableName);
	}

	public Map<String, String> getIndexes() {
		return indexes;
	}
	/**
	 * Also merges into the existing map; a null argument makes putAll throw NullPointerException.
	 */
	public void setIndexes(Map<String, String> indexes) {
		this.indexes.putAll(indexes);
	}

	private DataSourceInfo dataSourceInfo;

	/**
	 * Not written to XML, so after unmarshalling this stays null until setDataSourceInfo is
	 * called.
	 */
	@XmlTransient
	public DataSourceInfo getDataSourceInfo() {
		return dataSourceInfo;
	}
	public void setDataSourceInfo(DataSourceInfo dataSourceInfo) {
		this.dataSourceInfo = dataSourceInfo;
	}

}
