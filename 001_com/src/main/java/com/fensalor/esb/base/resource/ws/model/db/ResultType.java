/*
 * Tells which kind of outcome a statement produced: rows or an update count.
 */
package com.fensalor.esb.base.resource.ws.model.db;

/**
 * 描述nonQuery 执行的结果
 */
public enum ResultType {
	RESULT_SET,UPDATE_COUNT
}
