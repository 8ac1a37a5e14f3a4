/*
 * Describes the configuration of a table-based database service: flags for the merge, insert,
 * update, delete and query operations, the data source name, the tables involved, the
 * relationships between them, named queries, and the name given to each operation type.
 * getOperationNames combines the configured operation names with the query names, while
 * getOperationName and getOperationNameString look up the entry bound to one OperationType. Each
 * list starts empty and is marshalled as a JAXB element.
 */
package com.fensalor.esb.base.resource.ws.model.db;

import com.fensalor.esb.base.util.lang.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="table-operation")
public class TableOperation implements Serializable{

	private static final long serialVersionUID = 9200650432940992396L;

	private boolean merge;
	
	private boolean insert;
	
	private boolean update;
	
	private boolean delete;
	
	private boolean query;
	
	private String dsName;
	
	private List<TableInfo> tableInfos = new ArrayList<TableInfo>();
	
	private List<TableRelationship> relationships = new ArrayList<TableRelationship>();
	
	private List<QueryInfo> queries = new ArrayList<QueryInfo>();
	
	private List<OperationName> opNames = new ArrayList<OperationName>();
	
	/**
	 * 获取当前表操作的方法名称{add,delete,query,merge...}
	 */
	public List<String> getOperationNames(){
		// Configured operation names come first, with null or empty names dropped by
		// getOpNamesString and no check against the merge/insert/update/delete flags. Query names
		// are then appended, but only while query is true. Duplicates are kept, so opNames [insert
		// "add"] plus queries ["byId", null] give ["add", "byId"].
		List<String> operationNames = new ArrayList<String>();
		operationNames.addAll(this.getOpNamesString());
		if(query) {
			for(QueryInfo queryInfo : this.queries) {
				String name = queryInfo.getName();
				if(name != null)
					operationNames.add(name);
			}
		}
		return operationNames;
	}

	@XmlElement
	public boolean isMerge() {
		return merge;
	}
	

	public void setMerge(boolean merge) {
		this.merge = merge;
	}
	
	
	@XmlElement
	public boolean isInsert() {
		return insert;
	}

	public void setInsert(boolean insert) {
		this.insert = insert;
	}
	
	@XmlElement
	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}

	@XmlElement
	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}
	@XmlElement
	public boolean isQuery() {
		return query;
	}

	public void setQuery(boolean query) {
		this.query = query;
	}
	
	@XmlElement
	public String getDsName() {
		return dsName;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	@XmlElement
	public List<TableInfo> getTableInfos() {
		return tableInfos;
	}

	public void setTableInfos(List<TableInfo> tableInfos) {
		this.tableInfos = tableInfos;
	}
	
	public TableInfo getPrimaryTable(){
		// Returns the first table flagged as primary, in list order, or null when none is flagged.
		for(TableInfo tableInfo : this.tableInfos) {
			if(tableInfo.isPrimaryTable()) {
				return tableInfo;
			}
		}
		return null;
	}

	@XmlElement
	public List<TableRelationship> getRelationships() {
		return relationships;
	}

	public void setRelationships(List<TableRelationship> relationships) {
		this.relationships = relationships;
	}
	
	@XmlElement
	public List<QueryInfo> getQueries() {
		return queries;
	}

	public void setQueries(List<QueryInfo> queries) {
		this.queries = queries;
	}
	

	@XmlElement
	public List<OperationName> getOpNames() {
		return opNames;
	}

	public void setOpNames(List<OperationName> opNames) {
		this.opNames = opNames;
	}
	
	private List<String> getOpNamesString(){
		List<String> names = new ArrayList<String>();
		for(OperationName opName : opNames) {
			if(!StringUtil.isNullOrEmpty(opName.getName()))
				names.add(opName.getName());
		}
		return names;
	}
	
	public String getOperationNameString(OperationType type){
		// Looks the entry up twice and returns its name, or null when no entry has the given type.
		if(this.getOperationName(type) != null)
			return this.getOperationName(type).getName();
		else 
			return null;
	}
	
	// 获取对应类型的操作的名字
	public OperationName getOperationName(OperationType type){
		// Linear scan in which the first entry of the type wins. An entry whose type is null makes
		// getType().equals throw a NullPointerException.
		for(OperationName name : this.opNames) {
			if(name.getType().equals(type))
				return name;
		}
		return null;
	}
	
	@XmlRootElement
	public static enum OperationType{
		insert,
		delete,
		query,
		update,
		merge;
		
		public String getName(){
			// Maps each constant to a Chinese display label. The default branch is reached by no
			// current constant, but it lets the method compile, because Java does not treat a
			// switch over an enum as exhaustive.
			switch (this) {
			case insert:
				return "插入";
			case delete:
				return "删除";
			case query:
				return "查询";
			case update:
				return "修改";
			case merge:
				return "插入/更新";
			default:
				return "";
			}
		}
	}
}
