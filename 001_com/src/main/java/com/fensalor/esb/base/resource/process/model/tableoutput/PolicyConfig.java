/*
 * A serializable, XML-bound set of write policies for a table. It keeps separate enums for insert,
 * update and delete outcomes, plus a preferCheck flag. The defaults are OVERWRITE, INSERT, IGNORE
 * and false, so a new object, or XML that omits any of these elements, keeps them.
 */
package com.fensalor.esb.base.resource.process.model.tableoutput;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="policyConfig")
public class PolicyConfig implements Serializable{

	private static final long serialVersionUID = -6645402698108438609L;
	
	/**
	 * 操作策略
	 */
	public enum InsertPolicy{
	    /**
	     * These enums carry no XmlEnumValue, so JAXB reads and writes each constant by its name,
	     * and renaming a constant would break saved XML; IGNORE and THROWERROR are separate
	     * constants in each enum, not shared values.
	     */
	    OVERWRITE,IGNORE,THROWERROR ; 
    }
	public enum UpdatePolicy{
	    INSERT,IGNORE,THROWERROR ; 
    }
	public enum DeletePolicy{
	    IGNORE,THROWERROR ; 
    }
	
	private InsertPolicy insertPolicy = InsertPolicy.OVERWRITE;   //主键冲突时对数据表的操作策略：OVERWRITE/IGNORE/THROWERROR 可重写/忽略/抛出错误
	private UpdatePolicy updatePolicy = UpdatePolicy.INSERT;   //条件不存在时对数据表的操作策略：INSERT/IGNORE/THROWERROR 插入/忽略/抛出错误
	private DeletePolicy deletePolicy = DeletePolicy.IGNORE;   //条件不存在时对数据表的操作策略：IGNORE/THROWERROR 忽略/抛出错误
	/**
	 * When the XML lacks preferCheck, the constructor-time false stays in place.
	 */
	private boolean preferCheck = false;   //是否先进行主键或条件检测，以确定具体的插入或更新策略
	
	@XmlElement(name = "insertPolicy")
	public InsertPolicy getInsertPolicy() {
		return insertPolicy;
	}
	public void setInsertPolicy(InsertPolicy insertPolicy) {
		this.insertPolicy = insertPolicy;
	}
	@XmlElement(name = "updatePolicy")
	public UpdatePolicy getUpdatePolicy() {
		return updatePolicy;
	}
	public void setUpdatePolicy(UpdatePolicy updatePolicy) {
		this.updatePolicy = updatePolicy;
	}
	@XmlElement(name = "deletePolicy")
	public DeletePolicy getDeletePolicy() {
		return deletePolicy;
	}
	public void setDeletePolicy(DeletePolicy deletePolicy) {
		this.deletePolicy = deletePolicy;
	}
	@XmlElement(name = "preferCheck")
	public boolean isPreferCheck() {
		return preferCheck;
	}
	public void setPreferCheck(boolean preferCheck) {
		this.preferCheck = preferCheck;
	}
	
}
