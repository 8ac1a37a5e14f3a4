/*
 * Five time granularities declared from YEAR down to MINUTE, so ordinal order follows granularity.
 */
package com.fensalor.esb.base.sr.model.ws;

public enum WSStatisticTimeType {
	YEAR, MONTH, DAY, HOUR, MINUTE
}
