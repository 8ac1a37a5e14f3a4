/*
 * Holds one database column's description for a process model and binds it to XML through JAXB,
 * with each getter carrying an @XmlElement that names the element read and written. Alongside the
 * column name, alias and source table it keeps flags for key role, selection for query and update,
 * editability and visibility in insert and update views. It also keeps type text, a numeric type
 * and a function assignment string. The class has only getter and setter pairs, so JAXB and
 * callers fill it field by field after the no-argument constructor, and nothing is checked or
 * derived.
 */
package com.fensalor.esb.base.resource.process.model.common;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "dbColumnInfo")
public class DBColumnInfo implements Serializable {
	private static final long serialVersionUID = -5418316691587238955L;
	private String columnName;
	private String columnAlias ;
	private boolean isPrimaryKey;
	private boolean isCustomKey;
	private boolean isSelected;
	private boolean isSelectedUpdate;
	private String columnTypeText;
	private int columType;
	private boolean isFromTable;
	/**
	 * The only field given a start value, so a column built with new is editable until
	 * setEditable(false) is called; every other boolean starts false and every string starts null.
	 */
	private boolean editable = true;

	private boolean isUpdateColumnVisible;
	private boolean isInsertColumnVisible;
	
	private String columnSqlTypeText;
	private String fromTableName;
	
	private String funtionAssignment;
	
	/**
	 * @return 字段类型名称
	 */
	 
	@XmlElement(name = "columnTypeText")
	public String getColumnTypeText() {
		return columnTypeText;
	}

	public void setColumnTypeText(String columnTypeText) {
		this.columnTypeText = columnTypeText;
	}

	
	@XmlElement(name = "fromTableName")
	public String getFromTableName() {
		return fromTableName;
	}
	public void setFromTableName(String fromTableName) {
		this.fromTableName = fromTableName;
	}
	/**
	 * @return 字段类型
	 */
	 
	@XmlElement(name = "columType")
	public int getColumType() {
		// Returned as the raw int the caller set; nothing here maps it to columnTypeText, so the
		// two type fields agree only if whoever sets them keeps them in step.
		return columType;
	}
	public void setColumType(int columType) {
		this.columType = columType;
	}
	/**
	 * @return 字段名称
	 */
	 
	@XmlElement(name = "columnName")
	public String getColumnName() {
		return columnName;
	}
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	 
	/**
	 * The element name uses a lowercase k, "isPrimarykey", unlike the getter, so XML must use this
	 * spelling for the flag to be read back.
	 */
	@XmlElement(name = "isPrimarykey")
	public boolean isPrimaryKey() {
		return isPrimaryKey;
	}
	public void setPrimaryKey(boolean isPrimaryKey) {
		this.isPrimaryKey = isPrimaryKey;
	}
	/**
	 * @return 是否已经选择
	 */
	 
	@XmlElement(name = "isSelected")
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	/**
	 * @return 是否来自表
	 */
	 
	@XmlElement(name = "isFromTable")
	public boolean isFromTable() {
		return isFromTable;
	}
	public void setFromTable(boolean isFromTable) {
		this.isFromTable = isFromTable;
	}
	/**
	 * @return 是否自定义主键
	 */
	@XmlElement(name = "isCustomKey")
	public boolean isCustomKey() {
		return isCustomKey;
	}
	/**
	 * @param isCustomKey the isCustomKey to set
	 */
	public void setCustomKey(boolean isCustomKey) {
		this.isCustomKey = isCustomKey;
	}

	
	/**
	 * Exposed to XML as "isEditable" although the field is named editable.
	 */
	@XmlElement(name = "isEditable")
	public boolean isEditable() {
		return editable;
	}
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * A fresh instance holds false here; the defaultValue of true belongs to the XML binding and
	 * does not set the field at construction.
	 */
	@XmlElement(name = "isUpdateColumnVisible", defaultValue="true")
	public boolean isUpdateColumnVisible() {
		return isUpdateColumnVisible;
	}
	public void setUpdateColumnVisible(boolean isUpdateColumnVisible) {
		this.isUpdateColumnVisible = isUpdateColumnVisible;
	}

	@XmlElement(name = "isInsertColumnVisible", defaultValue="true")
	public boolean isInsertColumnVisible() {
		return isInsertColumnVisible;
	}
	public void setInsertColumnVisible(boolean isInsertColumnVisible) {
		this.isInsertColumnVisible = isInsertColumnVisible;
	}
	
	@XmlElement(name = "columnSqlTypeText")
	public String getColumnSqlTypeText() {
		return columnSqlTypeText;
	}
	public void setColumnSqlTypeText(String columnSqlTypeText) {
		this.columnSqlTypeText = columnSqlTypeText;
	}
	
	@XmlElement(name = "columnAlias")
	public String getColumnAlias() {
		return columnAlias;
	}
	public void setColumnAlias(String columnAlias) {
		this.columnAlias = columnAlias;
	}
	
	@XmlElement(name = "isSelectedUpdate", defaultValue="true")
	public boolean isSelectedUpdate() {
		return isSelectedUpdate;
	}
	public void setSelectedUpdate(boolean isSelectedUpdate) {
		this.isSelectedUpdate = isSelectedUpdate;
	}
	
	@XmlElement(name = "funtionAssignment", defaultValue="")
	public String getFuntionAssignment() {
		return funtionAssignment;
	}
	public void setFuntionAssignment(String funtionAssignment) {
		this.funtionAssignment = funtionAssignment;
	}
}
