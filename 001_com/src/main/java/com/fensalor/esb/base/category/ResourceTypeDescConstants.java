/*
 * Chinese display labels for resource kinds, one String constant each, mostly named after the
 * CategoryType constants. ResourceInfo puts MESSAGEFLOW and WS into the text of its
 * history-cleanup log entries. Nothing in this class ties a label to a CategoryType, so the match
 * rests on names alone.
 */
package com.fensalor.esb.base.category;

/**
 * 资源类型描述常量类
 *
 */
public class ResourceTypeDescConstants {
	public static final String ALLRESOURCE = "所有资源";
	/**
	 * Spelled AESB_NODE, whereas the matching CategoryType constant is AESBNODE.
	 */
	public static final String AESB_NODE = "AESB节点";
	/**
	 * This and WS are the two labels that ResourceInfo writes into its deletion log messages.
	 */
	public static final String MESSAGEFLOW = "流程";
	public static final String WS = "服务";
	public static final String DATASOURCE = "数据源";

	public static final String CDC = "CDC";
	/**
	 * Keeps the CategoryType constant name RESOUCES_DESIGNER as it is spelled there.
	 */
	public static final String RESOUCES_DESIGNER = "资源";
	public static final String FLASHBACK = "闪回";
	public static final String MESSAGESET = "消息集";
	public static final String TEXTMSG = "文本消息";
	public static final String SCHEMAS = "Schema";
	public static final String CSV = "分隔符消息";
	public static final String EDI = "EDI";
	public static final String FIXLENGTH = "定长消息";
	public static final String WSDL = "WSDL";
	public static final String OTHER_RESOURCES = "其他资源";
	public static final String SOCKETPROXY = "Socket代理";
	public static final String SOCKETPROXY_CLIENT = "Socket代理客户端";
	public static final String SOCKETPROXY_SERVER = "Socket代理服务端";
	public static final String TRIGGER = "触发器";
	public static final String CERTIFICATE = "证书";
	public static final String CERTIFICATE_CLIENT = "客户端证书";
	public static final String CERTIFICATE_SERVER = "服务端证书";
	public static final String CLIENT_KEYSTORE = "客户端密钥对库";
	public static final String CLIENT_TRUSTLIST = "客户端信任列表";
	public static final String SERVER_KEYSTORE = "服务端密钥对库";
	public static final String SERVER_TRUSTLIST = "服务端信任列表";
	public static final String QUEUE = "队列";
	public static final String QUEUE_LOCAL = "本地队列";
	public static final String QUEUE_REMOTE = "远程队列";
	public static final String QUEUE_TEMPLATE = "模版队列";
	public static final String QUEUE_TRANSFER = "传输队列";
	public static final String QUEUE_DEADLETTER = "死信队列";
    public static final String TOPIC = "主题";
	public static final String CHANNEL = "通道";
    public static final String CHANNEL_ACTIVE = "主动通道";
	public static final String CHANNEL_DEACTIVE = "被动通道";
	public static final String SCHEDULE = "调度";
    public static final String FILE_POOL = "文件池";
	public static final String FILE_POOL_LOCAL = "本地文件池";
	public static final String FILE_POOL_REMOTE = "远程文件池";
	/**
	 * Several CategoryType kinds, such as RESOURCE, ADAPTER and NOSQL, have no label in this
	 * class.
	 */
	public static final String DRIVER = "数据库驱动";
}
