/*
 * JAXB root type for a Redis data source; it adds no fields to NoSQLDBDSInfo.
 */
package com.fensalor.esb.base.resource.nosqlds.redis.model;

import com.fensalor.esb.base.resource.nosqlds.NoSQLDBDSInfo;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 用于封装Redis数据源的相关信息
 *
 */
@XmlRootElement(name = "redisDSInfo")
public class RedisDSInfo extends NoSQLDBDSInfo {
	
	
	private static final long serialVersionUID = 1L;

}
