/*
 * Describes one extension applied to a source. The related data comes either from a variable or
 * from a table named by datasource, schema and table name, and the operation also sets a join
 * type, the matching conditions and the fields to take. Both enums bind to XML text equal to their
 * constant names. Defaults of TABLE and LEFT_JOIN remain when the XML leaves those elements out.
 */
package com.fensalor.esb.base.resource.process.model.dataextension;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "extensionOperation")
public class ExtensionOperation {

	/**
	 * Each XmlEnumValue equals its constant name, so the XML text VAR or TABLE maps straight to
	 * the constant of that name.
	 */
	@XmlEnum
	public static enum RelatedVariableFrom{
		@XmlEnumValue("VAR")
		VAR,
		
		@XmlEnumValue("TABLE")
		TABLE;
	}
	
	@XmlEnum
	public	static enum ExtensionType{
		@XmlEnumValue("LEFT_JOIN")
		LEFT_JOIN,
		
		@XmlEnumValue("INNER_JOIN")
		INNER_JOIN;
	}
	
	/**
	 * Starts as TABLE, and an instance read from XML with no relateVarFrom element keeps that
	 * value.
	 */
	private RelatedVariableFrom relateVarFrom = RelatedVariableFrom.TABLE;
	
	private String relatedVariable;
	
	private String datasource;
	
	private String schema;
	
	private String tableName;
	
	/**
	 * Starts as LEFT_JOIN, the value kept when no extensionType element is given.
	 */
	private ExtensionType extensionType = ExtensionType.LEFT_JOIN;
	
	private List<ExtensionCondition> extensionConditions = new ArrayList<ExtensionCondition>();
	
	private List<ExtensionField> extensionFields = new ArrayList<ExtensionField>();

	
	@XmlElement(name="relateVarFrom")
	public RelatedVariableFrom getRelateVarFrom() {
		return relateVarFrom;
	}

	public void setRelateVarFrom(RelatedVariableFrom relateVarFrom) {
		this.relateVarFrom = relateVarFrom;
	}

	@XmlElement(name="relatedVariable")
	public String getRelatedVariable() {
		return relatedVariable;
	}

	public void setRelatedVariable(String relatedVariable) {
		this.relatedVariable = relatedVariable;
	}

	@XmlElement(name="datasource")
	public String getDatasource() {
		return datasource;
	}

	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	@XmlElement(name="schema")
	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}
	
	@XmlElement(name="tableName")
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	@XmlElement(name="extensionType")
	public ExtensionType getExtensionType() {
		return extensionType;
	}

	public void setExtensionType(ExtensionType extensionType) {
		this.extensionType = extensionType;
	}

	/**
	 * Marshals wrapped in extension_conditions, with one extensionCondition element per entry. A
	 * setter call replaces the list object, so a reference taken earlier from the getter no longer
	 * reflects the current conditions.
	 */
	@XmlElementWrapper(name="extension_conditions")
	@XmlElement(name="extensionCondition")
	public List<ExtensionCondition> getExtensionConditions() {
		return extensionConditions;
	}

	public void setExtensionConditions(
			List<ExtensionCondition> extensionConditions) {
		this.extensionConditions = extensionConditions;
	}
	
	@XmlElementWrapper(name="extension_fields")
	@XmlElement(name="extensionField")
	public List<ExtensionField> getExtensionFields() {
		return extensionFields;
	}

	public void setExtensionFields(List<ExtensionField> extensionFields) {
		this.extensionFields = extensionFields;
	}
	
}
