/*
 * Holds the CV_0 policies for a failed insert, update and delete of a record, plus a pre-check
 * flag, all bound to a policyConfig XML element through annotated getters.
 */
package com.fensalor.esb.base.compatible.tableoutput.cv_0;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 策略配置
 */
@XmlRootElement(name = "policyConfig")
public class PolicyConfigCV_0 {
	
	
	/**
	 * All three policies stay null until set or unmarshalled. TableOutputModelConverterCV_0 calls
	 * toString on each one, so a missing policy makes conversion fail with a NullPointerException.
	 */
	private InsertPolicy  insertPolicy;
	private UpdatePolicy updatePolicy;
	private DeletePolicy deletePolicy;
	/**
	 * Reads false when the preferCheck element is absent, because the primitive keeps its default.
	 */
	private boolean preferCheck;  //预处理检查
	
	/**
	 * 插入一个记录失败时的策略
	 */
	public enum InsertPolicy{
		//覆盖
		OVERWRITE , 
		//忽略
		IGNORE , 
		//抛出异常
		THROWERROR 
	}
	
	/**
	 * 更新一个记录失败时的策略
	 */
	public enum UpdatePolicy{
		//插入
		INSERT , 
		//忽略
		IGNORE , 
		//抛出异常
		THROWERROR
	}
	
	/**
	 * 删除一个记录失败时的策略
	 */
	public enum DeletePolicy{
		//忽略
		IGNORE , 
		//抛出异常
		THROWERROR
	}
	
	@XmlElement(name="insertPolicy")
	public InsertPolicy getInsertPolicy() {
		return insertPolicy;
	}
	public void setInsertPolicy(InsertPolicy insertPolicy) {
		this.insertPolicy = insertPolicy;
	}
	
	@XmlElement(name="updatePolicy")
	public UpdatePolicy getUpdatePolicy() {
		return updatePolicy;
	}
	public void setUpdatePolicy(UpdatePolicy updatePolicy) {
		this.updatePolicy = updatePolicy;
	}
	
	@XmlElement(name="deletePolicy")
	public DeletePolicy getDeletePolicy() {
		return deletePolicy;
	}
	public void setDeletePolicy(DeletePolicy deletePolicy) {
		this.deletePolicy = deletePolicy;
	}
	
	@XmlElement(name="preferCheck")
	public boolean isPreferCheck() {
		return preferCheck;
	}
	public void setPreferCheck(boolean preferCheck) {
		this.preferCheck = preferCheck;
	}
	
	

}
