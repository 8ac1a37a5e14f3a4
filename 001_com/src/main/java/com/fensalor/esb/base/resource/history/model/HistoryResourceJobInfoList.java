/*
 * Serializable JAXB wrapper that holds a list of history-resource clear job entries, the type
 * getInfoList returns.
 */
package com.fensalor.esb.base.resource.history.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "history-resource-job-infos")
public class HistoryResourceJobInfoList implements Serializable {
	private static final long serialVersionUID = 3519795156493573868L;
	private List<HistoryResourceJobInfo> listJobInfos = new ArrayList<HistoryResourceJobInfo>();

	/**
	 * Each entry is written as a repeated history-resource-job-info element under the root; the
	 * list starts empty, not null.
	 */
	@XmlElement(name = "history-resource-job-info")
	public List<HistoryResourceJobInfo> getListJobInfos() {
		return listJobInfos;
	}

	public void setListJobInfos(List<HistoryResourceJobInfo> listJobInfos) {
		this.listJobInfos = listJobInfos;
	}

}
