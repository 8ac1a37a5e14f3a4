/*
 * Loads the domain settings through DomainConfigHelper when built and copies domainName, nodeName
 * and manageByParent into fields that callers can change in memory. save writes those fields and
 * the center flag back into the same map and passes the whole map to the helper, so other keys
 * read from the file are kept. If the read fails, the error is logged, the fields keep their
 * defaults and configs stays null, which save checks for.
 */
package com.fensalor.esb.config.center.sysenv;

import com.fensalor.esb.base.domain.helper.DomainConfigHelper;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.logging.Logger;

import java.util.Map;

/**
 * 读写domain配置文件
 */
public class DomainManager {
	
	/**日志*/
	private static Logger logger = Logger.getLogger(DomainManager.class.getName());
	
	/**所属域名*/
	private String domainName;
	
	/**节点名*/
	private String nodeName;
	
	/**是否由父管理*/
	private boolean manageByParent;

	/**domain配置文件中的配置项*/
	private Map<String, String> configs;
	
	/**
	 * Never loaded from the file: save writes "false" unless setCenter was called on this
	 * instance.
	 */
	private boolean center = false;

	public DomainManager() {
		try {
			this.configs = DomainConfigHelper.readDomainConfig();
			this.domainName = this.configs.get("domainName");
			this.nodeName = this.configs.get("nodeName");
			// parseBoolean on a missing key (null) gives false.
			this.manageByParent = Boolean.parseBoolean(this.configs.get("manageByParent"));
		} catch (ESBException e) {
			logger.error("read Domain error",e);
		}
	}

	/**
	 * 把内存中domain的配置保存到配置文件中去
	 */
	public void save() {
		// Guards the case where the constructor's read failed and left no map to write into.
		if (this.configs == null) {
			logger.error("write Domain error", new IllegalStateException("domain config was not read"));
			return;
		}
		try {
			this.configs.put("nodeName",this.nodeName);
			this.configs.put("domainName",this.domainName);
			this.configs.put("manageByParent",String.valueOf(this.manageByParent));
			this.configs.put("center",String.valueOf(this.center));
			DomainConfigHelper.writeDomainConfig(this.configs);
		} catch (ESBException e) {
			logger.error("write Domain error",e);
		}
	}

	/**
	 * 返回domainName属性的值。
	 * 
	 * @return domainName属性的值
	 */
	public String getDomainName() {
		return domainName;
	}

	/**
	 * 设置domainName属性的值
	 *
	 * @param domainName
	 *            String
	 */
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	/**
	 * 返回nodeName属性的值
	 *
	 * @return nodeName属性的值
	 */
	public String getNodeName() {
		return nodeName;
	}

	/**
	 * 设置nodeName的值
	 *
	 * @param nodeName
	 *            String
	 */
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	/**
	 * 返回manageByParent属性的值
	 *
	 * @return manageByParent属性的值
	 */
	public boolean isManageByParent() {
		return manageByParent;
	}

	
	/**
	 * 设置manageByParent的值
	 *
	 * @param manageByParent
	 *            boolean
	 */
	public void setManageByParent(boolean manageByParent) {
		this.manageByParent = manageByParent;
	}
	
	public void setCenter(boolean center){
		this.center = center;
	}
}
