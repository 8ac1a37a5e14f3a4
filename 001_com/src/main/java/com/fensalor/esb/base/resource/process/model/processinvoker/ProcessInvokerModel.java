/*
 * Describes a call from one process to another and binds it through JAXB under the
 * process-invoker-info root. It stores a target process id and name, a flag marking the id as
 * dynamic, and an expression string for that id. Request and response variable settings sit in the
 * nested Requests and Responses wrappers. Each wrapper gives its list its own XML element, with
 * one request or response child per entry. Two convenience getters reach through the wrappers, so
 * callers can iterate the configs without unwrapping them.
 */
package com.fensalor.esb.base.resource.process.model.processinvoker;

import com.fensalor.esb.base.common.model.BaseModel;
import com.fensalor.esb.base.product.ComponentVersion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "process-invoker-info")
public class ProcessInvokerModel extends BaseModel {

	private static final long serialVersionUID = 1L;
	
	private String processId;
	private String processName;
	/**
	 * The flag and the expression are independent plain values; nothing in this class keeps them
	 * consistent with processId.
	 */
	private boolean isDynamicProcessIdWithVar;
	private String processIdVarExpression;
	/**
	 * Both wrappers are created eagerly, so the convenience getters work on a new or unmarshalled
	 * model without further setup.
	 */
	private Requests requests = new Requests();
	private Responses responses = new Responses();
	
	
	@Override
	protected ComponentVersion initComponentVersion() {
		return ComponentVersion.CV_0;
	}
	
	@XmlElement(name = "process-id")
	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}
	
	@XmlElement(name = "process-name")
	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	
	@XmlElement(name = "dynamic-process-id-with-var")
	public boolean isDynamicProcessIdWithVar() {
		return isDynamicProcessIdWithVar;
	}

	public void setDynamicProcessIdWithVar(boolean isDynamicProcessIdWithVar) {
		this.isDynamicProcessIdWithVar = isDynamicProcessIdWithVar;
	}

	@XmlElement(name = "process-id-var-expression")
	public String getProcessIdVarExpression() {
		return processIdVarExpression;
	}

	public void setProcessIdVarExpression(String processIdVarExpression) {
		this.processIdVarExpression = processIdVarExpression;
	}

	/**
	 * Replacing the wrapper also replaces the list that getRequestConfigList reads; setting it to
	 * null makes that getter throw NullPointerException.
	 */
	@XmlElement(name = "requests")
	public Requests getRequests() {
		return requests;
	}

	public void setRequests(Requests requests) {
		this.requests = requests;
	}

	@XmlElement(name = "responses")
	public Responses getResponses() {
		return responses;
	}

	public void setResponses(Responses responses) {
		this.responses = responses;
	}
	
	// 获取到请求列表进行迭代
	public List<RequestConfig> getRequestConfigList() {
		return this.requests.getRequestConfigList();
	}
	
	// 获取到响应列表进行迭代
	public List<ResponseConfig> getResponseConfigList() {
		return this.responses.getResponseConfigList();
	}
	
	/**
	 * Gives the requests element one request child per RequestConfig, in list order; the list
	 * starts empty.
	 */
	public static class Requests implements Serializable {

		private static final long serialVersionUID = 1L;

		private List<RequestConfig> requestConfigList = new ArrayList<RequestConfig>();
		
		@XmlElement(name = "request")
		public List<RequestConfig> getRequestConfigList() {
			return requestConfigList;
		}

		public void setRequestConfigList(List<RequestConfig> requestConfigList) {
			this.requestConfigList = requestConfigList;
		}
	}
	
	/**
	 * Gives the responses element one response child per ResponseConfig, in list order; the list
	 * starts empty.
	 */
	public static class Responses implements Serializable {
		
		private static final long serialVersionUID = 1L;

		private List<ResponseConfig> responseConfigList = new ArrayList<ResponseConfig>();
		
		@XmlElement(name = "response")
		public List<ResponseConfig> getResponseConfigList() {
			return responseConfigList;
		}
		
		public void setResponseConfigList(List<ResponseConfig> responseConfigList) {
			this.responseConfigList = responseConfigList;
		}
	}
}
