/*
 * Lists the MQ products that can be chosen, each tied to the JNDI initial context factory class
 * name used to reach it. getProductType maps such a class name back to its constant.
 */
package com.fensalor.esb.base.mq.model;

import com.fensalor.esb.base.util.lang.StringUtil;

/**
 * This enumeration controlling the available products type used by MQ.
 */
public enum MQProductType {
	
	AMQ("com.fensalor.naming.jndi.CNContextFactory"),
	
	//ApacheMQ连接工厂
	ActiveMQ("org.apache.activemq.jndi.ActiveMQInitialContextFactory"),
	
	//WebSphereMQ连接工厂
	WebSphere_MQ("com.sun.jndi.fscontext.RefFSContextFactory");
	
	private String connectionFactory;
	
	private MQProductType(String connectionFactory){
		this.connectionFactory = connectionFactory;
	}
	
	public String getConnectionFactory(){
		return this.connectionFactory;
	}
	
	/**
	 * Scans values() in declared order and returns the first constant whose factory name equals
	 * the argument exactly, case included. For example,
	 * "org.apache.activemq.jndi.ActiveMQInitialContextFactory" yields ActiveMQ. A null or empty
	 * argument, or a name that matches no constant, yields null.
	 */
	public static MQProductType getProductType(String connectionFactory){
		
		if(StringUtil.isNullOrEmpty(connectionFactory)){
			return null;
		}
		
		MQProductType[] productTypes = MQProductType.values();
		
		for(MQProductType productType : productTypes){
			// Every constant passes a non-null literal to the constructor, so this equals call
			// cannot throw a NullPointerException.
			if(productType.getConnectionFactory().equals(connectionFactory)){
				return productType;
			}
		}
		
		return null;
	}

}
