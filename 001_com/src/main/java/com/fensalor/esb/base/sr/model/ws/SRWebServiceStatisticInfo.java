/*
 * Extends the web service statistics record with two route task names, one on the local side and
 * one on the source side, and binds to XML under its own SRWebServiceStatisticInfo root. The
 * inherited getters keep their element names, so the two new elements sit alongside the base ones.
 */
package com.fensalor.esb.base.sr.model.ws;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 共享资源的监控信息
 * 
 */

@XmlRootElement(name = "SRWebServiceStatisticInfo")
public class SRWebServiceStatisticInfo extends WebServiceStatisticInfo {

	private static final long serialVersionUID = 41373663380314888L;

	/**
	 * 在xfb中对应的路由任务名称
	 */
	private String routName;

	/**
	 * 源xfb的路由任务名称
	 */
	private String sourceSRRoutName;

	@XmlElement(name = "routName")
	public String getRoutName() {
		return routName;
	}

	public void setRoutName(String routName) {
		this.routName = routName;
	}

	@XmlElement(name = "sourceSRRoutName")
	public String getSourceSRRoutName() {
		return sourceSRRoutName;
	}

	public void setSourceSRRoutName(String sourceSRRoutName) {
		this.sourceSRRoutName = sourceSRRoutName;
	}

}
