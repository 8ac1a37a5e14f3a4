/*
 * Checks whether the user bound to the current request context may perform an action on a
 * resource, and throws an authorization ESBException when not. Both overloads build a policy id
 * that ends in the resource id, append ":" and the action, and ask AuthManager whether the user
 * name is permitted. They differ in how the policy path is derived and in what happens when no
 * user is logged in.
 */
package com.fensalor.esb.config.resource;

import com.fensalor.esb.base.category.AuthIdTransformer;
import com.fensalor.esb.base.category.Category;
import com.fensalor.esb.base.category.CategoryInfo;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.category.ResourceInfo;
import com.fensalor.esb.base.communication.UserContext;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.usermanager.model.ESBUserToken;
import com.fensalor.esb.security.auth.impl.AuthManager;

/**
 * 此类为资源权限认证的Helper
 */
public class ResourceAuthHelper {

	/**
	 * 权限认证方法
	 * @param category
	 * @param resourceType
	 * @param resourceId
	 * @param action
	 * @throws ESBException
	 */
	public static void auth(CategoryInfo category, CategoryType resourceType,
			String resourceId, String action) throws ESBException {
		ESBUserToken currentUser = (ESBUserToken) UserContext
				.getCurrentUserToken();
		if (currentUser == null) {
			throw new ESBException(ExceptionCode.BASE_AUTHORIZATION, "无法获取当前用户");
		}
		String authPolicyID = null;
		String commonAuthPolicyPath = AuthIdTransformer.transformCategoryInfo(
				category, resourceType);
		// Example: a category path "p", resource id "r" and action "start" give the permission
		// string "p/r:start".
		authPolicyID = commonAuthPolicyPath + "/" + resourceId;
		boolean authResult = AuthManager.getInstance().isPermitted(
				currentUser.getUserName(), authPolicyID + ":" + action);
		if (!authResult) { //没权限		 
			throw new ESBException(ExceptionCode.BASE_AUTHORIZATION, "当前用户没有"
					+ authPolicyID + "的" + action + "权限");
		}
	}

	public static void auth(CategoryType resourceType, String resourceId,
			String action) throws ESBException {
		ESBUserToken currentUser = (ESBUserToken) UserContext
				.getCurrentUserToken();
		// Without a user, only start and stop on message flows and on socket proxy servers or
		// clients return silently; every other combination is rejected.
		if (currentUser == null) {
			// 用户未登录时，只允许启动和停止message flow
			if (CategoryType.MESSAGEFLOW == resourceType) {
				if ("start".equals(action) || "stop".equals(action)) {
					return;
				}
			}
			// 用户未登录时，同样允许启动和停止socketproxy
			if (CategoryType.SOCKETPROXY_SERVER == resourceType || CategoryType.SOCKETPROXY_CLIENT == resourceType) {
				if ("start".equals(action) || "stop".equals(action)) {
					return;
				}
			}
			throw new ESBException(ExceptionCode.BASE_AUTHORIZATION, "无法获取当前用户");
		}
		ResourceInfo resourceInfo = Category.getResourceInfo(resourceType,
				resourceId);
		String authPolicyID = null;
		// A resource registered in the category is identified by the id its ResourceInfo yields;
		// an unknown one falls back to the type's path plus "/" and the raw id.
		if(resourceInfo == null) {
			String commonAuthPolicyPath = AuthIdTransformer
			.transformCategoryType(resourceType);
			authPolicyID = commonAuthPolicyPath + "/" + resourceId;
		} else {
			authPolicyID = AuthIdTransformer.transformResourceInfo(resourceInfo);
		}	
		boolean authResult = AuthManager.getInstance().isPermitted(
				currentUser.getUserName(), authPolicyID + ":" + action);
		if (!authResult) { //没权限		 		
			throw new ESBException(ExceptionCode.BASE_AUTHORIZATION, "当前用户没有"
					+ authPolicyID + "的" + action + "权限");
		}
	}

}
