/*
 * Names the SOAP 1.1 fault code local names as string constants.
 */
package com.fensalor.esb.base.ws.soap.faultcode;

public interface SOAP11FaultCodes {
	String SOAP_VERSIONMISMATCH_FAULT="VersionMismatch";
	String SOAP_MUSTUNDERSTAND_FAULT="MustUnderstand";
	String SOAP_CLIENT_FAULT="Client";
	String SOAP_SERVER_FAULT="Server";
}
