/*
 * Wraps a list of LogJobInfo so several jobs marshal as one log-job-infos XML document with one
 * log-job-info element per job.
 */
package com.fensalor.esb.base.logging.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "log-job-infos")
public class LogJobInfoList implements Serializable {
	private static final long serialVersionUID = 3519795156493573868L;
	/**
	 * Starts as an empty ArrayList, so a new instance returns an empty list rather than null.
	 */
	private List<LogJobInfo> listJobInfos = new ArrayList<LogJobInfo>();

	@XmlElement(name = "log-job-info")
	public List<LogJobInfo> getListJobInfos() {
		return listJobInfos;
	}

	public void setListJobInfos(List<LogJobInfo> listJobInfos) {
		this.listJobInfos = listJobInfos;
	}
}
