/*
 * Declares the management operations for socket proxy configurations: create under a parent
 * category, update, delete one or all under a parent category, fetch, start, stop, force-stop and
 * an existence check. Apart from create and update, which work from the model, each operation
 * names its target by an id or name together with a CategoryType. All operations except exists
 * declare ESBException. The @ImplClass annotation records an implementation class name and
 * ESBAopListener as its AOP listener class.
 */
package com.fensalor.esb.base.resource.socketproxy;

import com.fensalor.esb.base.category.CategoryInfo;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.socketproxy.model.SocketProxyModel;
import com.fensalor.esb.base.usermanager.ESBAopListener;

/**
 * socket代理管理器
 *
 */
@ImplClass(className = "com.fensalor.esb.config.socketproxy.SocketProxyConfigManager", 
aopListenerClass = ESBAopListener.class)
public interface ISocketProxyConfigManager {
	public void create(SocketProxyModel model,CategoryInfo fatherCategory) throws ESBException;
	
	public void update(SocketProxyModel model) throws ESBException;
	
	public void delete(CategoryType categoryType,String id) throws ESBException;
	
	public void deleteCategory(String fatherCategoryInfoID, CategoryType categoryType)
			throws ESBException;
	
	public SocketProxyModel get(String  id,CategoryType categoryType) throws ESBException;
	
	public void start(String  id,CategoryType categoryType) throws ESBException;
	
	public void stop(String  id,CategoryType categoryType) throws ESBException;
	
	public boolean exists(String name,CategoryType categoryType);
	
	/**
	 * Keyed by name, like exists, whereas stop takes an id.
	 */
	public void stopForce(String  name,CategoryType categoryType) throws ESBException;
}
