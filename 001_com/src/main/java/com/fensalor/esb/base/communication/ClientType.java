/*
 * The transport kinds a client can use, as recorded in ClientInfo.
 */
package com.fensalor.esb.base.communication;

/**
 * 客户端类型
 */
public enum ClientType {
	MQ, SOCKET
}
