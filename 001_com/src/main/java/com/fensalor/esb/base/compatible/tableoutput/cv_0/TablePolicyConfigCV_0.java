package com.fensalor.esb.base.compatible.tableoutput.cv_0;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 分表策略配置: the policy of one source table. The converter matches it to the output configs
 * by source table name.
 */
@XmlRootElement(name="tablePolicyConfig")
public class TablePolicyConfigCV_0 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tableName;

	private PolicyConfigCV_0 policyConfig;

	@XmlElement(name="tableName")
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	@XmlElement(name="policyConfig")
	public PolicyConfigCV_0 getPolicyConfig() {
		return policyConfig;
	}
	public void setPolicyConfig(PolicyConfigCV_0 policyConfig) {
		this.policyConfig = policyConfig;
	}
}
