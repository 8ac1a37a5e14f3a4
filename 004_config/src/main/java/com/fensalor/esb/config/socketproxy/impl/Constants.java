package com.fensalor.esb.config.socketproxy.impl;

/**
 * 常量表
 * 
 */
public class Constants {
	/**
	 * outbound在建立新的socket之后需要向远程的outbound发送建立新的socket的请求
	 */
	public static final String CREATE_NEW_SOCKET = "Create_New_Socket";

	/** 标识socket的属性名字 */
	public static final String SOCKET_ID = "Socket_ID";

	/**
	 * 消息序列号的属性名字
	 * 在进行队列传送时，无法保证信息的发送的顺序与接收的顺序保持一致，为了保证socket消息的顺序 对每个消息设置一个序列号
	 */
	public static final String MESSAGE_SERIAL_NO = "Socket_Serial_No";

	/**
	 * 是否需要关闭socket
	 * 当需要关闭socket的时候，向远程的outbound发送关闭socket的请求
	 */
	public static final String END_SOCKET = "End_Socket";
}
