/*
 * Management contract for DomainService: the destination IP and port it forwards to at start, and
 * an ObjectName built from SERVICE_NAME.
 */
package com.fensalor.esb.domain;

import com.fensalor.service.Service;
import com.fensalor.service.ServiceMBean;

import javax.management.ObjectName;

public interface DomainServiceMBean extends ServiceMBean {
public static final String SERVICE_NAME = "DomainService";
	
	public static final ObjectName OBJECT_NAME = Service.createServiceName(SERVICE_NAME);	
	
	public void setDestIp(String destIp);
	
	public String getDestIp();
	
	public void setDestPort(int port);
	
	public int getDestPort();
}
