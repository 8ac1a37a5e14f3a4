/*
 * Describes one monitored database table inside a TriggerInfo: its columns, primary key, backup
 * and update-monitored columns, listened operations, column types, indexes, and the names and
 * creation SQL of its triggers, procedures, backup and delta tables. Bookkeeping column names sit
 * in systemColumnsMap, which is filled lazily with defaults under a lock on that map and can be
 * renamed through changeSystemColumns. Several collections have two getters: a read-only view for
 * code and a live getter wrapped for XML. The id falls back to "schema:table", the key TriggerInfo
 * uses to find items.
 */
package com.fensalor.esb.base.resource.trigger.model;

import com.fensalor.esb.base.common.model.Resource;
import com.fensalor.esb.base.util.lang.StringUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlTransient;

public class TriggerItemInfo implements Resource {
    
	private static final long serialVersionUID = -2408530585180612671L;
	
	/**
	 * The DML events a table can be watched for.
	 */
	public static enum OperationType{
		INSERT,
		DELETE,
		UPDATE
	}
	private String id;
	private String name;
	private String description;
	private String schemaName;
	
	
	private String tableName;
	private Set<String> allColumns = new HashSet<String>();
	/*Notice the primaryKeyColumns should not be null*/ 
	private Set<String> primaryKeyColumns = new HashSet<String>();
	private Set<String> backupColumns = new HashSet<String>();
	private Set<String> monitorUpdatedColumns = new HashSet<String>();
	/**
	 * Starts empty, so no operation is listened for until setListeningOperations adds some; that
	 * setter adds rather than replaces.
	 */
	private EnumSet<OperationType> listeningOperations = EnumSet.noneOf(OperationType.class);
	
	private String backupTableName;
	private String deltaTableName;
	private String insertTrigerName;
	private String updateTrigerName;
	private String deleteTrigerName;
	private String sql4CreateUpdateTrigger;
	private String sql4CreateInsertTrigger;
	private String sql4CreateDeleteTrigger;
	
	/**
	 * Maps each fixed system column key to the column name in use; empty until first access, then
	 * five entries whose default value equals the key.
	 */
	private Map<String,String> systemColumnsMap = new HashMap<String,String>();
	
	/**
	 * Keyed by column name; getColumnType returns null for a column never added.
	 */
	private Map<String,ColumnType> columnTypeMap = new HashMap<String,ColumnType>();
	
	/**
	 * Key to index name; addIndex overwrites on a repeated key, and getAllIndexes returns the live
	 * values view.
	 */
	private Map<String,String> indexes = new HashMap<String,String>();

	public void addColumnType(String colName,ColumnType type){
		columnTypeMap.put(colName, type);
	}

	public ColumnType getColumnType(String colName){
		return columnTypeMap.get(colName);
	}

	public  void addIndex(String key,String indexName){
		indexes.put(key, indexName);
	}

	public String getIndex(String key){
		return indexes.get(key);
	}

	public Collection<String> getAllIndexes(){
		return indexes.values();
	}

	/**
	 * Called only while holding the systemColumnsMap lock and only when the map is empty, so
	 * defaults load on first use and never overwrite a later rename.
	 */
	private void initSystemColumnsMap(){
		systemColumnsMap.put("FENSALOR_ESB_FID", "FENSALOR_ESB_FID");
		systemColumnsMap.put("FENSALOR_ESB_FACTION", "FENSALOR_ESB_FACTION");
		systemColumnsMap.put("FENSALOR_ESB_FSTATUS", "FENSALOR_ESB_FSTATUS");
		systemColumnsMap.put("FENSALOR_ESB_FUPDATETIME", "FENSALOR_ESB_FUPDATETIME");
		systemColumnsMap.put("FENSALOR_ESB_FHANDLEDTIME", "FENSALOR_ESB_FHANDLEDTIME");
	}


	public Collection<String> getSystemColumns(){
		// Holding the map's own lock keeps the empty check and the fill atomic, so two threads
		// cannot both load defaults, and one cannot reload them over another's rename.
		synchronized(systemColumnsMap){
			if(systemColumnsMap.isEmpty()){
				initSystemColumnsMap();
			}
		    // A read-only view of the live values, so a later changeSystemColumns rename shows up
		    // in a collection already returned.
		    return Collections.unmodifiableCollection(systemColumnsMap.values());
		}
	}

	public String getSystemColumn(String key){
		synchronized(systemColumnsMap){
			if(systemColumnsMap.isEmpty()){
				initSystemColumnsMap();
			}
			// Returns null for any key that is not one of the five defaults.
			return systemColumnsMap.get(key);
		}
	}

	/**
	 * Renames one system column. An unknown key throws IllegalArgumentException; colName is
	 * checked, as passed, against the primary key and backup columns and rejected if found; it is
	 * then stored upper-cased, e.g. key "FENSALOR_ESB_FID" with "my_id" stores "MY_ID". A null
	 * colName passes both checks and then throws NullPointerException at toUpperCase.
	 */
	public void changeSystemColumns(String key ,String colName){
		synchronized(systemColumnsMap){
			if(systemColumnsMap.isEmpty()){
				initSystemColumnsMap();
			}
			if(!systemColumnsMap.containsKey(key))
				throw new IllegalArgumentException("Do NOT suppurt this key");
			if(getAllPrimaryKeyColumns().contains(colName) || getBackupColumns().contains(colName))
				throw new IllegalArgumentException("The colName is dusplicate");
			systemColumnsMap.put(key, colName.toUpperCase());
		}
	}
		
	public String getBackupTableName() {
		return backupTableName;
	}
	public void setBackupTableName(String backupTableName) {
		this.backupTableName = backupTableName;
	}
	public String getDeltaTableName() {
		return deltaTableName;
	}
	public void setDeltaTableName(String deltaTableName) {
		this.deltaTableName = deltaTableName;
	}


	/**
	 * @return the insertTrigerName
	 */
	public String getInsertTrigerName() {
		return insertTrigerName;
	}

	/**
	 * @param insertTrigerName the insertTrigerName to set
	 */
	public void setInsertTrigerName(String insertTrigerName) {
		this.insertTrigerName = insertTrigerName;
	}

	/**
	 * @return the updateTrigerName
	 */
	public String getUpdateTrigerName() {
		return updateTrigerName;
	}

	/**
	 * @param updateTrigerName the updateTrigerName to set
	 */
	public void setUpdateTrigerName(String updateTrigerName) {
		this.updateTrigerName = updateTrigerName;
	}

	/**
	 * @return the deleteTrigerName
	 */
	public String getDeleteTrigerName() {
		return deleteTrigerName;
	}

	/**
	 * @param deleteTrigerName the deleteTrigerName to set
	 */
	public void setDeleteTrigerName(String deleteTrigerName) {
		this.deleteTrigerName = deleteTrigerName;
	}

	/**
	 * @return the sql4CreateUpdateTrigger
	 */
	public String getSql4CreateUpdateTrigger() {
		return sql4CreateUpdateTrigger;
	}

	/**
	 * @param sql4CreateUpdateTrigger the sql4CreateUpdateTrigger to set
	 */
	public void setSql4CreateUpdateTrigger(String sql4CreateUpdateTrigger) {
		this.sql4CreateUpdateTrigger = sql4CreateUpdateTrigger;
	}

	/**
	 * @return the sql4CreateInsertTrigger
	 */
	public String getSql4CreateInsertTrigger() {
		return sql4CreateInsertTrigger;
	}

	/**
	 * @param sql4CreateInsertTrigger the sql4CreateInsertTrigger to set
	 */
	public void setSql4CreateInsertTrigger(String sql4CreateInsertTrigger) {
		this.sql4CreateInsertTrigger = sql4CreateInsertTrigger;
	}

	/**
	 * @return the sql4CreateDeleteTrigger
	 */
	public String getSql4CreateDeleteTrigger() {
		return sql4CreateDeleteTrigger;
	}

	/**
	 * @param sql4CreateDeleteTrigger the sql4CreateDeleteTrigger to set
	 */
	public void setSql4CreateDeleteTrigger(String sql4CreateDeleteTrigger) {
		this.sql4CreateDeleteTrigger = sql4CreateDeleteTrigger;
	}

	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	/**
	 * Read-only view over the same set that getPrimaryKeyColumns exposes, so changes through the
	 * live getter or the setter appear here.
	 */
	public Set<String> getAllPrimaryKeyColumns() {
		return Collections.unmodifiableSet(primaryKeyColumns);
	}
	/**
	 * Live set, written to XML inside an allPrimaryKeyColumns wrapper element.
	 */
	@XmlElementWrapper(name = "allPrimaryKeyColumns")
	public Set<String> getPrimaryKeyColumns() {
		return primaryKeyColumns;
	}
	/**
	 * Adds to the existing set instead of replacing it, so the field is never null; two calls
	 * leave the union of both inputs, and a null argument throws NullPointerException.
	 */
	public void setPrimaryKeyColumns(Set<String> primaryKeyColumns) {
		this.primaryKeyColumns.addAll(primaryKeyColumns);
	}
	
	@XmlElementWrapper(name = "allColumns")
	public Set<String> getAllColumns() {
		return allColumns;
	}
	/**
	 * Unlike setPrimaryKeyColumns, this replaces the reference, so the caller's set is shared from
	 * then on and null is accepted.
	 */
	public void setAllColumns(Set<String> allColumns) {
		this.allColumns = allColumns;
	}
	
	@XmlElementWrapper(name = "allBackupColumns")
	public Set<String> getBackupColumns() {
		return backupColumns;
	}
	/**
	 * Replaces the set; changeSystemColumns checks new names against whatever set is held here at
	 * that moment.
	 */
	public void setBackupColumns(Set<String> backupColumns) {
		this.backupColumns = backupColumns;
	}
	public Set<String> getAllMonitorUpdatedColumns() {
		return Collections.unmodifiableSet(monitorUpdatedColumns);
	}
	@XmlElementWrapper(name = "allMonitorUpdatedColumns")
	public Set<String> getMonitorUpdatedColumns() {
		return monitorUpdatedColumns;
	}
	/**
	 * Replaces the set; getAllMonitorUpdatedColumns called afterwards wraps the new one, while a
	 * view returned earlier still wraps the old one.
	 */
	public void setMonitorUpdatedColumns(Set<String> monitorUpdatedColumns) {
		this.monitorUpdatedColumns = monitorUpdatedColumns;
	}
	
	public Set<OperationType> getAllListeningOperations() {
		return Collections.unmodifiableSet(listeningOperations);
	}
	@XmlElementWrapper(name = "allListeningOperations")
	public EnumSet<OperationType> getListeningOperations() {
		return listeningOperations;
	}
	/**
	 * Forms a union with the current operations: {INSERT} then {DELETE} leaves {INSERT, DELETE}; a
	 * null argument throws NullPointerException.
	 */
	public void setListeningOperations(EnumSet<OperationType> listeningOperations) {
		this.listeningOperations.addAll(listeningOperations);
	}
	
	public String getSchemaName() {
		return schemaName;
	}
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}
	
	
	/**
	 * @return the insertProcedureName
	 */
	public String getInsertProcedureName() {
		return insertProcedureName;
	}

	/**
	 * @param insertProcedureName the insertProcedureName to set
	 */
	public void setInsertProcedureName(String insertProcedureName) {
		this.insertProcedureName = insertProcedureName;
	}

	/**
	 * @return the updateProcedureName
	 */
	public String getUpdateProcedureName() {
		return updateProcedureName;
	}

	/**
	 * @param updateProcedureName the updateProcedureName to set
	 */
	public void setUpdateProcedureName(String updateProcedureName) {
		this.updateProcedureName = updateProcedureName;
	}

	/**
	 * @return the deleteProcedureName
	 */
	public String getDeleteProcedureName() {
		return deleteProcedureName;
	}

	/**
	 * @param deleteProcedureName the deleteProcedureName to set
	 */
	public void setDeleteProcedureName(String deleteProcedureName) {
		this.deleteProcedureName = deleteProcedureName;
	}

	/**
	 * @return the sql4CreateUpdateProcedure
	 */
	public String getSql4CreateUpdateProcedure() {
		return sql4CreateUpdateProcedure;
	}

	/**
	 * @param sql4CreateUpdateProcedure the sql4CreateUpdateProcedure to set
	 */
	public void setSql4CreateUpdateProcedure(String sql4CreateUpdateProcedure) {
		this.sql4CreateUpdateProcedure = sql4CreateUpdateProcedure;
	}

	/**
	 * @return the sql4CreateInsertProcedure
	 */
	public String getSql4CreateInsertProcedure() {
		return sql4CreateInsertProcedure;
	}

	/**
	 * @param sql4CreateInsertProcedure the sql4CreateInsertProcedure to set
	 */
	public void setSql4CreateInsertProcedure(String sql4CreateInsertProcedure) {
		this.sql4CreateInsertProcedure = sql4CreateInsertProcedure;
	}

	/**
	 * @return the sql4CreateDeleteProcedure
	 */
	public String getSql4CreateDeleteProcedure() {
		return sql4CreateDeleteProcedure;
	}

	/**
	 * @param sql4CreateDeleteProcedure the sql4CreateDeleteProcedure to set
	 */
	public void setSql4CreateDeleteProcedure(String sql4CreateDeleteProcedure) {
		this.sql4CreateDeleteProcedure = sql4CreateDeleteProcedure;
	}

	private String insertProcedureName;
	
	private String updateProcedureName;
	
	private String deleteProcedureName;
	
	private String sql4CreateUpdateProcedure;
	
	private String sql4CreateInsertProcedure;
	
	private String sql4CreateDeleteProcedure;
	
	/**
	 * Back-reference to the owning trigger, set by TriggerInfo.setItems; getContainer is not
	 * written to XML, so after unmarshalling this is null until set again.
	 */
	private TriggerInfo container;
	
	public void setContainer(TriggerInfo container){
		this.container = container;
	}
	
	@XmlTransient
	public TriggerInfo getContainer(){
		return container;
	}
	
	/**
	 * Every new instance starts with this set to true.
	 */
	private boolean isCompare = true;
	

	/**
	 * Type name, length and scale of one column, stored per column in columnTypeMap; the
	 * constructor stores prec as length, so new ColumnType("NUMBER", 10, 2) gives length 10 and
	 * scale 2.
	 */
	public static class ColumnType implements Serializable{
		
		private static final long serialVersionUID = -5397066835016154507L;
		private String typeName;
		private int length;
		private int scale;


		public ColumnType(String typeName, int prec ,int scale){
			this.typeName = typeName;
			this.length = prec;
			this.scale = scale;
		}
		public String getTypeName() {
			return typeName;
		}
		public void setTypeName(String typeName) {
			this.typeName = typeName;
		}
		public int getLength(){
			return length;
		}
		public void setLength(int length){
			this.length = length;
		}
		public int getScale(){
			return scale;
		}
		public void setScale(int scale){
			this.scale = scale;
		}
	}


	public boolean isCompare() {
		return isCompare;
	}

	public void setCompare(boolean isCompare) {
		this.isCompare = isCompare;
	}
	
	private String backupRecords;

	public String getBackupRecords() {
		return backupRecords;
	}

	public void setBackupRecords(String backupRecords) {
		this.backupRecords = backupRecords;
	}

	
	/**
	 * When StringUtil.isNullOrEmpty reports no id, one is built from schema and table and kept, so
	 * later schema or table changes do not alter an id already returned; "HR" and "EMP" give
	 * "HR:EMP", a null schema gives "null:EMP".
	 */
	public String getId(){
		if(StringUtil.isNullOrEmpty(id))
			id = this.schemaName + ":" + this.tableName;
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
