/*
 * Names the SOAP 1.2 fault code values; Sender and Receiver take the place of Client and Server.
 */
package com.fensalor.esb.base.ws.soap.faultcode;

public interface SOAP12FaultCodes {
	String SOAP_VERSIONMISMATCH_FAULT="VersionMismatch";
	String SOAP_MUSTUNDERSTAND_FAULT="MustUnderstand";
	String SOAP_DATAENCODINGUNKNOWN_FAULT="DataEncodingUnknown";
	String SOAP_SENDER_FAULT="Sender";
	String SOAP_RECEIVER_FAULT="Receiver";
}
