package com.fensalor.esb.security.manager;

/**
 * 授权信息
 */
public interface IPermission {
	/**
	 * 授权id
	 * @return 授权id
	 */
    String getPermissionID();

	/**
	 * 授权资源类型
	 * @return 授权资源类型
	 */
    String getResType();

	/**
	 *  授权资源id
	 * @return 授权资源id
	 */
    String getResID();

	/**
	 * 动作
	 * @return 动作
	 */
    String getAction();
	/**
	 * 服务类型名称
	 * @return 服务类型名称
	 */
    String getResTypeName();
	/**
	 * ActionName
	 * @return ActionName
	 */
    String getActionName();
}
