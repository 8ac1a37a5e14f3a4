/*
 * Adds K3 account id, account version and WSDL location to the base adapter fields, marshalled
 * under the k3Adapter-info root element.
 */
package com.fensalor.esb.base.resource.adapter.k3cloud.model;

import com.fensalor.esb.base.resource.adapter.model.AdapterBaseInfo;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "k3Adapter-info")
public class K3AdapterInfo extends AdapterBaseInfo {

	private static final long serialVersionUID = -5958114613639227929L;
	public static final String CONFIG_FILE_NAME = "k3_config.xml";
	private String accountId;
	private String accountVersion;

	private String wsdlUrl;
	private String wsdlRelativePath;

	@XmlElement
	public String getWsdlRelativePath() {
		return wsdlRelativePath;
	}
	
	public void setWsdlRelativePath(String wsdlRelativePath) {
		this.wsdlRelativePath = wsdlRelativePath;
	}

	@XmlElement
	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	@XmlElement
	public String getWsdlUrl() {
		return "http://" + ip + ":" + port + wsdlRelativePath;
	}

	public void setWsdlUrl(String wsdlUrl) {
		this.wsdlUrl = wsdlUrl;
	}

	@XmlElement
	public String getAccountVersion() {
		return accountVersion;
	}

	public void setAccountVersion(String accountVersion) {
		this.accountVersion = accountVersion;
	}
}
