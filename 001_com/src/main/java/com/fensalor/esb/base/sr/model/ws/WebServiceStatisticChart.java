/*
 * One point of a monitoring chart: the call statistics inherited from WebServiceStatisticInfo,
 * tagged with the node's route name, the start of its time slice and the slice granularity. JAXB
 * marshals it through the annotated getters as a WebServiceStatisticChart element, with startTime
 * converted by TimestampAdapter. The three added fields start null.
 */
package com.fensalor.esb.base.sr.model.ws;

import com.fensalor.esb.base.common.model.TimestampAdapter;

import java.sql.Timestamp;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * web服务监控图表的一个点: 从 startTime 起一个 timeType 时间段内的调用次数统计.<br>
 * 调用次数等沿用 {@link WebServiceStatisticInfo} 的属性.
 */
@XmlRootElement(name = "WebServiceStatisticChart")
public class WebServiceStatisticChart extends WebServiceStatisticInfo {

	private static final long serialVersionUID = -2938156807312464517L;

	/**
	 * 统计数据所在节点的路由名.
	 */
	private String routeName;

	/**
	 * 统计时间段的开始时间.
	 */
	private Timestamp startTime;

	/**
	 * 统计时间段的粒度.
	 */
	private WSStatisticTimeType timeType;

	@XmlElement(name = "routeName")
	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	/**
	 * The adapter converts the Timestamp for XML both when marshalling and when unmarshalling.
	 */
	@XmlElement(name = "startTime")
	@XmlJavaTypeAdapter(TimestampAdapter.class)
	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	@XmlElement(name = "timeType")
	public WSStatisticTimeType getTimeType() {
		return timeType;
	}

	public void setTimeType(WSStatisticTimeType timeType) {
		this.timeType = timeType;
	}

}
