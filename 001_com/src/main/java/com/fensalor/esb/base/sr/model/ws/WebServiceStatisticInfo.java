/*
 * Holds one web service's call statistics as plain values: identity fields (id, name, type,
 * identification) plus response times, call counts, data sizes and a success rate, bound to XML
 * under the WebServiceStatisticInfo root. Every value is stored exactly as set; nothing here
 * derives averages, totals or the rate from other fields, so whoever fills the object must keep
 * them consistent. Unset numeric fields read as zero and unset object fields as null. JAXB reads
 * and writes the values through the annotated getters paired with their setters.
 */
package com.fensalor.esb.base.sr.model.ws;

import com.fensalor.esb.base.resource.ws.model.WebServiceType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * web服务的监控信息,本质为结果信息.<br>
 * 包括web服务以下监控信息:<br>
 * 
 * 根据xsd解析,对应xml 元素为 WebServiceStatisticInfo.<br>
 * 平均响应时间<br>
 * 最大响应时长<br>
 * 最小响应时长<br>
 * 所有调用次数<br>
 * 失败调用次数<br>
 * 成功调用次数<br>
 * 总响应数据量<br>
 * 总请求的数据量<br>
 * 成功率<br>
 */
@XmlRootElement(name = "WebServiceStatisticInfo")
public class WebServiceStatisticInfo implements Serializable {

	/**
	 * serialVersionUID 
	 */
	private static final long serialVersionUID = -615839179414902014L;

	/**
	 * 服务id.
	 */
	private String serviceId;
	
	/**
	 * 服务名.
	 */
	private String serviceName;
	
	/**
	 * 服务类型.
	 */
	private WebServiceType serviceType;

	/**
	 * web服务标识.
	 */
	private String wsIndentification;

	/**
	 * 平均响应时间.
	 */
	private int avgResponseTime;

	/**
	 * 最大响应时长.
	 */
	private int maxResponseTime;

	/**
	 * 最小响应时长.
	 */
	private int minResponseTime;

	/**
	 * 调用次数.
	 */
	private long allTimes;

	/**
	 * 失败调用次数.
	 */
	private long failTimes;
	
	/**
	 * 成功调用次数.
	 */
	private long successTimes;

	/**
	 * 总共响应数据量.
	 */
	private long totalResponseDataSize;

	/**
	 * 总请求的数据量.
	 */
	private long totalRequestDataSize;

	/**
	 * 成功率.
	 */
	private float successRate;

	/**
	 * Each XmlElement name matches its property name; renaming one changes the XML element, so
	 * existing XML that uses the old name would no longer fill that property.
	 */
	@XmlElement(name = "serviceId")
	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	@XmlElement(name = "serviceName")
	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	@XmlElement(name = "wsIndentification")
	public String getWsIndentification() {
		return wsIndentification;
	}

	public void setWsIndentification(String wsIndentification) {
		this.wsIndentification = wsIndentification;
	}

	/**
	 * Response times are ints while counts and data sizes are longs; the class attaches no unit
	 * and does not check that min is at most avg and avg at most max.
	 */
	@XmlElement(name = "avgResponseTime")
	public int getAvgResponseTime() {
		return avgResponseTime;
	}

	public void setAvgResponseTime(int avgResponseTime) {
		this.avgResponseTime = avgResponseTime;
	}

	@XmlElement(name = "maxResponseTime")
	public int getMaxResponseTime() {
		return maxResponseTime;
	}

	/**
	 * 最大响应时长.
	 * 
	 * @param maxResponseTime
	 */
	public void setMaxResponseTime(int maxResponseTime) {
		this.maxResponseTime = maxResponseTime;
	}

	@XmlElement(name = "minResponseTime")
	public int getMinResponseTime() {
		return minResponseTime;
	}

	/**
	 * 最小响应时长.
	 * 
	 * @param minResponseTime
	 */
	public void setMinResponseTime(int minResponseTime) {
		this.minResponseTime = minResponseTime;
	}

	/**
	 * allTimes is not recomputed from failTimes plus successTimes; with 7 failures and 93
	 * successes it reads 100 only if the caller set it to 100.
	 */
	@XmlElement(name = "allTimes")
	public long getAllTimes() {
		return allTimes;
	}

	public void setAllTimes(long allTimes) {
		this.allTimes = allTimes;
	}

	@XmlElement(name = "failTimes")
	public long getFailTimes() {
		return failTimes;
	}

	public void setFailTimes(long failTimes) {
		this.failTimes = failTimes;
	}

	@XmlElement(name = "successTimes")
	public long getSuccessTimes() {
		return successTimes;
	}

	public void setSuccessTimes(long successTimes) {
		this.successTimes = successTimes;
	}

	@XmlElement(name = "totalResponseDataSize")
	public long getTotalResponseDataSize() {
		return totalResponseDataSize;
	}

	public void setTotalResponseDataSize(long totalResponseDataSize) {
		this.totalResponseDataSize = totalResponseDataSize;
	}

	@XmlElement(name = "totalRequestDataSize")
	public long getTotalRequestDataSize() {
		return totalRequestDataSize;
	}

	public void setTotalRequestDataSize(long totalRequestDataSize) {
		this.totalRequestDataSize = totalRequestDataSize;
	}

	/**
	 * successRate is a stored float, not computed: for 93 successes out of 100 calls a caller
	 * could set 0.93 or 93, and the class accepts either.
	 */
	@XmlElement(name = "successRate")
	public float getSuccessRate() {
		return successRate;
	}

	public void setSuccessRate(float successRate) {
		this.successRate = successRate;
	}
	
	@XmlElement(name = "serviceType")
	public WebServiceType getServiceType() {
		return serviceType;
	}

	public void setServiceType(WebServiceType serviceType) {
		this.serviceType = serviceType;
	}

}
