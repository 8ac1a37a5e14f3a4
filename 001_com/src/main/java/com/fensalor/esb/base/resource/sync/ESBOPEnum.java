/*
 * Maps each resource operation, add through undeploy, to the lowercase string that getString
 * returns.
 */
package com.fensalor.esb.base.resource.sync;

public enum ESBOPEnum {

	ADD("add"), DELETE("delete"), UPDATE("update"), QUERY("query"), START(
			"start"), STOP("stop"), DEPLOY("deploy"), UNDEPLOY("undeploy");

	private String op = null;

	private ESBOPEnum(String op) {
		this.op = op;
	}

	public String getString() {
		return op;
	}
}
