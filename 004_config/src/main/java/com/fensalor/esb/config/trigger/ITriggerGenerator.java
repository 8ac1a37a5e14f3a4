package com.fensalor.esb.config.trigger;

import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;

/**
 * 定义所有 Trigger Creation SQL 的生成方法
 * 
 */
public interface ITriggerGenerator {
	/**
	 * 产生 Insert 型 Trigger 的创建 SQL
	 */
	public String genInsertTriggerCreationSQL(String actionSeqTableSchema, String actionSeqTableName,
			TriggerItemInfo tiInfo);

	/**
	 * 产生 Delete型 Trigger 的创建 SQL
	 */
	public String genDeleteTriggerCreationSQL(String actionSeqTableSchema, String actionSeqTableName,
			TriggerItemInfo tiInfo);

	/**
	 * 产生 Update 型 Trigger 的创建 SQL
	 */
	public String genUpdateTriggerCreationSQL(String actionSeqTableSchema, String actionSeqTableName,
			TriggerItemInfo tiInfo);
}
