/*
 * Resource kinds stored by name in the log's RESOURCE_TYPE column. transformCategoryToResource
 * yields twenty of them, all except NOSQLDS and OPCADAPTER.
 */
package com.fensalor.esb.base.log;

/*****************************************************************************
 * 资源类型
 * <li>流程: PROCESS
 * <li>WEBSERVICE: WS
 * <li>用户自定义数据源: DATASOURCE
 ****************************************************************************/
public enum ResourceType {
	PROCESS, WS, DATASOURCE, TRIGGER, FLASHBACK, CDC, SOCKETPROXY_SERVER, SOCKETPROXY_CLIENT, SCHEMAS, CSV, FIXLENGTH, EDI, WSDL, OTHER_RESOURCES, MESSAGESET, CERTIFICATE, SERVER_TRUSTLIST, SERVER_KEYSTORE, CLIENT_TRUSTLIST, CLIENT_KEYSTORE, NOSQLDS, OPCADAPTER;
}
