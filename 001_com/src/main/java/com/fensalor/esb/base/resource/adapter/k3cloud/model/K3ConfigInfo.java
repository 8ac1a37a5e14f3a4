/*
 * Holds the settings for calling the K3 web service, marshalled as k3-config-info: WSDL relative
 * path, namespace, service and port names, operation names for service categories, account
 * version, account list, service models and authentication, XPath strings for the categories tree,
 * accounts, services and version, and an account id. All values are plain strings carried between
 * XML and callers, with no checks or derived values.
 */
package com.fensalor.esb.base.resource.adapter.k3cloud.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * FIELD access binds the private fields directly, so the accessors take no part in mapping and
 * each element name is the field name; renaming a field changes which XML element fills it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "k3-config-info")
public class K3ConfigInfo implements Serializable {
	
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible field changes.
	 */
	private static final long serialVersionUID = -5687709908515968694L;
	@XmlElement
	private String wsdlRelativePath;
	@XmlElement
	private String namespace;
	@XmlElement
	private String serviceName;
	@XmlElement
	private String portName;
	/**
	 * Nothing here checks these values; an element missing from the XML leaves its field null.
	 */
	@XmlElement
	private String serviceCategoriesOperation;
	@XmlElement
	private String accountVersionOperation;
	@XmlElement
	private String accountListOperation;
	@XmlElement
	private String serviceModelsOperation;
	@XmlElement
	private String authOperation;
	/**
	 * The XPath expressions are stored as text and are not compiled or validated here.
	 */
	@XmlElement
	private String categoriesTreeXPath;
	@XmlElement
	private String accountsXPath;
	@XmlElement
	private String servicesXPath;
	@XmlElement
	private String versionXPath;
	@XmlElement
	private String accountId;

	public void setWsdlRelativePath(String wsdlRelativePath) {
		this.wsdlRelativePath = wsdlRelativePath;
	}

	public String getServiceCategoriesOperation() {
		return serviceCategoriesOperation;
	}

	public void setServiceCategoriesOperation(
			String serviceCategoriesOperation) {
		this.serviceCategoriesOperation = serviceCategoriesOperation;
	}

	public String getAccountVersionOperation() {
		return accountVersionOperation;
	}

	public void setAccountVersionOperation(String accountVersionOperation) {
		this.accountVersionOperation = accountVersionOperation;
	}

	public String getAccountListOperation() {
		return accountListOperation;
	}

	public void setAccountListOperation(String accountListOperation) {
		this.accountListOperation = accountListOperation;
	}

	public String getServiceModelsOperation() {
		return serviceModelsOperation;
	}

	public void setServiceModelsOperation(String serviceModelsOperation) {
		this.serviceModelsOperation = serviceModelsOperation;
	}

	public String getAuthOperation() {
		return authOperation;
	}

	public void setAuthOperation(String authOperation) {
		this.authOperation = authOperation;
	}

	public String getCategoriesTreeXPath() {
		return categoriesTreeXPath;
	}

	public void setCategoriesTreeXPath(String categoriesTreeXPath) {
		this.categoriesTreeXPath = categoriesTreeXPath;
	}

	public String getAccountsXPath() {
		return accountsXPath;
	}

	public void setAccountsXPath(String accountsXPath) {
		this.accountsXPath = accountsXPath;
	}

	public String getServicesXPath() {
		return servicesXPath;
	}

	public void setServicesXPath(String servicesXPath) {
		this.servicesXPath = servicesXPath;
	}

	public String getVersionXPath() {
		return versionXPath;
	}

	public void setVersionXPath(String versionXPath) {
		this.versionXPath = versionXPath;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getPortName() {
		return portName;
	}

	public void setPortName(String portName) {
		this.portName = portName;
	}

	public String getWsdlRelativePath() {
		return wsdlRelativePath;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}
}
