package com.fensalor.esb.base.eda.persistence.jdbc.model;

/**
 * One parameterised SQL statement and its parameters, in the order of the statement's '?'
 * placeholders, as built by the EDA SQL generators.
 */
public class SQLInfo {

	private String sql;

	private Object[] params;

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public Object[] getParams() {
		return params;
	}

	public void setParams(Object[] params) {
		this.params = params;
	}
}
