/*
 * Defines string names for web-service invocation logging and ESB web-service handling: the log
 * table name and its columns, WSDL and directory names, queue and header names, attachment
 * markers, and lookup tables between file extensions, MIME types and JAX-RPC attachment type
 * names. Two static blocks fill the maps and the list when the class is initialised, in textual
 * order, so any field they read must be declared above them. The log table name depends on a
 * system property read at that same moment.
 */
package com.fensalor.esb.base.constant;

import com.fensalor.esb.base.util.lang.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebServiceConstant {

	public static final String SERVICE_TYPE = "service_type";

	/** 加载数据库名称前缀 */
	public static final String DEFAULT_TABLE_SCHEMA = "";
	/**
	 * Read once during class initialisation: setting the property later does not change the value,
	 * and with the property unset the default is used.
	 */
	public static final String TABLE_SCHEMA = System.getProperty("com.fensalor.esb.bpm.table.schema", DEFAULT_TABLE_SCHEMA);
	/**
	 * When StringUtil.isNullOrEmpty accepts the schema, the bare table name is used; otherwise the
	 * schema and a dot are prefixed, so a schema of ESB gives ESB.EDA_WSINVOKE_LOG.
	 */
	public static final String TABLE_NAME_EDA_WSINVOKE_LOG = StringUtil.isNullOrEmpty(TABLE_SCHEMA) ? "EDA_WSINVOKE_LOG"
			: TABLE_SCHEMA + ".EDA_WSINVOKE_LOG";

	/* 调用Web Service 情况日志表信息 */
	public static final String WS_INVOKE_LOG_RECORD = "WS_INVOKE_LOG";
	public static final String WS_INVOKE_LOG_WSURL = "WS_URL";
	public static final String WS_INVOKE_LOG_REMOTEIP = "REMOTE_IP";
	public static final String WS_INVOKE_LOG_REMOTEPORT = "REMOTE_PORT";
	public static final String WS_INVOKE_LOG_SERVICENAME = "SERVICE_NAME";
	public static final String WS_INVOKE_LOG_PARAMETER = "PARAMETER";
	public static final String WS_INVOKE_LOG_INVOKETIME = "INVOKE_TIME";
	public static final String WS_INVOKE_LOG_PAGECOUNT = "PAGE_COUNT";

	/**
	 * Timing and state fields of a log entry, and the ids of service, user and message.
	 */
	public static final String WS_INVOKE_LOG_ID = "ID";
	public static final String WS_INVOKE_LOG_INVOKE_START_TIME = "INVOKE_START_TIME";
	public static final String WS_INVOKE_LOG_INVOKE_END_TIME = "INVOKE_END_TIME";
	public static final String WS_INVOKE_LOG_INVOKEEXCEPTIONDETAIL = "INVOKE_EXCEPTION";
	public static final String WS_INVOKE_LOG_SERVICETYPE = "SERVICE_TYPE";

	/* 原始服务ID及其发布路由名称 */
	public static final String WS_INVOKE_LOG_ORIGINAL_ROUTER_NAME = "ORIGINAL_ROUTER_NAME";
	public static final String WS_INVOKE_LOG_ORIGINAL_SERVICE_ID = "ORIGINAL_SERVICE_ID";

	public static final String WS_INVOKE_LOG_SERVICEID = "SERVICE_ID";
	public static final String WS_INVOKE_LOG_USERID = "USER_ID";
	public static final String WS_INVOKE_LOG_MESSAGEID = "MESSAGE_ID";
	public static final String WS_INVOKE_LOG_INVOKESTATE = "INVOKE_STATE";
	public static final String WS_INVOKE_LOG_USEPROXY = "USE_PROXY";
	public static final String WS_INVOKE_TOTALCOUNT = "TOTAL_COUNT";
	public static final String WS_INVOKE_ERRORCOUNT = "ERROR_COUNT";
	public static final String WS_INVOKE_RESPONSETIME = "RESPONSE_TIME";
	public static final String WS_INVOKE_REQUEST_DATA_SIZE = "REQUEST_DATA_SIZE";
	public static final String WS_INVOKE_RESPONSE_DATA_SIZE = "RESPONSE_DATA_SIZE";
	public static final String ESB_WS_WSDL_FILENAME = "WSDL_FILE_NAME";
	public static final String ESB_WS_WSDL_CONTENT = "WSDL_CONTENT";
	public static final String ESB_WS_WSDL_REFERENCE_FILES = "REFERENCE_WSDL";
	public static final String ESB_WS_WSDL_BINDING_PROCESS = "BINDING_PROCESS";
	public static final String ESB_WS_WSDL_CATALOG = "CATALOG";
	public static final String ESB_WS_WSDL_MD5_CODE = "WSDL_MD5_CODE";
	/**
	 * The suffix includes the question mark, so it can be appended directly to an address.
	 */
	public static final String ESB_WS_WSDL_SUFFIX = "?wsdl";
	/**
	 * Plain directory names with no separators.
	 */
	public static final String ESB_WS_DIR_NAME_WS = "ws";
	public static final String ESB_WS_DIR_NAME_ADAPTER = "adapter";
	public static final String ESB_WS_DIR_NAME_AGENT = "agent";
	public static final String ESB_WS_DIR_NAME_WSDL = "wsdl";
	public static final String ESB_WS_DIR_NAME_WSSERVER = "wsserver";
	public static final String ESB_WS_DIR_NAME_ESBWS = "esbws";
	public static final String ESB_WS_DIR_NAME_APPLIACATIONS = "applications";
	public static final String ESB_WS_DIR_NAME_TABLE_INPUT = "tableInput";
	public static final String ESB_WS_DIR_NAME_PROCESS = "process";

	/**
	 * Unlike the final constants, these static fields are not final, so they are not compile-time
	 * constants: readers fetch the current field value at run time, and code can reassign them.
	 */
	public static String ESB_WS_QUEUE_NAME = "WSQueue";
	public static String ESB_WS_REPLY_QUEUE_NAME = "WSReplyQueue";
	public static final String WS_REQUEST_ID = "Web_Service_Request_ID";
	public static String ESB_WS_SERVICE_ID = "serviceId";

	public static String ESB_WS_REMOVE_WSS_HEADER = "removeWSSHeader";
	public static String ESB_WS_SERVER = "Server";

	/**
	 * Separators: a single at sign here, three at signs for app-info text below, and a semicolon
	 * between attachments.
	 */
	public static String ESB_WS_SEPARATOR = "@";
	public static String ESB_WS_SECURITY_NAMESPACE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	public static String ESB_WS_SECURITY = "Security";

	public static String ESB_WS_XML_MINE = "http://www.w3.org/2005/05/xmlmime";
	public static String ESB_WS_EXPECTED_CONTENT_TYPES = "expectedContentTypes";
	public static String ESB_WS_TYPE_BASE64BINARY = "base64Binary";
	public static String ESB_WS_ATTACH_SEPARATOR = ";";
	public static String ESB_WS_APPINFO_SEPARATOR = "@@@";
	public static String ESB_WS_TYPE_JAX_RPC = "jax-rpc";
	public static String ESB_WS_TYPE_JAX_WS = "jax-ws";
	public static String ESB_WS_TYPE_SWAREF = "swaRef";
	public static String ESB_WS_ATTACHMENT_ELEMENT_HREF = "href";
	/**
	 * The prefix already ends in a colon, so appending a content id gives a full reference, e.g.
	 * part1 becomes cid:part1.
	 */
	public static String ESB_WS_ATTACHMENT_ELEMENT_CID = "cid:";
	public static String ESB_WS_ATTACHMENT_ELEMENT_INCLUDE = "Include";
	public static String ESB_WS_ATTACHMENT_PREFIX_INC = "inc";
	public static String ESB_WS_ATTACHMENT_NAMESPACE_INCLUDE = "http://www.w3.org/2004/08/xop/include";
	public static String ESB_WS_APPINFO_SOURCE = "source";
	public static String ESB_WS_APPINFO_ANNOTATION = "annotation";
	public static String ESB_WS_APPINFO_APPINFO = "appinfo";
	public static String ESB_WS_APPINFO_TEMP_DIR = "temp-dir";
	// default type for attachment.
	public static String ESB_WS_MIME_TYPE_OCTET_STREAM = "octet-stream";
	/**
	 * Two spellings of the binary type: the bare subtype and the full MIME type.
	 */
	public static String ESB_WS_MIME_TYPE_APP_OCTET_STREAM = "application/octet-stream";
	/**
	 * Maps a file extension without its dot to a MIME type; it is filled in the static block
	 * below, which runs after this initializer because it appears later.
	 */
	public final static Map<String, String> ATTACHMENT_TYPES = new HashMap<String, String>();

	/**
	 * Declared final without a value, so the static block must assign each of these exactly once.
	 */
	public static final List<String> WS_MIME_TYPE_LIST;
	public static final Map<String, String> POSTFIX_FILE_NAME_MAP;

	static {
		// A descriptive label key also maps to the binary type.
		ATTACHMENT_TYPES.put("application/octet-stream(Arbitrary Binary)", "application/octet-stream"); // estimating
																										// arbitrary
																										// binary
		ATTACHMENT_TYPES.put("", "application/octet-stream");
		// HashMap accepts a null key, so lookups with no extension and with an empty one both
		// return application/octet-stream.
		ATTACHMENT_TYPES.put(null, "application/octet-stream");
		// text - plain
		ATTACHMENT_TYPES.put("txt", "text/plain");
		// text - html
		ATTACHMENT_TYPES.put("html", "text/html");
		// text - xml
		ATTACHMENT_TYPES.put("xml", "text/xml");
		// gif
		ATTACHMENT_TYPES.put("gif", "image/gif");
		// jpeg
		ATTACHMENT_TYPES.put("jpeg", "image/jpeg");
		// Several extensions share one type; the reverse map below keeps one postfix per type, so
		// jpg gives image/jpeg, which gives .jpeg.
		ATTACHMENT_TYPES.put("jpe", "image/jpeg");
		ATTACHMENT_TYPES.put("jpg", "image/jpeg");
		// png
		ATTACHMENT_TYPES.put("png", "image/png");
		ATTACHMENT_TYPES.put("pnz", "image/png");
		// video - mpeg
		ATTACHMENT_TYPES.put("mpeg", "video/mpeg");
		// x - zip - compressed
		ATTACHMENT_TYPES.put("zip", "application/x-zip-compressed");
		// pdf
		ATTACHMENT_TYPES.put("pdf", "application/pdf");
		// jar
		ATTACHMENT_TYPES.put("jar", "application/java-archive");
		// xls
		ATTACHMENT_TYPES.put("xls", "application/vnd.ms-excel");
		// xlsx
		ATTACHMENT_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		// doc
		ATTACHMENT_TYPES.put("doc", "application/msword");
		// docx
		ATTACHMENT_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		// ppt
		ATTACHMENT_TYPES.put("ppt", "application/vnd.ms-powerpoint");
		// pptx
		ATTACHMENT_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");

		// This block reads ESB_WS_TYPE_BASE64BINARY, a non-final field; it holds its value here
		// only because its initializer appears earlier in the class.
		WS_MIME_TYPE_LIST = new ArrayList<String>();
		// The first entry is the schema type name base64Binary, not a MIME type, and
		// POSTFIX_FILE_NAME_MAP has no key for it, so get returns null there.
		WS_MIME_TYPE_LIST.add(ESB_WS_TYPE_BASE64BINARY);
		WS_MIME_TYPE_LIST.add("application/octet-stream");
		WS_MIME_TYPE_LIST.add("text/plain");
		WS_MIME_TYPE_LIST.add("text/html");
		WS_MIME_TYPE_LIST.add("text/xml");
		WS_MIME_TYPE_LIST.add("image/gif");
		WS_MIME_TYPE_LIST.add("image/jpeg");
		WS_MIME_TYPE_LIST.add("image/png");
		WS_MIME_TYPE_LIST.add("video/mpeg");
		WS_MIME_TYPE_LIST.add("application/x-zip-compressed");
		WS_MIME_TYPE_LIST.add("application/pdf");
		WS_MIME_TYPE_LIST.add("application/java-archive");
		WS_MIME_TYPE_LIST.add("application/vnd.ms-excel");
		WS_MIME_TYPE_LIST.add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		WS_MIME_TYPE_LIST.add("application/msword");
		WS_MIME_TYPE_LIST.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		WS_MIME_TYPE_LIST.add("application/vnd.ms-powerpoint");
		WS_MIME_TYPE_LIST.add("application/vnd.openxmlformats-officedocument.presentationml.presentation");

		// Reverse direction: MIME type to file postfix including the dot, covering every MIME type
		// in the list above.
		POSTFIX_FILE_NAME_MAP = new HashMap<String, String>();

		POSTFIX_FILE_NAME_MAP.put("application/octet-stream", ".ocx");
		POSTFIX_FILE_NAME_MAP.put("text/plain", ".txt");
		POSTFIX_FILE_NAME_MAP.put("text/html", ".html");
		POSTFIX_FILE_NAME_MAP.put("text/xml", ".xml");
		POSTFIX_FILE_NAME_MAP.put("image/gif", ".gif");
		POSTFIX_FILE_NAME_MAP.put("image/jpeg", ".jpeg");
		POSTFIX_FILE_NAME_MAP.put("image/png", ".png");
		POSTFIX_FILE_NAME_MAP.put("video/mpeg", ".mpeg");
		POSTFIX_FILE_NAME_MAP.put("application/x-zip-compressed", ".zip");
		POSTFIX_FILE_NAME_MAP.put("application/pdf", ".pdf");
		POSTFIX_FILE_NAME_MAP.put("application/java-archive", ".jar");
		POSTFIX_FILE_NAME_MAP.put("application/vnd.ms-excel", ".xls");
		POSTFIX_FILE_NAME_MAP.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", ".xlsx");
		POSTFIX_FILE_NAME_MAP.put("application/msword", ".doc");
		POSTFIX_FILE_NAME_MAP.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", ".docx");
		POSTFIX_FILE_NAME_MAP.put("application/vnd.ms-powerpoint", ".ppt");
		POSTFIX_FILE_NAME_MAP.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", ".pptx");
	}

	/**
	 * 用于根据JAX-RPC规范中声明的附属类型，转化为Mime types。
	 */
	public static final Map<String, String> RPC_ATTACHMENT_TYPE_MAP;

	/* JAX-RPC规范中附件类型名称-Mime type的对应关系 */
	static {
		// Assigned in a second static block, which runs after the first, since static initialisers
		// run in textual order.
		RPC_ATTACHMENT_TYPE_MAP = new HashMap<String, String>();
		// Keys are JAX-RPC attachment type names; Image maps to image/jpeg whatever the actual
		// image format.
		RPC_ATTACHMENT_TYPE_MAP.put("Image", "image/jpeg");
		RPC_ATTACHMENT_TYPE_MAP.put("octet-stream", "application/octet-stream");
		RPC_ATTACHMENT_TYPE_MAP.put("PlainText", "text/plain");
		RPC_ATTACHMENT_TYPE_MAP.put("Source", "text/xml");
	}

	public static final String WSDL_SCHEMA_PREFIX = "WSDLSCHEMA";
}
