/*
 * Keeps web service configurations as files under a WS category tree and mirrors them in static
 * in-memory caches. create and update write the service's XML file through persistenceInfo, record
 * a version in the category, refresh the caches through addCache, then log and publish an event;
 * create also writes a state file marked UNREGISTER. Reads go through getInfo, which falls back to
 * the XML file when the id is not cached and caches what it reads, while delete and deleteCategory
 * remove registry entries and cache entries together. The caches are static HashMaps shared by
 * every instance, with no locking in this class. executeSQL stands apart: it runs a statement
 * against a named data source to describe the shape of its result.
 */
package com.fensalor.esb.config.ws;

import com.fensalor.esb.base.category.AuthIdTransformer;
import com.fensalor.esb.base.category.Category;
import com.fensalor.esb.base.category.CategoryInfo;
import com.fensalor.esb.base.category.CategoryInfoRoot;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.category.ResourceInfo;
import com.fensalor.esb.base.communication.event.EventManager;
import com.fensalor.esb.base.connector.SRManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.log.ESBLogger;
import com.fensalor.esb.base.log.OperationType;
import com.fensalor.esb.base.log.ResourceType;
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;
import com.fensalor.esb.base.resource.sync.ESBOPEnum;
import com.fensalor.esb.base.resource.ws.IWSConfigManager;
import com.fensalor.esb.base.resource.ws.WSHelper;
import com.fensalor.esb.base.resource.ws.model.WSAdapterInfo;
import com.fensalor.esb.base.resource.ws.model.WSAgentInfo;
import com.fensalor.esb.base.resource.ws.model.WSCommInfo;
import com.fensalor.esb.base.resource.ws.model.WSDBInfo;
import com.fensalor.esb.base.resource.ws.model.WSProcessInfo;
import com.fensalor.esb.base.resource.ws.model.WSStateInfo;
import com.fensalor.esb.base.resource.ws.model.WebServiceType;
import com.fensalor.esb.base.resource.ws.model.db.ColumnInfo;
import com.fensalor.esb.base.resource.ws.model.db.ResultType;
import com.fensalor.esb.base.resource.ws.model.db.SQLResult;
import com.fensalor.esb.base.sr.event.agent.RemoveAgentEvent;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.jdbc.datasource.DataSourceUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.base.util.sdo.SDOPath;
import com.fensalor.esb.base.util.sdo.SDOTypes;
import com.fensalor.esb.base.util.sdo.SDOUtil;
import com.fensalor.esb.base.util.xml.JAXBUtil;
import com.fensalor.esb.config.category.mbean.CategoryConfigService;
import com.fensalor.esb.config.datasource.DataSourceConfigManager;
import com.fensalor.esb.config.helper.ESBEventHelper;
import com.fensalor.esb.config.resource.ResourceAuthHelper;
import com.fensalor.logging.Logger;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBException;

/**
 * All state lives in static fields, so separate instances see the same caches and the same
 * category root.
 */
public class WSConfigManager implements IWSConfigManager {
	
	private static final Logger logger = Logger.getLogger(WSConfigManager.class.getName());
	
	/**
	 * WS category root, fetched once when the class loads; every category path in this class is
	 * resolved against it.
	 */
	private static Category rootCategory = CategoryConfigService.INSTANCE.getCategory(CategoryType.WS);
	/**
	 * Maps id to parsed configuration. It is filled by create, update and lazy loads in getInfo,
	 * and cleared per id by removeCache; its entries are the same objects held in categoryWSInfos.
	 */
	private static Map<String, WSCommInfo> wsId2InfoMap = new HashMap<String, WSCommInfo>();
	/**
	 * Maps id to state. It is filled by getWSStateInfo and saveStateInfo and is not cleared by
	 * delete or removeCache.
	 */
	private static Map<String, WSStateInfo> wsId2StateInfoMap = new HashMap<String, WSStateInfo>();
	/**
	 * Suffix of the configuration file; for example, id orderWS is stored as orderWS.xml in its
	 * resource directory.
	 */
	private static String WS_CONFIG_INFO_EXT = ".xml";
	/**
	 * Suffix of the state file; for example, orderWS.status sits next to orderWS.xml.
	 */
	private static String WS_STATE_INFO_EXT = ".status";
	
	/**
	 * Maps category path to a map of id to configuration; it is a second index over the objects in
	 * wsId2InfoMap and is read by getInfosByCategory.
	 */
	private static Map<String, Map<String,WSCommInfo>> categoryWSInfos = new HashMap<String, Map<String,WSCommInfo>>();
	
	/** 
	 * 在指定目录下创建服务，服务已存在时拒绝创建
	 */
	public void create(WSCommInfo commInfo, CategoryInfo categoryInfo, 
			String desc, boolean lockVersion, Map<String, String> extAttributes)
			throws ESBException{
		//check
		checkNotNull(commInfo);
		
		// create needs a target category, unlike update, which finds the existing one by id.
		if(categoryInfo == null){
			throw new ESBException(ExceptionCode.CONF_WS, "CategoryInfo can not be  null");
		}
		
		//refuse if the service already exists
		if(exists(commInfo.getId())){
			// A known id is rejected before any category entry or file is made.
			throw new ESBException(ExceptionCode.CONF_WS, 
					"creat web service fail： " + commInfo.getId()+"(" + commInfo.getName()+ ")");
		}
		
		// The path is resolved under the WS root, and null means there is no such category.
		Category category = rootCategory.getCategory(categoryInfo.getPath());
		if(category == null){
			throw new ESBException(ExceptionCode.CONF_WS, "can not get the category,categoryInfo is:" + categoryInfo.getName() + "(" + categoryInfo.getId()+")");
		}
		
		// Permission is checked against the target category before anything is written, so a
		// refused call creates nothing.
		ResourceAuthHelper.auth(categoryInfo, CategoryType.WS, commInfo.getId(), "add");
		
		// The resource entry is made first because the file's directory comes from it.
		ResourceInfo resourceInfo = category.createResourceInfo(commInfo.getId(), commInfo.getName(), extAttributes);
		File file = new File(resourceInfo.getResourceDirectory(), commInfo.getId() + WS_CONFIG_INFO_EXT);
		
		// A file with this id already exists, so the entry just made is removed again and the
		// category is left as it was.
		if(file.exists()){
			category.deleteResourceInfo(commInfo.getId());
			throw new ESBException(ExceptionCode.CONF_WS, "服务已存在，无法创建服务");
		}
		
		// A JAXB failure here ends create with an ESBException before any version, state file or
		// cache entry is made.
		persistenceInfo(commInfo,file);
		
		// A null description is stored as an empty string.
		resourceInfo.getCategory().addNewVersion(commInfo.getId(), commInfo.getName(), desc==null?"":desc, lockVersion, extAttributes);
		
		WSStateInfo stateInfo = new WSStateInfo();
		stateInfo.setId(commInfo.getId());
		// New services start unregistered; saveStateInfo writes the .status file and caches the
		// state, and it needs the resource entry made above to locate the directory.
		stateInfo.setRegisterState(WSStateInfo.RegisterState.UNREGISTER);
		saveStateInfo(stateInfo);
		
		// Only after both files are written does the service appear in the caches used by getInfo
		// and getInfosByCategory.
		addCache(commInfo);
		ESBLogger.log(OperationType.COMMIT, commInfo.getId(), commInfo.getName(), ResourceType.WS, "创建服务， id："+commInfo.getId()+", name: "+commInfo.getName());
		ESBEventHelper.putEvent(AuthIdTransformer.transformResourceInfo(resourceInfo),commInfo.getName(),CategoryType.WS, true, ESBOPEnum.ADD);
		
	}
	
	/**
	 * 更新,是否备份
	 */
	public void update(WSCommInfo commInfo, boolean backupVersion , 
			String desc, boolean lockVersion, Map<String, String> extAttributes) 
			throws ESBException{
		checkNotNull(commInfo);
		
		// Existence is checked first in the category registry and then by the XML file; if either
		// is missing, the update fails.
		ResourceInfo resourceInfo = Category.getResourceInfo(CategoryType.WS, commInfo.getId());
		if(resourceInfo == null){
			throw new ESBException(ExceptionCode.CONF_WS, "服务不存在，无法更新服务");
		}
		
		File file = new File(resourceInfo.getResourceDirectory(), commInfo.getId() + WS_CONFIG_INFO_EXT);
		
		if(!file.exists()){
			throw new ESBException(ExceptionCode.CONF_WS, "服务不存在，无法更新服务");
		}
		
		// Uses the same "add" permission as create, checked by id because no category is passed.
		ResourceAuthHelper.auth(CategoryType.WS, commInfo.getId(), "add");
		
		// Overwrites the existing XML in place.
		persistenceInfo(commInfo,file);
		
		// Without backupVersion, no version is recorded and only the current file and resource
		// entry change.
		if(backupVersion){
			resourceInfo.getCategory().addNewVersion(commInfo.getId(), commInfo.getName(), desc==null?"":desc, 
					lockVersion, extAttributes);
		}
		// The entry's name and extra attributes are refreshed on every update.
		resourceInfo.getCategory().updateResourceInfo(commInfo.getId(), commInfo.getName(), extAttributes);
		
		
		// Replaces the cached object by id, so later getInfo calls return the new configuration.
		addCache(commInfo);
		ESBLogger.log(OperationType.COMMIT, commInfo.getId(), commInfo.getName(), ResourceType.WS, "更新服务， id："+commInfo.getId()+", name: "+commInfo.getName());
		ESBEventHelper.putEvent(AuthIdTransformer.transformResourceInfo(resourceInfo),commInfo.getName(),CategoryType.WS, true, ESBOPEnum.UPDATE);

	}

	/**
	 * 获取该目录下的所有资源
	 */
	public List<ResourceInfo> getResourceInfos(CategoryInfo categoryInfo) throws ESBException {
		if(categoryInfo == null){
			throw new ESBException(ExceptionCode.CONF_WS, "CategoryInfo can not be  null");
		}
		
		List<ResourceInfo> resourceInfos;
		
		try {
			// Any failure here, including an unknown path, is wrapped in an ESBException that
			// names the category.
			Category currentCategory = rootCategory.getCategory(categoryInfo.getPath());
			Map<String, ResourceInfo> map = currentCategory.getResourceInfos();
			resourceInfos = new ArrayList<ResourceInfo>(map.values());
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.CONF_WS,
					"获取指定目录下的Web服务列表失败，目录名:"+categoryInfo.getName(), e);
		} 
		// Copies the values and returns them read-only, so callers cannot change the category's
		// map through the list.
		return Collections.unmodifiableList(resourceInfos);
	}

	/**
	 * 获取该目录下的指定资源
	 */
	public ResourceInfo getResourceInfo(CategoryInfo categoryInfo, String wsId)
			throws ESBException {
		ResourceInfo resourceInfo = null;
		if(categoryInfo == null){
			throw new ESBException(ExceptionCode.CONF_WS, "CategoryInfo can not be  null");
		}
		Category currentCategory = rootCategory.getCategory(categoryInfo.getPath());
		// Unlike getResourceInfos, an unknown category gives null rather than an exception.
		if(currentCategory == null){
			return null;
		}
		resourceInfo = currentCategory.getResourceInfo(wsId);
		return resourceInfo;
	}

	/**
	 * 按服务Id获取服务配置，未缓存时从配置文件读取
	 */
	public WSCommInfo getInfo(String wsId) throws ESBException {
		if(wsId == null){
			throw new ESBException(ExceptionCode.CONF_WS, "Web Service id can not be  null");
		}
		
		// The cache is checked first, and only a miss reads the XML.
		WSCommInfo wsInfo = wsId2InfoMap.get(wsId);

		try{
			if(wsInfo == null){
				// On a miss, service_type in the resource's extra attributes picks the class to
				// unmarshal; an id with no resource ends in the catch below.
				ResourceInfo info = Category.getResourceInfo(CategoryType.WS, wsId);
	
				String serviceType = info.getExtAttributes().get("service_type");
	
				wsInfo = getWSInfo(wsId, info, serviceType);
				
				// The loaded object is cached under both its id and its category path.
				addCache(wsInfo);
			}
			
			return wsInfo;
		}catch(Exception e){
			// Every failure, from JAXB or otherwise, is reported as one ESBException naming the
			// id.
			throw new ESBException(ExceptionCode.CONF_WS, "获取Web服务失败，服务Id:"+wsId, e);
		}
	}
	
	public WSCommInfo getInfo(String wsId, int version) throws ESBException{
		if(wsId==null){
			throw new ESBException(ExceptionCode.CONF_WS, "Web Service id can not be  null");
		}
		
		WSCommInfo wsInfo;

		try{
			ResourceInfo resourceInfo = Category.getResourceInfo(CategoryType.WS, wsId);
			// The type comes from the current resource's attributes and is applied to the history
			// entry's file.
			String serviceType = resourceInfo.getExtAttributes().get("service_type");
			
			ResourceInfo historyResource = Category.getResourceInfo(CategoryType.WS, wsId).getHistory(version);
			// Historical versions are read from disk on every call and never cached, so they
			// cannot replace the current entry in wsId2InfoMap.
			wsInfo = getWSInfo(wsId, historyResource, serviceType);
			
			return wsInfo;
		}catch(Exception e){
			throw new ESBException(ExceptionCode.CONF_WS, "获取Web服务失败，服务Id:"+wsId + "，版本："+version, e);
		} 
	}
	

	public List<WSCommInfo> getAllInfos() throws ESBException{
		//先找出所有的,再取WSInfo
		
		List<String> allResourceInfos = new ArrayList<String>();
		// Ids are gathered first from the whole tree and then each one is loaded, so this call
		// also fills the cache for every service; a failure on any one id aborts the whole list.
		recursiveGetResourceInfo(rootCategory, allResourceInfos);
		
		List<WSCommInfo> allWSInfos = new ArrayList<WSCommInfo>();
		for(String wsId : allResourceInfos){
			allWSInfos.add(getInfo(wsId));
		}
		
		return Collections.unmodifiableList(allWSInfos);
	}

	/**
	 * 通过ID找到历史版本
	 */
	public List<ResourceInfo> getHistoryInfos(String wsId) throws ESBException {
		if(wsId == null){
			throw new ESBException(ExceptionCode.CONF_WS, "Web Service id can not be  null");
		}
		
		// An unknown id gives an empty list instead of an error, while an empty id still fails
		// inside exists.
		if (!exists(wsId)) {
			return Collections.<ResourceInfo>emptyList();
		}
		List<ResourceInfo> infos;
		try {
			infos = Category.getResourceInfo(CategoryType.WS, wsId).getAllVersion();
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.CONF_WS, "获取Web服务历史版本失败，服务Id:"+wsId, e);
		} 
		return Collections.unmodifiableList(infos);
	}
	
	public boolean exists(String wsId) throws ESBException{
		// Null and empty ids are both rejected rather than reported as absent.
		if (StringUtil.isNullOrEmpty(wsId)) {
			throw new ESBException(ExceptionCode.CONF_WS, "Web service id can not be null");
		}
		
		return Category.exist(CategoryType.WS, wsId);
	}

	public void delete(String wsId) throws ESBException{
		String wsName = null;
		
		if(wsId == null){
			throw new ESBException(ExceptionCode.CONF_WS, "Web Service id can not be  null");
		}
		
		ResourceInfo resourceInfo = Category.getResourceInfo(CategoryType.WS, wsId);
		
		// Only services known to the registry can be deleted.
		if(resourceInfo == null){
			throw new ESBException(ExceptionCode.CONF_WS, "删除服务出错,服务不存在");
		}
		
		// Permission is checked before any data is read or removed.
		ResourceAuthHelper.auth(CategoryType.WS, wsId, "delete");
		
		// getInfo loads the service into the cache if needed. Its name and
		// type are read from the cache, and removeCache below reads it too.
		WSCommInfo wsCommInfo = getInfo(wsId);
		
		// The name is kept for the log entry and event, which are written after the resource is
		// deleted.
		wsName = wsCommInfo.getName();
		
		// Removes the registry entry; clearing the cache next keeps getInfo from returning the
		// deleted configuration from memory.
		resourceInfo.delete();
		
		removeCache(wsId);
		
		// Runs after the local removal; its failures are logged inside, so delete still writes the
		// log entry and publishes the event.
		notifySRForDeleting(wsCommInfo);
		
		
		ESBLogger.log(OperationType.DELETE, wsId, wsName, ResourceType.WS, "删除服务， id："+wsId+", name: "+wsName);
		ESBEventHelper.putEvent(AuthIdTransformer.transformResourceInfo(resourceInfo),wsName,CategoryType.WS, true, ESBOPEnum.DELETE);

	}

	/**
	 * 通知SR，从其上代理下的服务已经删除
	 * @param wsCommInfo
	 */
	private void notifySRForDeleting(WSCommInfo wsCommInfo) throws ESBException {
		// Only AGENT services send a RemoveAgentEvent; other types return without sending
		// anything.
		WebServiceType webServiceType = WSHelper.parseWSType(wsCommInfo);
		
		if(WebServiceType.AGENT == webServiceType){
			try{
				RemoveAgentEvent removeAgentEvent = new RemoveAgentEvent();
				WSAgentInfo agentInfo = (WSAgentInfo) wsCommInfo;
				removeAgentEvent.setAgentId(agentInfo.getId());
				
				// The event goes to the route name reported by the SR common manager.
				String srRouteName = SRManager.getSRManager().getSRCommonManager().getSRRouteName();
				EventManager.sendEvent(srRouteName, removeAgentEvent);
			}catch(Exception e) {
				// Failures are only logged, so a failed notice never fails the delete.
				logger.error("通知SR，从其上代理下的服务已经删除", e);
			}
		}
	}

	/**
	 * 删除服务目录及其下所有服务，根目录本身保留
	 */
	public void deleteCategory(CategoryInfo categoryInfo) throws ESBException{
		// The path is resolved under the WS root, and an unknown path is an error.
		Category category = rootCategory.getCategory(categoryInfo.getPath());
		if(category==null){
			throw new ESBException(ExceptionCode.CONF_WS,"删除服务目录出错,服务目录不存在");
		}
		
		// A category with a parent, passed as a plain CategoryInfo, is deleted along with its
		// contents; the root, or any call passing a CategoryInfoRoot, is only emptied and the
		// category itself is kept.
		if (category.getParent()!=null &&
			!(categoryInfo instanceof CategoryInfoRoot))
			recursiveDeleteCategory(category,false);
		else 
			recursiveDeleteCategory(category,true);
		
		// Writes one log entry per call, not per service, and publishes no event.
		ESBLogger.log(OperationType.DELETE, null, null, ResourceType.WS, "删除服务目录， path: "+categoryInfo.getNamePath());
	}

	/**
	 * 按目录直接获取缓存中该目录下的WS
	 */
	public List<WSCommInfo> getInfosByCategory(String categoryPath) {
		// Reads only the cache, so services that were never created, updated or loaded in this
		// process are missing until getInfo or getAllInfos loads them.
		Map<String, WSCommInfo> map = categoryWSInfos.get(categoryPath);
		
		// Builds a fresh list on each call, empty for an unknown path, so changes to it do not
		// touch the cache maps.
		List<WSCommInfo> infos = new ArrayList<WSCommInfo>();
		
		if(map!=null){
			infos.addAll(map.values());
		}
		
		return infos;
	}

	/**
	 *@see com.fensalor.esb.base.resource.ws.IWSConfigManager#updateWSRegisterState(java.lang.String, com.fensalor.esb.base.resource.ws.model.WSStateInfo.RegisterState)
	 */
	public void updateWSRegisterState(String wsId, WSStateInfo.RegisterState registerState) throws ESBException {
		
		// Loads the state from the cache or the .status file, and throws when that file is absent.
		WSStateInfo stateInfo = getWSStateInfo(wsId);

		stateInfo.setRegisterState(registerState);

		// The file and cache are updated before logging; the getInfo call for the name may read
		// the XML if the service is not cached.
		saveStateInfo(stateInfo);
		// The service name for the log entry is read through getInfo, which loads it into the
		// cache if needed.
		ESBLogger.log(OperationType.COMMIT, wsId, getInfo(wsId).getName(), ResourceType.WS, 
				"更改服务注册状态，状态更改为："+registerState);
	}
	
	/**
	 * @param wsId
	 * @param currentWsdlMD5Code
	 * @throws ESBException
	 */
	public void updateWSDLMD5Code(String wsId, byte[] currentWsdlMD5Code) throws ESBException {
		// Follows the same read-modify-save sequence as the register state, but writes no log
		// entry.
		WSStateInfo stateInfo = getWSStateInfo(wsId);
		
		stateInfo.setWsdlMD5Code(currentWsdlMD5Code);
		
		saveStateInfo(stateInfo);
	}
	
	public WSStateInfo getWSStateInfo(String wsId) throws ESBException {
		WSStateInfo stateInfo = null;
		
		// A cache hit skips the file entirely, so later edits to the .status file on disk are not
		// seen.
		stateInfo = wsId2StateInfoMap.get(wsId);
		
		if(stateInfo==null){
			// On a miss, the state file is read from the same resource directory as the XML.
			ResourceInfo resourceInfo = Category.getResourceInfo(CategoryType.WS, wsId);
			File stateFile = new File(resourceInfo.getResourceDirectory(), wsId + WS_STATE_INFO_EXT);
			if(!stateFile.exists()){
				throw new ESBException(ExceptionCode.CONF_WS, "找不到服务状态文件："+stateFile.getAbsolutePath());
			}
			
			try {
				stateInfo = JAXBUtil.unmarshToObjBinding(WSStateInfo.class,
								stateFile);
			} catch (JAXBException e) {
				throw new ESBException(ExceptionCode.CONF_WS, "读取服务状态文件错误", e);
			}
		}
		
		// Caches what was read; on a hit, this puts the same object back.
		wsId2StateInfoMap.put(wsId, stateInfo);
		
		return stateInfo;
	}
	

	public Map<String, WSStateInfo> getAllWSStateInfoMap() throws ESBException{
		// Returns the cache map itself rather than a copy, and it holds only states read or saved
		// so far.
		return wsId2StateInfoMap;
	}
	
	/**
	 * 更新缓存
	 * @param commInfo
	 */
	private void addCache(WSCommInfo commInfo){
		// Both indexes receive the same object keyed by id, so a second call for the same id
		// replaces the earlier entry.
		wsId2InfoMap.put(commInfo.getId(), commInfo);
		
		Map<String,WSCommInfo> map = categoryWSInfos.get(commInfo.getCategoryPath());
		if(map == null){
			map = new HashMap<String, WSCommInfo>();
			categoryWSInfos.put(commInfo.getCategoryPath(), map);
		}
		
		map.put(commInfo.getId(), commInfo);
	}
	
	/**
	 * 移出缓存
	 * @param wsId
	 */
	private void removeCache(String wsId){
		// An id absent from wsId2InfoMap is in neither map. Its category path is needed to find
		// the second map.
		WSCommInfo commInfo = wsId2InfoMap.get(wsId);
		if(commInfo == null){
			return;
		}
		
		// The per-category map is found through the category path stored on the cached object.
		Map<String,WSCommInfo> map = categoryWSInfos.get(commInfo.getCategoryPath());
		if(map != null){
			map.remove(wsId);
		}
		
		wsId2InfoMap.remove(wsId);
	}
	
	/**
	 * @param commInfo
	 * @throws ESBException
	 */
	private void checkNotNull(WSCommInfo commInfo) throws ESBException {
		if(commInfo == null){
			throw new ESBException(ExceptionCode.CONF_WS, "Web Service Info can not be  null");
		}
	}

	/**
	 * @param category
	 * @param allResourceInfos
	 * @throws ESBException
	 */
	private void recursiveGetResourceInfo(Category category, List<String> allResourceInfos) throws ESBException {
		try{
			// Only ids are collected here; getAllInfos loads the configurations afterwards.
			Collection<String> entries = category.getResourceInfos().keySet();
			
			//加入它的资源
			allResourceInfos.addAll(entries);
			
			//遍历它的子
			Collection<Category> children = category.getChildren().values();
			// Traversal is depth-first: a category's own ids come before those of its children, in
			// the maps' iteration order.
			for(Category child : children){
				recursiveGetResourceInfo(child, allResourceInfos);
			}
		}catch(Exception e){
			// A failure anywhere in the tree surfaces as one ESBException.
			throw new ESBException(ExceptionCode.CONF_WS, "获取服务出错", e);
		}
	}
	
	/**
	 * @param category
	 * @param isRootCategory
	 * @throws ESBException
	 */
	private void recursiveDeleteCategory(Category category, boolean isRootCategory) throws ESBException{
		try{
			// The values view is taken before the children are processed and copied just before
			// the loop below.
			Collection<ResourceInfo> entries = category.getResourceInfos().values();
			
			//遍历它的子
			Collection<Category> children = category.getChildren().values();
			// Children are handled first and each is deleted outright (isRootCategory false), so a
			// child is already empty when its category.delete runs.
			for(Category child : children){
				recursiveDeleteCategory(child, false);
			}
			
			//删除它的资源
			List<ResourceInfo> list = new ArrayList<ResourceInfo>(entries);
			// Loops over a copy so the iteration does not depend on whether deleteResourceInfo
			// alters the map behind entries.
			for(ResourceInfo resourceInfo : list){
				category.deleteResourceInfo(resourceInfo.getId());
				// An uncached resource has no cache entry, so removeCache leaves it.
				removeCache(resourceInfo.getId());
			}
			
			// Only the starting category can be kept, and every descendant is removed.
			if(!isRootCategory){
				category.delete();
			}
		}catch(Exception e){
			throw new ESBException(ExceptionCode.CONF_WS, "删除服务目录出错", e);
		}
	}
	
	/**
	 * @param model
	 * @param file
	 * @throws ESBException
	 */
	private void persistenceInfo(WSCommInfo model, File file) throws ESBException {
		// The type comes from WSHelper.parseWSType on the model; anything other than PROCESS,
		// ADAPTER or DB is written as WSAgentInfo.
		WebServiceType serviceType = WSHelper.parseWSType(model);
		
		try{
			if(WebServiceType.PROCESS == serviceType){
				JAXBUtil.marshToXmlBinding(WSProcessInfo.class, (WSProcessInfo)model, file);
			}else if(WebServiceType.ADAPTER == serviceType){
				JAXBUtil.marshToXmlBinding(WSAdapterInfo.class, (WSAdapterInfo)model, file);
			}else if(WebServiceType.DB == serviceType){
				JAXBUtil.marshToXmlBinding(WSDBInfo.class, (WSDBInfo)model, file);
			}else{
				JAXBUtil.marshToXmlBinding(WSAgentInfo.class, (WSAgentInfo)model, file);
			}
		}catch(JAXBException e){
			throw new ESBException(ExceptionCode.CONF_WS, "持久化服务配置文件错误", e);
		}
	}
	
	/**
	 * @param wsId
	 * @param info
	 * @param serviceType
	 * @throws JAXBException 
	 */
	private WSCommInfo getWSInfo(String wsId, ResourceInfo info,
			String serviceType) throws JAXBException {
		// Uses the same file name rule as persistenceInfo, under the directory of the given
		// resource, which can be a history version.
		File wsFile = new File(info.getResourceDirectory(), wsId + WS_CONFIG_INFO_EXT);
		
		WSCommInfo wsInfo;
		// Matches service_type against the enum names; a null or unrecognised value falls through
		// to the agent class.
		if(WebServiceType.PROCESS.name().equals(serviceType)){
			wsInfo = (WSCommInfo)JAXBUtil.unmarshToObjBinding(WSProcessInfo.class, wsFile);
		}else if(WebServiceType.ADAPTER.name().equals(serviceType)){
			wsInfo = (WSCommInfo)JAXBUtil.unmarshToObjBinding(WSAdapterInfo.class, wsFile);
		}else if(WebServiceType.DB.name().equals(serviceType)){
			wsInfo = (WSCommInfo)JAXBUtil.unmarshToObjBinding(WSDBInfo.class, wsFile);
		}else{
			wsInfo = (WSCommInfo)JAXBUtil.unmarshToObjBinding(WSAgentInfo.class, wsFile);
		}
		
		return wsInfo;
	}

	/**
	 * 保存状态
	 * @param stateInfo
	 * @throws ESBException
	 */
	private void saveStateInfo(WSStateInfo stateInfo) throws ESBException {
		// Resolves the directory by id on each call, so the service must still be registered.
		ResourceInfo resourceInfo = Category.getResourceInfo(CategoryType.WS, stateInfo.getId());
		File stateFile = new File(resourceInfo.getResourceDirectory(), stateInfo.getId() + WS_STATE_INFO_EXT);
		
		try {
			JAXBUtil.marshToXmlBinding(WSStateInfo.class, stateInfo,
					stateFile);
		} catch (JAXBException e) {
			throw new ESBException(ExceptionCode.CONF_WS, "持久化服务状态文件错误", e);
		}
		
		// The cache is updated only after a successful write, so a failed write leaves the
		// previous cached state in place.
		wsId2StateInfoMap.put(stateInfo.getId(), stateInfo);
	}
	
	@Override
    public SQLResult executeSQL(String dsName, String sql, Map<String, String> values) throws ESBException {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
        	// The data source is looked up by name from the data source configuration.
        	DataSourceInfo dsInfo = DataSourceConfigManager.getInstance().getDataSource(dsName);
        	conn = DataSourceUtil.getConnection(dsInfo);
            // With autocommit off and the unconditional rollback in finally, nothing this
            // statement changes is kept; the method only reports the shape of the result.
            conn.setAutoCommit(false);
            // Each SDO path found in the text becomes a positional ? and its variable name is
            // queued, so parameter order follows the order of the returned paths; for example,
            // paths named a and b give two markers bound to values.get("a") and values.get("b").
            List<SDOPath> paths = SDOUtil.parseSdoPaths(sql);
            List<String> paras = new ArrayList<String>();
            for (SDOPath path : paths) {
                // Flag 16 is Pattern.LITERAL, so the original path text is matched verbatim with
                // no regex meaning, and replaceFirst replaces only its first remaining occurrence.
                sql = Pattern.compile(path.getOriginalPath(), 16).matcher(sql).replaceFirst("?");
                paras.add(path.getVariableName());
            }
            ps = conn.prepareStatement(sql);
            int index = 1;
            for (String p : paras) {
                // A name missing from values binds null.
                ps.setObject(index++, values.get(p));
            }
            SQLResult result = new SQLResult();
            //isUpdate true表示结果为结果集，false表示结果为count
            boolean isUpdate = ps.execute();
            // For a query, one ColumnInfo per column records its name and the SDO type mapped from
            // its JDBC type; no rows are read.
            if (isUpdate){
                result.setResultType(ResultType.RESULT_SET);
                rs = ps.getResultSet();
                ResultSetMetaData metaData = rs.getMetaData();
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    String name = metaData.getColumnName(i);
                    String type = SDOTypes.getSDOTypeBySQLType(metaData.getColumnType(i)).getName();
                    ColumnInfo columnInfo=new ColumnInfo();
                    columnInfo.setName(name);
                    columnInfo.setType(type);
                    result.getResultSet().add(columnInfo);
                }
            }else{
                // For other statements only the result kind is reported, and the count itself is
                // not stored.
                result.setResultType(ResultType.UPDATE_COUNT);
            }
            return result;
        } catch (Exception e) {
            // Every failure, from the data source lookup to the metadata, is wrapped with the WS
            // config code.
            throw new ESBException(ExceptionCode.CONF_WS, e);
        }finally {
            if (conn != null) {
                try {
                    // Rollback errors are ignored so that the close below still runs.
                    conn.rollback();
                } catch (SQLException e) {
                    // ignore
                }
            }
            JDBCUtil.close(rs, ps, conn);
        }
    }
}
