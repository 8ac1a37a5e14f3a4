/*
 * Lists the kinds of resources that categories are sorted by, each with a label, a relative folder
 * on the designer side and one on the engine side. Folders nest by path, for example QUEUE_LOCAL
 * "queue/local" under QUEUE "queue". The two static lookups map a folder name back to its kind.
 */
package com.fensalor.esb.base.category;

public enum CategoryType {
	/** 所有资源分类 */
	ALLRESOURCE("ALLRESOURCE","*","*"),
	/** 流程分类 ***/
	MESSAGEFLOW("MESSAGEFLOW","afd","messageflow"),
	/** WS分类 */
	WS("WS","service","ws"),
	/** 资源分类 ***/
	RESOURCE("RESOURCE","",""),
	/** 数据源 */
	DATASOURCE("DATASOURCE","resouces/datasource", "resources/datasource"),

	/**
	 * Several kinds, starting with RESOURCE, have empty folder names on both sides, so folder
	 * lookup cannot tell them apart.
	 */
	ADAPTER("ADAPTER","",""),
	K3ADAPTER("K3ADAPTER","",""),
	OPCADAPTER("OPCADAPTER","",""),

	/* CDC */
	CDC("CDC","resouces/CDC", "resources/cdc"),

	/**
	 * The label passed here is "RESOUCES", not the constant's own name.
	 */
	RESOUCES_DESIGNER("RESOUCES","resouces", "resources"),
	/** 闪回 */
	FLASHBACK("FLASHBACK","resouces/flashback", "resources/flashback"),
	/** 消息集 */
	MESSAGESET("MESSAGESET","resouces/messageset", "resources/messageset"),

	TEXTMSG("TEXTMSG", "resouces/messageset/txtmsgs", "resources/messageset/txtmsgs"),

	/**
	 * Designer and engine folders need not share their last segment: here it is "xsd" on one side
	 * and "schemas" on the other.
	 */
	SCHEMAS("SCHEMAS", "resouces/messageset/xsd", "resources/messageset/schemas"),

	CSV("CSV","resouces/messageset/txtmsgs/csv", "resources/messageset/txtmsgs/csv"),

	EDI("EDI", "resouces/messageset/txtmsgs/edixml", "resources/messageset/txtmsgs/EDI"),

	FIXLENGTH("FIXLENGTH","resouces/messageset/txtmsgs/fixlength", "resources/messageset/txtmsgs/fixlength"),

	WSDL("WSDL","resouces/messageset/wsdl", "resources/messageset/WSDL"),

	OTHER_RESOURCES("OTHER_RESOURCES","resouces/other_resources", "resources/otherresources"),

	/* SOCKETPROXY */
	SOCKETPROXY("SOCKETPROXY","resouces/queuebus", "resources/socketproxy"),

	SOCKETPROXY_CLIENT("SOCKETPROXY_CLIENT","resouces/queuebus/scqueue", "resources/socketproxy/client"),

	SOCKETPROXY_SERVER("SOCKETPROXY_SERVER","resouces/queuebus/ssqueue", "resources/socketproxy/server"),

	/* Trigger */
	TRIGGER("TRIGGER","resouces/trigger", "resources/trigger"),

	CERTIFICATE("CERTIFICATE","resouces/certificateconfig","resources/certificateconfig"),

	CERTIFICATE_CLIENT("CERTIFICATE_CLIENT","resouces/certificateconfig/certificate_client","resources/certificateconfig/certificate_client"),

	CERTIFICATE_SERVER("CERTIFICATE_SERVER","resouces/certificateconfig/certificate_server","resources/certificateconfig/certificate_server"),

	CLIENT_KEYSTORE("CLIENT_KEYSTORE","resouces/certificateconfig/certificate_client/client_keystore", "resources/certificateconfig/certificate_client/client_keystore"),

	CLIENT_TRUSTLIST("CLIENT_TRUSTLIST","resouces/certificateconfig/certificate_client/client_trustlist","resources/certificateconfig/certificate_client/client_trustlist"),

	SERVER_KEYSTORE("SERVER_KEYSTORE","resouces/certificateconfig/certificate_server/server_keystore","resources/certificateconfig/certificate_server/server_keystore"),

	SERVER_TRUSTLIST("SERVER_TRUSTLIST","resouces/certificateconfig/certificate_server/server_trustlist","resources/certificateconfig/certificate_server/server_trustlist"),

	FILE_TRANSFER("FILE_TRANSFER","",""),

	NOSQL("NOSQL","",""),
	MONGODBDS("MONGODBDS","",""),
	REDISDS("REDISDS","",""),


	/**
	 * From DRIVER to the end, every kind has an empty designer folder and only an engine folder.
	 */
	DRIVER("DRIVER","", "driver"),

	QUEUE("QUEUE", "","queue"),

	QUEUE_LOCAL("QUEUE_LOCAL", "","queue/local"),

	QUEUE_REMOTE("QUEUE_REMOTE", "","queue/remote"),

	QUEUE_TEMPLATE("QUEUE_TEMPLATE","", "queue/template"),

	QUEUE_TRANSFER("QUEUE_TRANSFER","", "queue/transfer"),

	QUEUE_DEADLETTER("QUEUE_DEADLETTER","", "queue/deadletter"),

	TOPIC("TOPIC", "","topic"),

	CHANNEL("CHANNEL", "","channel"),

	CHANNEL_ACTIVE("CHANNEL_ACTIVE", "","channel/active"),

	CHANNEL_DEACTIVE("CHANNEL_DEACTIVE","", "channel/deactive"),


	FILE_POOL("FILE_POOL","", "filepool"),

	FILE_POOL_LOCAL("FILE_POOL_LOCAL","", "filepool/local"),

	FILE_POOL_REMOTE("FILE_POOL_REMOTE","", "filepool/remote"),

	SCHEDULE("SCHEDULE","","schedule"),


	/** AESB节点 */
	AESBNODE("AESBNODE","","AESBNode");

	/**
	 * Runs once per constant when the enum is loaded; the label is kept in name.
	 */
	private CategoryType(String name,String folderNameOfDesigner, String folderNameOfEngine){
		this.name = name;
		this.folderNameOfDesigner = folderNameOfDesigner;
		this.folderNameOfEngine = folderNameOfEngine;
	}

	private String name = null;
	private String folderNameOfDesigner;
	private String folderNameOfEngine;


	/**
	 * Returns the engine folder, not the label: QUEUE_LOCAL gives "queue/local" and RESOURCE gives
	 * "".
	 */
	public String getTypeName(){
		return getFolderNameOfEngine();
	}

	public String getFolderNameOfDesigner() {
		return folderNameOfDesigner;
	}

	public String getFolderNameOfEngine() {
		return folderNameOfEngine;
	}

	public static CategoryType getCategoryTypeByFolderNameOfDesigner(String folderNameOfDesigner){

		// Scans values() in declaration order and returns the first exact, case-sensitive match,
		// so "" yields RESOURCE and never ADAPTER or later kinds with the same empty folder. A
		// null argument matches nothing and returns null, since no constant holds a null folder.
		for(CategoryType type: CategoryType.values()){
			if(type.getFolderNameOfDesigner().equals(folderNameOfDesigner)){
				return type;
			}
		}
		return null;

	}

	public static CategoryType getCategoryTypeByFolderNameOfEngine(String folderNameOfEngine){

		// Same first-match scan over engine folders: "" again yields RESOURCE, and
		// "resources/messageset/txtmsgs/EDI" matches EDI only with that upper-case ending.
		for(CategoryType type: CategoryType.values()){
			if(type.getFolderNameOfEngine().equals(folderNameOfEngine)){
				return type;
			}
		}
		return null;

	}

}
