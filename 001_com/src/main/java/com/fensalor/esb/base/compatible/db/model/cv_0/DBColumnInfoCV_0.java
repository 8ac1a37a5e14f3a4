/*
 * JAXB-bound description of one database column in the CV_0 model, read from a root element named
 * dbColumnInfo. Element names come from the annotations on the getters, and
 * DBInsertModelConverterCV_0 copies every field into a CV_1 DBColumnInfo.
 */
package com.fensalor.esb.base.compatible.db.model.cv_0;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 数据库字段对象
 */
@XmlRootElement(name = "dbColumnInfo")
public class DBColumnInfoCV_0 {
	private String columnName;
	private String columnAlias;
	/**
	 * Serialised under the element name "isPrimarykey" with a lower-case k, so stored documents
	 * must use that spelling.
	 */
	private boolean isPrimaryKey;
	private boolean isCustomKey;
	private boolean isSelected;
	private String columnTypeText;
	private int columType;
	private boolean isFromTable;
	/**
	 * Starts as true, so a document without an isEditable element leaves the column editable,
	 * while the other booleans start as false.
	 */
	private boolean editable = true;
	private String columnSqlTypeText;
	/** 所从属的表名 */
	private String fromTableName;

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

	@XmlElement(name = "columType")
	public int getColumType() {
		return columType;
	}

	public void setColumType(int columType) {
		this.columType = columType;
	}

	@XmlElement(name = "columnName")
	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	@XmlElement(name = "isPrimarykey")
	public boolean isPrimaryKey() {
		return isPrimaryKey;
	}

	public void setPrimaryKey(boolean isPrimaryKey) {
		this.isPrimaryKey = isPrimaryKey;
	}

	@XmlElement(name = "isSelected")
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	@XmlElement(name = "isFromTable")
	public boolean isFromTable() {
		return isFromTable;
	}

	public void setFromTable(boolean isFromTable) {
		this.isFromTable = isFromTable;
	}

	@XmlElement(name = "isCustomKey")
	public boolean isCustomKey() {
		return isCustomKey;
	}

	public void setCustomKey(boolean isCustomKey) {
		this.isCustomKey = isCustomKey;
	}

	/**
	 * Bound to the element isEditable although the field is named editable.
	 */
	@XmlElement(name = "isEditable")
	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Holds the type's name as text, as its setter describes, while columType holds the int form;
	 * this class sets the two independently and never checks one against the other.
	 */
	@XmlElement(name = "columnSqlTypeText")
	public String getColumnSqlTypeText() {
		return columnSqlTypeText;
	}

	/**
	 * 设置列的SQL类型，用java.sql.Types中常量对应的字面量来表示（如java.sql.Types.BIGINT的字面量为BIGINT）
	 * 
	 * @param columnSqlTypeText
	 */
	public void setColumnSqlTypeText(String columnSqlTypeText) {
		this.columnSqlTypeText = columnSqlTypeText;
	}

	@XmlElement(name = "columnAlias")
	public String getColumnAlias() {
		return columnAlias;
	}

	/**
	 * 设置列的别名
	 * 
	 * @param columnAlias
	 */
	public void setColumnAlias(String columnAlias) {
		this.columnAlias = columnAlias;
	}
}
