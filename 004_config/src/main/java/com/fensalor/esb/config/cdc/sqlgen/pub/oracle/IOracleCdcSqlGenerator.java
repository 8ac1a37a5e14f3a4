package com.fensalor.esb.config.cdc.sqlgen.pub.oracle;

import com.fensalor.esb.base.resource.cdc.model.CDCInfo;

/**
 * CDC不同数据库版本都不同的SQL生成器。
 * 
 *
 */
public interface IOracleCdcSqlGenerator {

	/**
	 * 生成增加源表最小定义补充预记标记的语句。
	 * @param schemaName	源表SCHEMA
	 * @param sourceTableName	源表名称
	 * @return SQL语句
	 */
	public String genAddSourceTableSupLogSQL(String schemaName,String sourceTableName);

	/**
	 * 生成删除源表最小定义补充预记标记的语句。
	 * @param schemaName	源表SCHEMA
	 * @param sourceTableName	源表名称
	 * @return	SQL语句
	 */
	public String genDropSourceTableSupLogSQL(String schemaName,String sourceTableName);

	/**
	 * 生成准备表在实施端初始化数据的语句。
	 * @param schemaName	源表SCHEMA
	 * @param sourceTableName	源表名称
	 * @return	SQL语句
	 */
	public String genPrepareTableInstantiationSQL(String schemaName,String sourceTableName);

	/**
	 * 生成中止表在实施端初始化数据的语句。
	 * @param schemaName	源表SCHEMA
	 * @param sourceTableName	源表名称
	 * @return	SQL语句
	 */
	public String genAbortTableInstantiationSQL(String schemaName,String sourceTableName);
	
	/**
	 * 生成检查指定的变更集是否存在的SQL查询语句
	 * @return    一个SQL字符串，该语句在执行后会返回一个包含指定变更集的信息的结果集<br>
	 *            Prepared语句需要传入一个String类型的变更集名称
	 */
	public String genCheckChangeSetSQL();
	
	/**
	 * 生成检查指定的变更集是否处于启用状态的SQL查询语句
	 * @return    一个SQL字符串，该语句在执行后会返回一个包含指定变更集的“是否启用”信息的结果集<br>
	 *            Prepared语句需要传入一个String类型的变更集名称
	 */
	public String genCheckChangeSetEnabledSQL();
	
	/**
	 * 生成创建变更集的SQL创建语句
	 * @param changeSetName    变更集名称
	 * @param mode    CDC模式
	 * @param description    备注说明
	 * @return
	 */
	public String genCreateChangeSetSQL(String changeSetName, CDCInfo.CDC_MODE mode, String description);
	
	/**
	 * 生成启用变更集的SQL创建语句
	 * @param changeSetName    变更集名称
	 * @param mode    CDC模式
	 * @return
	 */
	public String genEnableChangeSetSQL(String changeSetName, CDCInfo.CDC_MODE mode);

	/**
	 * 生成删除变更集的SQL删除语句
	 * @param changeSetName    变更集名称
	 * @return
	 */
	public String genDropChangeSetSQL(String changeSetName);
	
	/**
	 * 生成检查指定的变更表是否存在的SQL查询语句
	 * @return    一个SQL字符串，该语句在执行后会返回一个包含指定变更表的信息的结果集<br>
	 *            Prepared语句需要传入一个String类型的变更表名称
	 */
	public String genCheckChangeTableSQL();
	
	/**
	 * 生成创建变更表的SQL创建语句
	 * @param changeTableOwner    变更表的schema
	 * @param changeTableName    变更表名称
	 * @param sourceSchemaName    源表的owner(如：如果是对HR.EM1表变更，那owner就是hr)
	 * @param sourceTableName    源表名称(如：如果是对HR.EM1表变更，那表名就是em1)
	 * @param columnList    
	 * 			源表的全部列，源表的每一列都可以被移入到变更表中，不需要移入的列不包含在该列表中<br>
	 * 			必须包含在列表中的列是业务去向移动控制用的列，而非删除的CDC列出现在列表中时，<br>
	 * 			该列表的泛类型必须为生成CDC配置模型的New模式所支持的字段<br>
	 * 			NULL表示源表和变更表的所有列完全相同，仅由Control列和CDC列作为补充<br>
	 * 			|columnName->columnMode(String)|
	 * @param changeSetName    变更集表所属的变更集名称
	 * @param options    其他创建设置
	 * @return
	 */
	public String genCreateChangeTableSQL(String changeTableOwner, String changeTableName,
			String sourceSchemaName, String sourceTableName,
			String columnList, String changeSetName, String options);
	
	/**
	 * 生成删除变更表的SQL删除语句
	 * @param changeTableOwner    变更表的schema
	 * @param changeTableName    变更表名称
	 * @return
	 */
	public String genDropChangeTableSQL(String changeTableOwner, String changeTableName);
	
	/**
	 * 生成检测变更表订阅事件是否存在的SQL查询语句
	 * @return 返回一个SQL字符串，该语句在执行后会返回一个包含指定订阅事件的信息的结果集
	 * 		   <br> Prepared语句需要传入String类型的订阅实践名称
	 */
	public String genCheckSubscriptionSQL();
	
	/**
	 * 生成创建变更表订阅事件的SQL创建语句
	 * @param subscriptionName    订阅事件名称
	 * @param changeSetName    变更集名称
	 * @param description    备注说明
	 * @return
	 */
	public String genCreateSubscriptionSQL(String subscriptionName,
			String changeSetName, String description);

	/**
	 * 生成订阅事件中涉及变更表的SQL创建语句
	 * @param subscriptionName    订阅事件名称
	 * @param sourceSchemaName    源表的owner
	 * @param sourceTableName    源表名称
	 * @param columnList    订阅的Column列表，NULL则代表反应源表对应变更表的全部Column
	 * @param subscriberView    定制的自定义视图名称
	 * @return    SQL语句
	 */
	public String genSubscribeTableSQL(String subscriptionName,
			String sourceSchemaName, String sourceTableName,
			String columnList, String subscriberView);

	/**
	 * 生成激活变更表订阅事件的SQL创建语句
	 * @param subscriptionName    订阅事件名称
	 * @return
	 */
	public String genActivateSubscriptionSQL(String subscriptionName);
	
	/**
	 * 生成自动扩展表订阅事件的变更数据见识范围的SQL更新语句
	 * @param subscriptionName    订阅事件名称
	 * @return
	 */
	public String genExtendWindowSQL(String subscriptionName);

	/**
	 * 生成删除变更表订阅事件的SQL删除语句
	 * @param subscriptionName    订阅事件名称
	 * @return
	 */
	public String genDropSubscriptionSQL(String subscriptionName);
	
	/**
	 * 获取指定表的全部列信息
	 * @param tableName    表的名称
	 * @return Prepared语句需要传入String类型的表Owner、表名
	 */
	public String genGetTableColumnsSQL(String tableName);
	
	/**
	 * 获取最大的radix值以及最大的CSCN值
	 * @param changeTableName	如果传入null的话，则表示无条件，即获取不针对某个变更表
	 * @return	一行二列放回，列1是RSID值，列2是CSCN$值
	 */
	public String genGetMaxCscnAndRsidSQL(String changeTableName);

}
