/*
 * Holds the shared timeouts and string identifiers for admin traffic: message types, request
 * sources, request types, jar and resource transfer kinds, and the names of individual admin
 * requests. Every member is an interface constant, so it is implicitly public, static and final,
 * and any implementing class can use it without qualification. All identifiers are plain strings,
 * so both ends of an exchange must use the same constant for a match to succeed.
 */
package com.fensalor.esb.base.constant;

public interface AdminConstants {

	/**
	 * The product is computed in int and then widened to long, giving 180000; the factor 1000
	 * reads as 180 seconds expressed in milliseconds, and there is no overflow at this size.
	 */
	public static final long DEFAULT_TIME_OUT = 180*1000;//客户端和服务器通信超时时间，用于等待reponse
	/**
	 * Evaluates to 120000, which is 60000 less than the general timeout above.
	 */
	public static final long DEFAULT_TIME_OUT_FOR_TOOL = 120*1000;

	/**
	 * The two source prefixes both end in an underscore and first differ at their fourth
	 * character, so a startsWith check can tell a tool source from a node source.
	 */
	public static final String REQUEST_SOURCE_ESB_TOOL_PREFIX = "ESBTool_";
	public static final String REQUEST_SOURCE_ESB_NODE_PREFIX = "ESBNode_";

	/**
	 * Server and client admin message types are distinct strings, so a receiver comparing by
	 * equality can route the two kinds separately.
	 */
	public static final String VALUE_MESSAGE_TYPE_SERVER_ADMIN = "esb_msgType_server_admin";//服务器端管理消息
	public static final String VALUE_MESSAGE_TYPE_CLIENT_ADMIN = "esb_msgType_client_admin";//客户器端管理信息

	/**
	 * Download kinds cover only process and sub-process jars, while the upload kinds below also
	 * include data sources and process resources.
	 */
	public static final String DOWNLOAD_JAR_TYPE_BPM = "esb_download_jar_bpm";//流程文件
	public static final String DOWNLOAD_JAR_TYPE_COMPONENT = "esb_download_jar_component";//子流程文件

	public static final String UPLOAD_JAR_TYPE_BPM = "esb_upload_jar_bpm";//流程文件
	public static final String UPLOAD_JAR_TYPE_DATASOURCE = "esb_upload_jar_datasource";//数据源文件
	public static final String UPLOAD_JAR_TYPE_COMPONENT = "esb_upload_jar_component";//子流程文件
	public static final String UPLOAD_RESOURCES_TYPE_BPM = "esb_upload_process_resource";//流程的资源文件
	/**
	 * Unlike the other values, this is a suffix that begins with an underscore rather than a
	 * complete identifier, so it only has meaning when joined after another name.
	 */
	public static final String UPLOAD_RESOURCES_PATH_SUFFIX = "_resource_files";

	/**
	 * Admin requests carry configuration publishing, while workbench requests carry operations run
	 * from the admin web console, such as fetching workflow instance run information.
	 */
	public static final String ESB_REQUEST_TYPE_ADMIN = "esb_req_type_admin";//Admin配置发布请求
	public static final String ESB_REQUEST_TYPE_WORKBENCH = "esb_req_type_workbench";//在AdminWeb上进行的工作台操作，如获取工作流实例运行信息等

	/*ESB Admin 接口定义*/
	public static final String REQUEST_NAME_CLIENT_REGISTERATION = "Client_Registeration_Request";//注册
	/**
	 * Registration, retry and unregistration each exist in a client variant and a server variant
	 * with different values, so an equality check never confuses the two sides.
	 */
	public static final String REQUEST_NAME_CLIENT_RETRY_REGISTERATION = "Client_Retry_Registeration_Request";//重新注册
	public static final String REQUEST_NAME_CLIENT_UNREGISTERATION = "Client_UnRegisteration_Request";//取消注册
	public static final String REQUEST_NAME_SERVER_REGISTERATION = "Server_Registeration_Request";//注册
	public static final String REQUEST_NAME_SERVER_RETRY_REGISTERATION = "Server_Retry_Registeration_Request";//重新注册
	public static final String REQUEST_NAME_SERVER_UNREGISTERATION = "Server_UnRegisteration_Request";//取消注册

	public static final String REQUEST_NAME_CLIENT_SHUTDOWN = "Client_Shutdown_Request";//客户端停止

	public static final String REQUEST_NAME_SERVER_SHUTDOWN = "Server_Shutdown_Request";//停止
	public static final String REQUEST_NAME_SERVER_STARTUP = "Server_Startup_Request";//启动

	public static final String REQUEST_NAME_ESB_NODEINFO = "ESB_NodeInfo_Request";//获取节点信息

	public static final String REQUEST_NAME_ADD_CLIENT = "ESB_Add_Client_Request";//添加客户端配置
	public static final String REQUEST_NAME_REMOVE_CLIENT = "ESB_Remove_Client_Request";//删除客户端配置

	public static final String REQUEST_NAME_ADD_SERVER = "ESB_Add_Server_Request";//添加服务端配置
	public static final String REQUEST_NAME_REMOVE_SERVER = "ESB_Remove_Server_Request";//删除服务端配置

	public static final String REQUEST_NAME_SCHEDULER_ALL = "ESB_Scheduler_All_Request";//获取调度任务
	public static final String REQUEST_NAME_DATASOURCE_ALL = "ESB_DataSource_All_Request";//获取所有数据源
	/**
	 * Unlike the bulk query names around it, this request has the admin side wait until the other
	 * node has finished receiving a file.
	 */
	public static final String REQUEST_NAME_WAIT4SERVERRECEIVEFILEOVER = "ESB_Wait4ServerReceiveFileOver_Request";//Admin等待对方节点接收文件完成
	public static final String REQUEST_NAME_BPM_ALL = "ESB_BPM_All_Request";//获取所有流程
	public static final String REQUEST_NAME_MESSAGE_FLOW_ALL = "ESB_Message_Flow_All_Request";//获取所有消息流
	public static final String REQUEST_NAME_DOWN_LOAD_FILE = "ESB_Download_File_Request";
	public static final String REQUEST_NAME_UP_LOAD_FILE = "ESB_Upload_File_Request";
	public static final String REQUEST_NAME_COMPONENT_ALL = "ESB_Component_All_Request";
	public static final String REQUEST_NAME_TRIGGER_ALL = "ESB_Trigger_All_Request";
	public static final String REQUEST_NAME_CDC_ALL = "ESB_CDC_ALL_Request";
	public static final String REQUEST_NAME_FLASHBACKSTORE_ALL = "ESB_FlashbackStore_All_Request";
	public static final String REQUEST_NAME_DBINFO_ALL = "ESB_DBInfo_All_Request";
	public static final String REQUEST_NAME_FILE_CHECK = "ESB_File_Check";
	public static final String REQUEST_NAME_EXCEL_ALL = "ESB_Excel_All_Request";
	public static final String REQUEST_NAME_TXT_ALL = "ESB_Txt_All_Request";
	/**
	 * This license value begins with the same ESB_Txt_ text as the text request above, so a prefix
	 * check cannot separate the two; only a full-string comparison can.
	 */
	public static final String REQUEST_NAME_LICENSE_ALL = "ESB_Txt_License_Request";
	public static final String REQUEST_NAME_DATADRIVE_ALL = "ESB_Datadrive_ALL_Request";
	public static final String REQUEST_NAME_CATEGORY_ALL = "ESB_Category_All_Request";
    public static final String REQUEST_NAME_BUS_ALL = "ESB_BUS_All_Request";
    /**
     * The three agent names share the WS_Agent_ prefix and differ only in their final word,
     * register, query or delete.
     */
    public static final String REQUEST_NAME_WS_AGENT_REGISTER = "WS_Agent_Register";
    public static final String REQUEST_NAME_WS_AGENT_QUERY = "WS_Agent_Query";
    public static final String REQUEST_NAME_WS_AGENT_DELETE = "WS_Agent_Delete";
    public static final String REQUEST_NAME_SOCKET_INBOUND = "ESB_Socket_InBound";
    public static final String REQUEST_NAME_SOCKET_OUTBOUND = "ESB_Socket_OutBound";

	public static final String REQUEST_NAME_REST_ALL = "ESB_Rest_All_Request";
	public static final String REQUEST_NAME_AIS_ALL = "ESB_AIS_All_Request";
	public static final String REQUEST_NAME_FILE_BROWSER="ESB_File_Browser";
	public static final String REQUEST_NAME_FTP_FILE_BROWSER="ESB_FTP_File_Browser";
	public static final String REQUEST_NAME_SOCKET_PING="ESB_Socket_Ping";
	public static final String REQUEST_NAME_CHECKSAMESERVICEURI = "ESB_Check_Same_Service_Uri";
	public static final String REQUEST_NAME_CERTIFICATE_CONFIG_ALL="ESB_CertificateConfig_All_Request";
	public static final String REQUEST_MQ_FILE_CONFIG="ESB_File_mq_file";
	public static final String ESB_MSG_PROCESS_EMAIL = "ESB_MSG_PROCESS_EMAIL";
	public static final String REQUEST_NAME_WEB_SERVICE_ALL="ESB_Web_Service_All_Request";
}
