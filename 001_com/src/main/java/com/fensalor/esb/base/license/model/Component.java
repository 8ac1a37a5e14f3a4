/*
 * Catalogs the flow components a license can cover, giving each a lookup key, a display
 * description and the PermissionModule it is grouped under. The constants fall into three groups:
 * core components, ETL components and common-protocol components. No constant here maps to AMQ,
 * ADAPTER or SERVICE_MANAGER. Callers holding a component name as text resolve it with
 * getComponentByKey, then read getModule to see which license module it belongs to.
 */
package com.fensalor.esb.base.license.model;

public enum Component {
	/* 核心 */
	DataInput("DataInput", "数据输入", PermissionModule.CORE), DataInsert(
			"DataInsert", "数据插入", PermissionModule.CORE), DataUpdate(
			"DataUpdate", "数据更新", PermissionModule.CORE), DataDelete(
			"DataDelete", "数据删除", PermissionModule.CORE), DataQuery(
			"DataQuery", "数据查询", PermissionModule.CORE), SqlExecute(
			"SqlExecute", "SQL执行", PermissionModule.CORE), InvokeMessageflow(
			"InvokeMessageflow", "流程调用", PermissionModule.CORE), ProcessInput(
			"ProcessInput", "流程输入", PermissionModule.CORE), ProcessOutput(
			"ProcessOutput", "流程输出", PermissionModule.CORE), ProcessInvoker(
			"ProcessInvoker", "流程调用", PermissionModule.CORE), MQInput(
			"MQInput", "AMQ消息输入", PermissionModule.CORE), MQOutput("MQOutput",
			"AMQ消息输出", PermissionModule.CORE), MQFetch("MQFetch", "AMQ消息获取",
			PermissionModule.CORE), MQFileInput("MQFileInput", "AMQ文件输入",
			PermissionModule.CORE), MQFileFetch("MQFileFetch", "AMQ文件获取",
			PermissionModule.CORE), MQFileTransport("MQFileTransport",
			"AMQ文件输出", PermissionModule.CORE), Mapping("Mapping", "映射",
			PermissionModule.CORE), JavaTransformer("JavaTransformer", "JAVA转换",
			PermissionModule.CORE), XMLTransformer("XMLTransformer", "XML转换",
			PermissionModule.CORE), XSLTTransformer("XSLTTransformer",
			"XSLT转换", PermissionModule.CORE), JSONTransformer("JSONTransformer",
			"JSON转换", PermissionModule.CORE), TextTransformer("TextTransformer",
			"文本转换", PermissionModule.CORE), Throw("Throw", "抛出异常",
			PermissionModule.CORE), ExceptionCatching("ExceptionCatching",
			"捕获异常", PermissionModule.CORE), Reply("Reply", "WS请求",
			PermissionModule.CORE), Receive("Receive", "WS响应",
			PermissionModule.CORE), Timer("Timer", "定时器",
			PermissionModule.CORE), Fork("Fork", "分支", PermissionModule.CORE), Join(
			"Join", "合并", PermissionModule.CORE), ForEach("ForEach", "循环",
			PermissionModule.CORE),
	/* ETL */
	CDCInput("CDCInput", "CDC增量输入", PermissionModule.ETL), FlashbackInput(
			"FlashbackInput", "闪回增量输入", PermissionModule.ETL), TableInput(
			"TableInput", "表输入", PermissionModule.ETL), TriggerInput(
			"TriggerInput", "触发器输入", PermissionModule.ETL), ExcelOutput(
			"ExcelOutput", "Excel输出", PermissionModule.ETL), ExcelFetch(
			"ExcelFetch", "Excel读取", PermissionModule.ETL), RecordSeparation(
			"RecordSeparation", "记录拆分", PermissionModule.ETL), TableOutput(
			"TableOutput", "表输出", PermissionModule.ETL), TXTOutput(
			"TXTOutput", "TXT输出", PermissionModule.ETL), StoredProcedureCall(
			"StoredProcedureCall", "存储过程调用", PermissionModule.ETL), DataExtension(
			"DataExtension", "数据扩充", PermissionModule.ETL),
	/* 通用协议 */
	JMSInput("JMSInput", "JMS消息输入", PermissionModule.COMMON_PROTOCAL), JMSOutput(
			"JMSOutput", "JMS消息输出", PermissionModule.COMMON_PROTOCAL), JMSFetch(
			"JMSFetch", "JMS消息获取", PermissionModule.COMMON_PROTOCAL), FileInput(
			"FileInput", "文件读取", PermissionModule.COMMON_PROTOCAL), FileOutput(
			"FileOutput", "文件输出", PermissionModule.COMMON_PROTOCAL), FileMonitor(
			"FileMonitor", "文件监控", PermissionModule.COMMON_PROTOCAL), FTPDownload(
			"FTPDownload", "FTP下载", PermissionModule.COMMON_PROTOCAL), FTPUpload(
			"FTPUpload", "FTP上传", PermissionModule.COMMON_PROTOCAL), FTPFileMonitor(
			"FTPFileMonitor", "FTP文件监控", PermissionModule.COMMON_PROTOCAL), HttpRequest(
			"HttpRequest", "HTTP客户端", PermissionModule.COMMON_PROTOCAL), HttpInput(
			"HttpInput", "HTTP服务端输入", PermissionModule.COMMON_PROTOCAL), HttpOutput(
			"HttpOutput", "HTTP服务端输出", PermissionModule.COMMON_PROTOCAL), EmailOut(
			"EmailOut", "Email发送", PermissionModule.COMMON_PROTOCAL), SocketInput(
			"SocketInput", "Socket服务端输入", PermissionModule.COMMON_PROTOCAL), SocketOutput(
			"SocketOutput", "Socket服务端输出", PermissionModule.COMMON_PROTOCAL), SocketRequest(
			"SocketRequest", "Socket客户端", PermissionModule.COMMON_PROTOCAL), WebServiceInvoker(
			"WebServiceInvoker", "调用", PermissionModule.COMMON_PROTOCAL), K3ServiceInvoker(
			"K3ServiceInvoker", "K3服务调用", PermissionModule.COMMON_PROTOCAL);
	/**
	 * Lookup key. In each constant it spells the constant's own name, so
	 * getComponentByKey("MQInput") and valueOf("MQInput") reach the same constant, though only the
	 * former ignores case.
	 */
	private String key;
	/**
	 * Human-readable label. Labels are not unique: InvokeMessageflow and ProcessInvoker carry the
	 * same text, so the label cannot identify a component.
	 */
	private String description;
	/**
	 * Module grouping this component; it is fixed at construction and has no setter.
	 */
	private PermissionModule module;

	private Component(String key, String description, PermissionModule module) {
		this.key = key;
		this.description = description;
		this.module = module;
	}

	/**
	 * With the constants above this is always CORE, ETL or COMMON_PROTOCAL.
	 */
	public PermissionModule getModule() {
		return module;
	}

	public String getKey() {
		return key;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * 根据component名称获取对应的component(忽略大小写)
	 * @param key component对应的key值
	 * @return 返回key值对应的component
	 */
	public static Component getComponentByKey(String key) {
		// Linear scan in declaration order using equalsIgnoreCase, so "mqinput" and "MQINPUT" both
		// give MQInput. A null or unmatched key equals no key and the method returns null, so
		// callers must check for null.
		for (Component comp : Component.values()) {
			if (comp.getKey().equalsIgnoreCase(key))
				return comp;
		}
		return null;
	}
}
