/*
 * String constants shared by the communication layer: two protocol names and a request id key.
 */
package com.fensalor.esb.base.communication;

public interface CommConstants {
	public static final String MUX_PROTOCOL		= "ESB_COMM";
	public static final String FILE_MUX_PROTOCOL		= "ESB_FILE";
	public static final String REQUEST_ID	= "ESB_REQUEST_ID";
}
