package com.fensalor.esb.base.compatible.db.insert.cv_0;

/**
 * 唯一性冲突处理策略
 */
public enum DataInsertPolicyCV_0 {
	// When record exist conflict,then throw an exception
	CONFLICT_ISSUEERROR("When record exists conflict it issue error"),
	// When record exist conflict,then update the old record
	CONFLICT_TOUPDATE("When recode exists conflict it update old recode"),
	// When record exist conflict,then ignore the new data
	CONFLICT_IGNORE("When recode exists conflict it ignore");

	/**
	 * The CV_0 converter maps policies by toString text, which is the constant name here, so the
	 * names must match DataInsertPolicy.
	 */
	DataInsertPolicyCV_0(String description) {
		this.description = description;
	}

	private String description;

	public String getDescription() {
		return description;
	}
}
