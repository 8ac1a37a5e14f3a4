/*
 * Describes a join between two tables as a JAXB root element named table-relationship: a source
 * schema, table and column, matched with a destination schema, table and column. Each of the six
 * parts is a separate string with its own XML element. Nothing here checks that the two sides are
 * filled in or that they refer to existing tables.
 */
package com.fensalor.esb.base.resource.ws.model.db;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="table-relationship")
public class TableRelationship implements Serializable{

	private static final long serialVersionUID = -8593824299442960180L;
	
	private String sourceSchema;
	private String sourceTable;
	private String sourceColumn;
	
	private String destSchema;
	private String destTable;
	private String destColumn;
	
	/**
	 * JAXB builds an instance through this no-argument constructor when unmarshalling and then
	 * calls the setters.
	 */
	public TableRelationship() {
	}
	
	@XmlElement
	public String getSourceSchema() {
		return sourceSchema;
	}

	public void setSourceSchema(String sourceSchema) {
		this.sourceSchema = sourceSchema;
	}

	@XmlElement
	public String getSourceTable() {
		return sourceTable;
	}

	public void setSourceTable(String sourceTable) {
		this.sourceTable = sourceTable;
	}

	@XmlElement
	public String getSourceColumn() {
		return sourceColumn;
	}

	public void setSourceColumn(String sourceColumn) {
		this.sourceColumn = sourceColumn;
	}

	@XmlElement
	public String getDestSchema() {
		return destSchema;
	}

	public void setDestSchema(String destSchema) {
		this.destSchema = destSchema;
	}

	@XmlElement
	public String getDestTable() {
		return destTable;
	}

	public void setDestTable(String destTable) {
		this.destTable = destTable;
	}

	@XmlElement
	public String getDestColumn() {
		return destColumn;
	}

	public void setDestColumn(String destColumn) {
		this.destColumn = destColumn;
	}

}
