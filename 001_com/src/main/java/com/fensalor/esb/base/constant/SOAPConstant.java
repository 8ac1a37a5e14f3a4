package com.fensalor.esb.base.constant;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * SOAP 1.1 编码 (http://schemas.xmlsoap.org/soap/encoding/) 相关常量.
 */
public class SOAPConstant {

	/** SOAP 1.1 编码命名空间 */
	public static final String SOAP_ENC_NAMESPACE = "http://schemas.xmlsoap.org/soap/encoding/";

	/** XML Schema 命名空间 */
	public static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";

	/**
	 * SOAP编码类型到XSD类型的映射, e.g. soapenc:string -> xs:string, soapenc:base64 ->
	 * xs:base64Binary. The SOAP encoding schema declares one type for each XSD built-in simple
	 * type under the same local name, plus base64.
	 */
	public static final Map<QName, QName> SOAP_XSD_MAP;

	static {
		String[] simpleTypes = new String[] { "string", "boolean", "float", "double", "decimal",
				"duration", "dateTime", "time", "date", "gYearMonth", "gYear", "gMonthDay", "gDay",
				"gMonth", "hexBinary", "base64Binary", "anyURI", "QName", "NOTATION",
				"normalizedString", "token", "language", "Name", "NMTOKEN", "NMTOKENS", "NCName",
				"ID", "IDREF", "IDREFS", "ENTITY", "ENTITIES", "integer", "nonPositiveInteger",
				"negativeInteger", "long", "int", "short", "byte", "nonNegativeInteger",
				"unsignedLong", "unsignedInt", "unsignedShort", "unsignedByte", "positiveInteger" };
		Map<QName, QName> map = new HashMap<QName, QName>();
		for (String type : simpleTypes) {
			map.put(new QName(SOAP_ENC_NAMESPACE, type), new QName(XSD_NAMESPACE, type));
		}
		map.put(new QName(SOAP_ENC_NAMESPACE, "base64"), new QName(XSD_NAMESPACE, "base64Binary"));
		SOAP_XSD_MAP = Collections.unmodifiableMap(map);
	}

	private SOAPConstant() {
	}
}
