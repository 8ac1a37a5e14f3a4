/*
 * Carries the outcome of a SQL execution as a JAXB root element named sql-result: a ResultType
 * saying which kind of outcome it is, plus a list of ColumnInfo entries for the returned data.
 */
package com.fensalor.esb.base.resource.ws.model.db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "sql-result")
public class SQLResult implements Serializable {

	private static final long serialVersionUID = -3010183439902585567L;

	private ResultType resultType;
	/**
	 * Starts as an empty list, so a new instance has no null list, but setResultSet can replace it
	 * with null.
	 */
	private List<ColumnInfo> resultSet = new ArrayList<ColumnInfo>();

	@XmlElement
	public ResultType getResultType() {
		return resultType;
	}

	public void setResultType(ResultType resultType) {
		this.resultType = resultType;
	}
	
	@XmlElement
	public List<ColumnInfo> getResultSet() {
		return resultSet;
	}

	public void setResultSet(List<ColumnInfo> resultSet) {
		this.resultSet = resultSet;
	}

}
