/*
 * Names the message body kinds and maps a case-insensitive name to one.
 */
package com.fensalor.esb.base.resource.process.model.common;

public enum MessageType {
	BINARY, TEXT,NONE;
	
	public static MessageType get(String desc) {
		// Any unmatched name throws IllegalStateException; a null name fails here with
		// NullPointerException.
		if (desc.equalsIgnoreCase("text")) {
			return TEXT;
		} else if (desc.equalsIgnoreCase("binary")) {
			return BINARY;
		} else if (desc.equalsIgnoreCase("none")) {
			return NONE;
		} else {
			throw new IllegalStateException("No this MessageType");
		}
	}

}
