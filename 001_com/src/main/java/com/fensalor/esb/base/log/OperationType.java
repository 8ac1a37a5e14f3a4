package com.fensalor.esb.base.log;

/**
 * 操作日志的操作类型.
 * <li>commit : 提交
 * <li>stop : 停止
 * <li>delete : 删除
 * <li>start : 启动
 * <li>deploy : 部署
 * <li>undeploy : 撤销部署
 * <li>resourceclear : 资源清理
 * <li>...
 * 
 */
public enum OperationType {
	/**
	 * ESBLogger checks the lowercase name against its property but stores the name unchanged.
	 */
	COMMIT, STOP, DELETE, START, DEPLOY, UNDEPLOY, RESOURCECLEAR
}
