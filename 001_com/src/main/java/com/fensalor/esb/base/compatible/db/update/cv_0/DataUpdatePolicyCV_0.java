/*
 * Names the three CV_0 choices for an update whose record is missing (report an error, ignore it,
 * or insert it), each with an English description.
 */
package com.fensalor.esb.base.compatible.db.update.cv_0;

public enum DataUpdatePolicyCV_0 {

	// 记录不存在时报错
	INEXISTS_ISSUEERROR("When record inexistence it issued error"),
	// 记录不存在时忽略
	INEXISTS_IGNORE("When record inexistence it ignore"),
	// 记录不存在时插入
	INEXISTS_INSERT("When recode inexistence it inserted");
	
	private String description;
	
	private DataUpdatePolicyCV_0(String description) {
		this.description = description;
	}
	
	public  String getDescription(){
		return description;
	}
}
