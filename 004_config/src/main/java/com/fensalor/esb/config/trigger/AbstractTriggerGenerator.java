/*
 * Builds a comma-separated column-name list for subclasses. Both flags true gives
 * FID,FSCHEMA,FTABLENAME,FCREATEDTIME,FACTION,FSTATUS, and both false gives
 * FSCHEMA,FTABLENAME,FACTION,FSTATUS.
 */
package com.fensalor.esb.config.trigger;

public abstract class AbstractTriggerGenerator implements ITriggerGenerator {

	protected StringBuilder genSeqTableColNames(boolean withFID, boolean withCreatedTime) {
		final StringBuilder builder = new StringBuilder();
		if (withFID) {
			builder.append("FID").append(",");
		}
		builder.append("FSCHEMA").append(",").append("FTABLENAME").append(",");
		if (withCreatedTime) {
			builder.append("FCREATEDTIME").append(",");
		}
		builder.append("FACTION").append(",").append("FSTATUS");
		return builder;
	}

}
