/*
 * Manages database change-capture triggers whose settings are stored as a trigger.xml file in a
 * resource directory of the TRIGGER category tree, and moves each trigger between the statuses
 * COMMITTED, DEPLOYED and STARTED. Create and update write the XML with status COMMITTED. Deploy
 * builds delta tables and database triggers over a JDBC connection and marks the trigger STARTED,
 * while start, stop, undeploy and reset run the matching trigger-manager and delta-table-manager
 * steps and rewrite the file. Loaded TriggerInfo objects are shared through a map of weak
 * references keyed by trigger id; every reader checks this map before parsing the file again, and
 * writers remove or refresh entries. Create, update, delete, deploy, start, stop and undeploy are
 * synchronized on the instance, so the map and the files are changed by one caller at a time.
 */
package com.fensalor.esb.config.trigger;

import com.fensalor.esb.base.category.AuthIdTransformer;
import com.fensalor.esb.base.category.Category;
import com.fensalor.esb.base.category.CategoryInfo;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.category.ResourceInfo;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.log.ESBLogger;
import com.fensalor.esb.base.log.OperationType;
import com.fensalor.esb.base.log.ResourceType;
import com.fensalor.esb.base.resource.datasource.IDataBaseInfoConfigManager;
import com.fensalor.esb.base.resource.datasource.IDataSourceConfigManager;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;
import com.fensalor.esb.base.resource.sync.ESBOPEnum;
import com.fensalor.esb.base.resource.trigger.ITriggerConfigManager;
import com.fensalor.esb.base.resource.trigger.model.TriggerInfo;
import com.fensalor.esb.base.resource.trigger.model.TriggerInfo.TriggerStatus;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.jdbc.datasource.DataSourceUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.base.util.xml.JAXBUtil;
import com.fensalor.esb.config.category.mbean.CategoryConfigService;
import com.fensalor.esb.config.datasource.DataSourceConfigManager;
import com.fensalor.esb.config.helper.ESBEventHelper;
import com.fensalor.esb.config.resource.ResourceAuthHelper;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

public class TriggerConfigManager implements ITriggerConfigManager {
    private static final Logger logger = Logger.getLogger(TriggerConfigManager.class.getName());
	
	/**
	 * Cache of parsed triggers keyed by trigger id. The weak references let the garbage collector
	 * drop an entry once no caller holds the TriggerInfo, so every lookup must treat a cleared
	 * reference like a missing key and fall back to reading trigger.xml. Lifecycle methods change
	 * the cached object in place, so the cached instance and the file agree only after each method
	 * writes the file back.
	 */
	private Map<String, WeakReference<TriggerInfo>> triggerInfoMap = new HashMap<String, WeakReference<TriggerInfo>>();
	
	/**
	 * Runs every check before touching disk: null arguments, duplicate id (checked in the cache or
	 * across the TRIGGER tree), permission, the required id and data source name, and data source
	 * resolution, which also attaches the DataSourceInfo to info. setDeploySchema then fills in
	 * the action sequence table schema. An existing resource entry with this id is reused,
	 * otherwise one is created. The XML is written with status COMMITTED whatever status the
	 * caller set.
	 */
	public synchronized boolean create(CategoryInfo categoryInfo,
			TriggerInfo info) throws ESBException {
		if(categoryInfo == null) {
			throw new ESBException(ExceptionCode.CONF_TRIGGER, "创建触发器失败：目录模型CategoryInfo是空的。");
		}
		if(info == null) {
			throw new ESBException(ExceptionCode.CONF_TRIGGER, "创建触发器失败：触发器模型TriggerInfo是空的。");
		}
		if(exists(info.getId())) {
			throw new ESBException(ExceptionCode.CONF_TRIGGER, "创建触发器失败： "+info.getId()+"("+info.getName()+")"+"已存在。");
		}
		ResourceAuthHelper.auth(categoryInfo, CategoryType.TRIGGER, info.getId(), "add");
		checkTriggerInfo(info);
		getDataSourceInfo(info);
		setDeploySchema(info);
		ResourceInfo resourceInfo = getResourceInfo(categoryInfo, info.getId());
		if(resourceInfo == null) {
			Category category = getCategory(categoryInfo);
			resourceInfo = category.createResourceInfo(info.getId(), info.getName(), null);
		}
		try {
			File file = new File(resourceInfo.getResourceDirectory(), "trigger.xml");
			// createNewFile returns false when trigger.xml is already present; the resource entry
			// is then removed and creation fails rather than overwriting that file.
			if(!file.createNewFile()) {
				resourceInfo.delete();
				throw new ESBException(ExceptionCode.CONF_TRIGGER, "创建文件失败:"+file.toString());
			}
			info.setCurrentStatus(TriggerStatus.COMMITTED);
			JAXBUtil.marshToXmlBinding(TriggerInfo.class, info, file);
			// Reads the trigger back from the written file and caches it, so later lookups see the
			// persisted copy; the return value is not used.
			this.getTriggerInfo(info.getId());
		} catch (IOException e) {
			String message = "创建触发器失败：创建触发器文件失败。";
			if(logger.isLoggable(Level2.DEBUG)) {
				logger.debug(message);
			}
			throw new ESBException(ExceptionCode.CONF_TRIGGER, message, e);
		} catch (JAXBException e) {
			String message = "创建触发器失败：持久化触发器文件失败。";
			if(logger.isLoggable(Level2.DEBUG)) {
				logger.debug(message);
			}
			throw new ESBException(ExceptionCode.CONF_TRIGGER, message, e);
		} 
		logger.info("创建触发器成功：" + info.getName()+"("+info.getId()+")");
		ESBLogger.log(OperationType.COMMIT, info.getId(), info.getName(), ResourceType.TRIGGER, "创建触发器，id："+info.getId() + "，name："+info.getName());
		// The event is sent only after the file is written and logged; any exception above means
		// no event.
		ESBEventHelper.putEvent(AuthIdTransformer.transformResourceInfo(resourceInfo), info.getName(), CategoryType.TRIGGER, true, ESBOPEnum.ADD);
		return true;
	}
	
	/**
	 * Replaces the stored settings of an existing trigger. The trigger must resolve in the given
	 * category, and its stored status must be COMMITTED, so a deployed or started trigger has to
	 * be undeployed first. Permission is checked with the "add" action, and setDeploySchema
	 * resolves the data source itself before choosing the schema.
	 */
	public synchronized boolean update(CategoryInfo categoryInfo, TriggerInfo info)
			throws ESBException {
		if (categoryInfo == null)
			throw new ESBException(ExceptionCode.CONF_TRIGGER, "创建触发器失败：目录模型CategoryInfo是空的。");

		if (info == null)
			throw new ESBException(ExceptionCode.CONF_TRIGGER, "创建触发器失败：触发器模型TriggerInfo是空的。");

		if (!exists(info.getId())) {
			throw new ESBException(ExceptionCode.CONF_TRIGGER, "更新触发器失败： "
					+ info.getId() + "(" + info.getName() + ")" + "不存在。");
		}

		ResourceAuthHelper.auth(categoryInfo, CategoryType.TRIGGER, info.getId(), "add");
		checkTriggerInfo(info);
		ResourceInfo resourceInfo = getResourceInfo(categoryInfo, info.getId());
		if (resourceInfo == null) {
			String message = "触发器不存在，无法更新： " + info.getId() + "(" + info.getName() + ")";
			if(logger.isLoggable(Level2.DEBUG)) {
				logger.debug(message);
			}
			throw new ESBException(ExceptionCode.CONF_TRIGGER, message);
		} else {
			// The status test uses the stored trigger (from the cache or the file), not the
			// caller's info, so the status field in the argument has no effect on it.
			TriggerInfo triggerInfo = getTriggerInfo(info.getId());
			if (!TriggerInfo.TriggerStatus.COMMITTED.equals(
					triggerInfo.getCurrentStatus())) {
				throw new ESBException(ExceptionCode.CONF_TRIGGER, "更新触发器失败： "
						+ info.getId() + "(" + info.getName() + ")" + "已经部署或者启动。");
			}
			try {
				// getFile yields the trigger.xml path without requiring that the file exists, and
				// the marshal replaces the whole file.
				File file = getFile(resourceInfo.getResourceDirectory(), info.getId());
				info.setCurrentStatus(TriggerStatus.COMMITTED);
				setDeploySchema(info);
				JAXBUtil.marshToXmlBinding(TriggerInfo.class, info, file);
				// The cache entry is removed before the reload, so the map then holds the object
				// parsed from the new file instead of the old cached instance.
				triggerInfoMap.remove(info.getId());
				triggerInfo = this.getTriggerInfo(info.getId());
				// Keeps the name of the category's resource entry in step with the trigger name.
				getCategory(categoryInfo).updateResourceInfo(info.getId(),
						info.getName(), null);
			} catch (JAXBException e) {
				String message = "创建触发器失败：持久化触发器文件失败。";
				if (logger.isLoggable(Level2.DEBUG)) {
					logger.debug(message);
				}
				throw new ESBException(ExceptionCode.CONF_TRIGGER, message, e);
			}
		}
		logger.info("更新触发器成功：" + info.getName() + "(" + info.getId() + ")");
		ESBLogger.log(OperationType.COMMIT, info.getId(), info.getName(),
				ResourceType.TRIGGER, "更新触发器，id：" + info.getId() + "，name："
						+ info.getName());
		ESBEventHelper.putEvent(AuthIdTransformer.transformResourceInfo(resourceInfo), info.getName(),
				CategoryType.TRIGGER, true, ESBOPEnum.UPDATE);
		return true;
	}

	/**
	 * Returns null when the category path does not resolve, so create falls back to creating the
	 * resource and update reports the trigger as missing.
	 */
	public ResourceInfo getResourceInfo(CategoryInfo categoryInfo, String id) {
		Category category = getCategory(categoryInfo);
		if(category == null) {
			return null;
		}
		return category.getResourceInfo(id);
	}
	
	/**
	 * Looks the path up inside the TRIGGER category tree; callers treat a null result as an
	 * unknown path.
	 */
	public Category getCategory(CategoryInfo categoryInfo) { 
		return CategoryConfigService.INSTANCE.getCategory(CategoryType.TRIGGER).getCategory(categoryInfo.getPath());
	}
	
	/**
	 * Only the id and the data source name are required here; item contents are not validated.
	 * Either value is rejected when StringUtil.isNullOrEmpty flags it.
	 */
	private void checkTriggerInfo(TriggerInfo triggerInfo) throws ESBException{
		if(StringUtil.isNullOrEmpty(triggerInfo.getId())) {
			throw new ESBException(ExceptionCode.CONF_TRIGGER, "TriggerInfo's ID should NOT be null");
		}
		if(StringUtil.isNullOrEmpty(triggerInfo.getDataSourceName())) {
			throw new ESBException(ExceptionCode.CONF_TRIGGER, "TriggerInfo's DataSourceName should NOT be null");
		}
	}
	
	/**
	 * Deletes a trigger found by id anywhere in the TRIGGER tree. The steps run in this order: id
	 * check, load, status must be COMMITTED, permission check, removal of the resource entry, then
	 * removal from the cache so that exists and getTriggerInfo stop returning the deleted object.
	 * Example: a STARTED trigger fails with its status in the message and must be stopped and then
	 * undeployed first.
	 */
	public synchronized boolean delete(String triggerId) throws ESBException {
		if(StringUtil.isNullOrEmpty(triggerId)) {
			String message = "删除触发器失败：触发器id是空的。";
			if(logger.isLoggable(Level2.DEBUG)) {
				logger.debug(message);
			}
			throw new ESBException(ExceptionCode.CONF_TRIGGER, message);
		}
		TriggerInfo info = getTriggerInfo(triggerId);
		if(info == null) {
			String message = "触发器不存在：id="+triggerId;
			if(logger.isLoggable(Level2.DEBUG)) {
				logger.debug(message);
			}
			throw new ESBException(ExceptionCode.CONF_TRIGGER, message);
		}
		
		TriggerStatus status = info.getCurrentStatus();
		if(!TriggerStatus.COMMITTED.equals(status)) {
			String message = "触发器"+info.getName()+"("+info.getId()+")"+"的当前状态： " + status.name() + ". 不允许删除.";
			if(logger.isLoggable(Level2.DEBUG)) {
				logger.debug(message);
			}
			throw new ESBException(ExceptionCode.CONF_TRIGGER, message);
		} 
		ResourceAuthHelper.auth(CategoryType.TRIGGER, triggerId, "delete");
		// This lookup searches the whole TRIGGER tree by id, not a single category.
		ResourceInfo resourceInfo = Category.getResourceInfo(CategoryType.TRIGGER, triggerId);
		resourceInfo.delete();
		triggerInfoMap.remove(triggerId);
		logger.info("删除触发器成功："+info.getName() + "("+info.getId()+")");
		ESBLogger.log(OperationType.DELETE, triggerId, info.getName(), ResourceType.TRIGGER, "删除触发器，id："+triggerId + "，name："+info.getName());
		ESBEventHelper.putEvent(AuthIdTransformer.transformResourceInfo(resourceInfo), info.getName(), CategoryType.TRIGGER, true, ESBOPEnum.DELETE);
		return true;
	}
	
	/**
	 * Performs the same deletion as delete(String), but the trigger must sit directly in the given
	 * category and its trigger.xml must be present. Each failed precondition throws with a message
	 * naming the path. The operation log uses the resource entry's name, and the event uses the
	 * trigger's name.
	 */
	public synchronized boolean delete(CategoryInfo categoryInfo, String triggerId) throws ESBException{
		if(categoryInfo == null) {
			String message = "删除触发器失败：目录模型CategoryInfo是空的。";
			if(logger.isLoggable(Level2.DEBUG)) {
				logger.debug(message);
			}
			throw new ESBException(ExceptionCode.CONF_TRIGGER, message);
		}
		if(StringUtil.isNullOrEmpty(triggerId)) {
			String message = "删除触发器失败：触发器id是空的。";
			if(logger.isLoggable(Level2.DEBUG)) {
				logger.debug(message);
			}
			throw new ESBException(ExceptionCode.CONF_TRIGGER, message);
			
		}
		Category category = getCategory(categoryInfo);
		if(category == null) {
			String message = "删除触发器失败：指定的触发器目录("+categoryInfo.getPath()+")不存在。";
			if(logger.isLoggable(Level2.DEBUG)) {
				logger.debug(message);
			}
			throw new ESBException(ExceptionCode.CONF_TRIGGER, message);
		}
		if(!category.hasResourceInfo(triggerId)) {
			String message = "删除触发器失败：在指定目录路径("+category.getPath()+")下找不到指定的触发器资源("+triggerId+")。";
			if(logger.isLoggable(Level2.DEBUG)) {
				logger.debug(message);
			}
			throw new ESBException(ExceptionCode.CONF_TRIGGER, message);
		}
		ResourceInfo resourceInfo = category.getResourceInfo(triggerId);
		// The file is checked before loading, so a resource entry without its trigger.xml in this
		// category is reported here with the category path.
		File file = new File(resourceInfo.getResourceDirectory(), "trigger.xml");
		if(!file.exists()) {
			String message = "删除触发器失败：在指定目录路径("+category.getPath()+")下的触发器资源("+triggerId+")中找不到触发器文件("+"trigger.xml"+")。";
			if(logger.isLoggable(Level2.DEBUG)) {
				logger.debug(message);
			}
			throw new ESBException(ExceptionCode.CONF_TRIGGER, message);
		}
		TriggerInfo info = getTriggerInfo(triggerId);
		if(info == null) {
			String message = "触发器不存在：id="+triggerId;
			if(logger.isLoggable(Level2.DEBUG)) {
				logger.debug(message);
			}
			throw new ESBException(ExceptionCode.CONF_TRIGGER, message);
		}
		TriggerStatus status = info.getCurrentStatus();
		if(!TriggerStatus.COMMITTED.equals(status)) {
			String message = "触发器"+info.getName()+"("+info.getId()+")"+"的当前状态： " + status.name() + ". 不允许删除.";
			if(logger.isLoggable(Level2.DEBUG)) {
				logger.debug(message);
			}
			throw new ESBException(ExceptionCode.CONF_TRIGGER, message);
		} 
		ResourceAuthHelper.auth(CategoryType.TRIGGER, triggerId, "delete");
		resourceInfo.delete();
		triggerInfoMap.remove(triggerId);
		ESBLogger.log(OperationType.DELETE, triggerId, resourceInfo.getName(), ResourceType.TRIGGER, "删除触发器，id："+triggerId + "，name："+resourceInfo.getName());
		ESBEventHelper.putEvent(AuthIdTransformer.transformResourceInfo(resourceInfo), info.getName(), CategoryType.TRIGGER, true, ESBOPEnum.DELETE);
		return true;
	}
	
	/**
	 * Deletes a category and everything under it, but only when every trigger in it and in all its
	 * sub-categories is COMMITTED. The statuses of all offending triggers are gathered into one
	 * message before failing, so nothing is deleted when any trigger is deployed or started.
	 * Example: with one STARTED and one DEPLOYED trigger, the message names both and ends with the
	 * allowed-status note.
	 */
	public synchronized boolean deleteCategory(CategoryInfo categoryInfo)
			throws ESBException {
		if(categoryInfo == null) {
			throw new ESBException(ExceptionCode.CONF_TRIGGER, "创建触发器失败：目录模型CategoryInfo是空的。");
		}
		Category category = getCategory(categoryInfo);
		if(category == null) {
			throw new ESBException(ExceptionCode.CONF_TRIGGER, "删除触发器失败：指定的目录不存在。");
		}
		// Triggers are loaded through the cache, so the statuses checked are those of the shared
		// instances.
		List<TriggerInfo> triggers = getDirTriggerInfo(category, true);
		StringBuffer buff = new StringBuffer();
		for(TriggerInfo trigger: triggers) { 
			TriggerStatus status = trigger.getCurrentStatus();
			if(!TriggerStatus.COMMITTED.equals(status)) {
				String msg = "Trigger " + trigger.getName() + " current status is " + status.name() + ". No allow to uncommit it.";
				if(logger.isLoggable(Level2.DEBUG)) {
					logger.debug(msg);
				}
				buff.append(msg);
			}
		}
		if(buff.length() > 0) {
			buff.append("（触发器状态有：{" + TriggerStatus.INITILIZED.name() + ", " + TriggerStatus.COMMITTED.name() + ", "
				+ TriggerStatus.DEPLOYED.name() + ", " + TriggerStatus.STARTED.name() + "}，只有COMMITTED状态的触发器允许被删除。）");
			throw new ESBException(ExceptionCode.CONF_TRIGGER, buff.toString());
		}
		deleteSubCategory(category);
		return true;
	}

	/**
	 * Removes depth first: children are cleared before their parent, then each resource entry is
	 * dropped from the cache and from the category, and the category itself goes last. A null
	 * category returns without doing anything.
	 */
	private void deleteSubCategory(Category category) throws ESBException{
		if(category == null) {
			return;
		}
		Iterator<Category> child = category.getChildren().values().iterator();
		while(child.hasNext()) {
			deleteSubCategory(child.next());
		}
		// The keys are copied to an array first, so deleteResourceInfo can change the resource map
		// while the loop runs.
		for(String key : category.getResourceInfos().keySet().toArray(new String[] {})) {
			triggerInfoMap.remove(key);
			category.deleteResourceInfo(key);
		}
		category.delete();
	}
	
	/**
	 * A live cache entry answers true without touching the category tree; otherwise the id is
	 * searched across the whole TRIGGER tree, which is why create rejects an id already used in
	 * any other category.
	 */
	public synchronized boolean exists(String triggerId) throws ESBException {
		WeakReference<TriggerInfo> ref = triggerInfoMap.get(triggerId);
		TriggerInfo info = null;
		if(ref != null) {
			info = ref.get();
		}
		if(info != null) {
			return true;
		}
		return Category.exist(CategoryType.TRIGGER, triggerId);
	}

	/**
	 * Builds the database side of a COMMITTED trigger and returns the resulting status name.
	 * DEPLOYED or STARTED return their own name with no side effects, and any other status throws.
	 * On success the trigger goes straight to STARTED, so it is active without a call to start.
	 */
	public synchronized String deploy(String triggerId) throws ESBException {
		TriggerInfo info = getTriggerInfo(triggerId);
		if(info == null) {
			String message = "触发器不存在：id="+triggerId;
			if(logger.isLoggable(Level2.DEBUG)) {
				logger.debug(message);
			}
			throw new ESBException(ExceptionCode.CONF_TRIGGER, message);
		}
		TriggerStatus status = info.getCurrentStatus();
		if(TriggerStatus.DEPLOYED.equals(status) 
				|| TriggerStatus.STARTED.equals(status)) {
			return status.name();
		}
		
		if(TriggerStatus.COMMITTED.equals(status)) {
			ResourceAuthHelper.auth(CategoryType.TRIGGER, triggerId, "deploy");
			Connection conn = null;
			try {
				// getDataSourceInfo reuses the DataSourceInfo already attached to the trigger, or
				// fetches it by name and attaches it.
				DataSourceInfo dsInfo = getDataSourceInfo(info);
				conn = DataSourceUtil.getConnection(dsInfo);
				DBType dbType = dsInfo.getDbType();
				// Sybase versions before ASE 15 are handled as SYBASE12
				if(DBType.SYBASE.equals(dbType)) {
					DatabaseMetaData dmd = conn.getMetaData();
					String dataBaseVersion = dmd.getDatabaseProductVersion();
					if(!dataBaseVersion.toLowerCase().contains("ase15")) {
						dbType = DBType.SYBASE12;
					}
				}
				// The generator is chosen from the adjusted type, so an older Sybase server gets
				// SYBASE12 SQL; initGenerator runs before either manager uses the generator.
				ISQLGenerator gen = SQLGeneratorFactory.getGenerator(dbType);
				gen.initGenerator(dbType.getType());
				
				// Delta tables are created before the triggers, and both managers share the same
				// connection and generator. The status is set only after both steps return, so a
				// database failure leaves the trigger COMMITTED in memory and in the file.
				DeltaTableManager manager = DeltaTableManagerFactory.createDeltaTableManager(dbType, gen);
				manager.createDeltaTablesIfNecessary(conn, info);
				TriggerManager triggerMgr = TriggerManagerFactory.createTriggerManager(info, conn, dbType, gen);
				triggerMgr.createTriggersIfNecessary();
				//更新TriggerInfo的状态
				info.setCurrentStatus(TriggerStatus.STARTED);
				JAXBUtil.marshToXmlBinding(TriggerInfo.class, info, getFile(triggerId));
				// Refreshes the cache entry with the instance that was just written.
				triggerInfoMap.put(info.getId(), new WeakReference<TriggerInfo>(info)); 
				logger.info("部署触发器成功："+info.getName() + "("+info.getId()+")");
				ESBLogger.log(OperationType.DEPLOY, triggerId, info.getName(), ResourceType.TRIGGER, "部署触发器，id："+triggerId + "，name："+info.getName());
				return TriggerStatus.STARTED.name();
			} catch (Exception e) {
				logger.error("", e);
				throw new ESBException(ExceptionCode.CONF_TRIGGER, e);
			} finally {
				JDBCUtil.close(conn);
			}
		}
		String message = "触发器"+info.getName()+"("+info.getId()+")"+"的当前状态： " + status.name() + ". 不允许部署.";
		if(logger.isLoggable(Level2.DEBUG)) {
			logger.debug(message);
		}
		throw new ESBException(ExceptionCode.CONF_TRIGGER, message);
	}

	/**
	 * Returns null when no trigger has this id or when its file cannot be parsed.
	 */
	@Override
	public TriggerInfo getTriggerInfo(String triggerId) throws ESBException {
		return getTriggerInfo(triggerId, null);
	}
	
	/**
	 * Returns the cached instance while its weak reference is still live. Otherwise it parses
	 * trigger.xml, either the file passed in or the one found from the id's resource directory,
	 * and caches the result under the id read from the file. A parse error is logged and yields
	 * null, so callers report the trigger as missing instead of failing with JAXBException.
	 */
	private synchronized TriggerInfo getTriggerInfo(String triggerId, File f) {
		WeakReference<TriggerInfo> ref = triggerInfoMap.get(triggerId);
		TriggerInfo info = null;
		if(ref != null) {
			info = ref.get();
		}
		if(info != null) {
			return info;
		}
		// getDirTriggerInfo passes the file it already found, so no search by id is needed.
		File file = f;
		if(file == null) {
			file = getFile(triggerId);
		} 
		if(file != null && file.exists()) {
			try {
				info = JAXBUtil.unmarshToObjBinding(TriggerInfo.class, file);
				info.setItems(info.getItems());
			} catch (JAXBException e) {
				logger.error(ExceptionCode.CONF_TRIGGER+": " + file.getAbsolutePath() + " maybe has problem, can not parse the file content!", e);
				return null;
			}
			triggerInfoMap.put(info.getId(), new WeakReference<TriggerInfo>(info));
			return info;
		}
		return null;
	}
	
	/**
	 * Returns the DataSourceInfo already on the trigger if one is set. Otherwise it looks the info
	 * up by data source name through the local IDataSourceConfigManager and throws when none
	 * exists. The result is always stored back on the trigger, so later calls skip the lookup.
	 * Example: a trigger naming data source "orders" with nothing attached is resolved once here,
	 * and deploy then reuses that info.
	 */
	private DataSourceInfo getDataSourceInfo(TriggerInfo triggerInfo) throws ESBException {
		DataSourceInfo dsInfo = triggerInfo.getDataSourceInfo();
		if(dsInfo == null) {
			dsInfo = CommInvoker.getLocalService(IDataSourceConfigManager.class).getDataSource(triggerInfo.getDataSourceName());
			if(dsInfo == null) {
				String message = "数据源不存在："+triggerInfo.getDataSourceName();
				logger.error(message);
				throw new ESBException(ExceptionCode.CONF_TRIGGER, message);
			}
		}
		triggerInfo.setDataSourceInfo(dsInfo);
		return dsInfo;
	}
	
	/**
	 * Finds the trigger's resource directory by id and returns the trigger.xml path in it, or null
	 * when the id has no resource entry.
	 */
	private File getFile(String triggerId) {
		ResourceInfo info = Category.getResourceInfo(CategoryType.TRIGGER, triggerId);
		if(info ==  null) {
			return null;
		}
		return getFile(info.getResourceDirectory(), triggerId);
	}
	
	/**
	 * Returns null for a blank id or a missing directory. The returned file may not exist yet, and
	 * update relies on that when it writes.
	 */
	private File getFile(File dir, String triggerId) {
		if(StringUtil.isNullOrEmpty(triggerId)) {
			return null;
		}
		if(dir == null || !dir.exists()) {
			return null;
		}
		return new File(dir, "trigger.xml");
	}
	
	/**
	 * Lists only the triggers directly in the category, not those in its sub-categories.
	 */
	public List<TriggerInfo> getTriggerInfos(CategoryInfo categoryInfo)
			throws ESBException {
		if(categoryInfo == null) {
			throw new ESBException(ExceptionCode.CONF_TRIGGER, "创建触发器失败：目录模型CategoryInfo是空的。");
		}
		Category category = getCategory(categoryInfo);
		return getDirTriggerInfo(category, false);
	}
	
	/**
	 * Collects triggers from each resource entry of the category whose directory holds a plain
	 * file named trigger.xml; entries whose file fails to parse are skipped. When recursive is
	 * set, the triggers of the child categories are appended depth first after the category's own
	 * triggers.
	 */
	private synchronized List<TriggerInfo> getDirTriggerInfo(Category category, boolean recursive) throws ESBException {
		List<TriggerInfo> result = new ArrayList<TriggerInfo>();
		Iterator<ResourceInfo> resourceInfos = category.getResourceInfos().values().iterator();

		while(resourceInfos.hasNext()) {
			ResourceInfo info = resourceInfos.next();
			File[] files = info.getResourceDirectory().listFiles();
			for(File f :files) {
				if(!f.isDirectory()) {
					String temp = f.getName();
					if(temp.equals("trigger.xml")) {
						TriggerInfo triggerInfo = getTriggerInfo(info.getId(), f);
						if(triggerInfo != null) {
							result.add(triggerInfo);
						}
					}
				}
			}
		}
		if(recursive) {
			Iterator<Category> categorys = category.getChildren().values().iterator();
			while(categorys.hasNext()) {
				Category temp = categorys.next();
				result.addAll(getDirTriggerInfo(temp, recursive));
			}
		}
		return result;
	}
	
	/**
	 * Picks the schema that holds the action sequence table. The data source's schemas are scanned
	 * for one equal, ignoring case, to the data source user name; the schema's own spelling is
	 * kept, and if several match, the last one wins. Example: user "esb" with schemas ["PUBLIC",
	 * "ESB"] gives "ESB". With no match, the schema of the first element of getAllTriggerItems is
	 * used, so at least one item must exist.
	 */
	private void setDeploySchema(TriggerInfo info) throws ESBException {
		String deploySchema = "";
		//判断用户部署选择schema逻辑
		DataSourceInfo datasourceInfo = getDataSourceInfo(info);
		List<String> schemas = CommInvoker.getLocalService(IDataBaseInfoConfigManager.class).getSchemas(datasourceInfo.getName());
		for(String schema : schemas) {
			if(datasourceInfo.getUserName().equalsIgnoreCase(schema)) {
				deploySchema = schema;
			}
		}
		if(StringUtil.isNullOrEmpty(deploySchema)) {
			TriggerItemInfo[] infos = info.getAllTriggerItems().toArray(new TriggerItemInfo[] {});
			deploySchema = infos[0].getSchemaName();
		}
		info.setActionSeqTableSchema(deploySchema);
	}
	
	/**
	 * Moves a DEPLOYED trigger to STARTED by starting its database triggers. An already STARTED
	 * trigger returns at once, and any other status throws. The connection comes from the data
	 * source registered under the trigger's data source name, and the database type comes from the
	 * DataSourceInfo attached to the trigger.
	 */
	public synchronized String start(String triggerId) throws ESBException {
		TriggerInfo info = getTriggerInfo(triggerId);
		if(info == null) {
			String message = "触发器不存在：id="+triggerId;
			if(logger.isLoggable(Level2.DEBUG)) {
				logger.debug(message);
			}
			throw new ESBException(ExceptionCode.CONF_TRIGGER, message);
		}
		TriggerStatus status = info.getCurrentStatus();
		if(TriggerStatus.STARTED.equals(status)) {
			return TriggerStatus.STARTED.name();
		}
		if(TriggerStatus.DEPLOYED.equals(status)) {
			ResourceAuthHelper.auth(CategoryType.TRIGGER, triggerId, "start");
			Connection conn = null;
			try {
				DataSourceInfo dsInfo = DataSourceConfigManager.getInstance().getDataSource(info.getDataSourceName());
				conn = DataSourceUtil.getConnection(dsInfo);
				DBType dbType = getDataSourceInfo(info).getDbType();
				ISQLGenerator gen = SQLGeneratorFactory.getGenerator(dbType);
				gen.initGenerator(dbType.getType());
				TriggerManager triggerMgr = TriggerManagerFactory.createTriggerManager(info, conn, dbType, gen);
				triggerMgr.startTriggersIfNecessary();
				//更新TriggerInfo的状态
				info.setCurrentStatus(TriggerStatus.STARTED);
				// info is the cached instance, so the status change is already visible in memory;
				// the write keeps it for reloads after the cache entry is cleared.
				JAXBUtil.marshToXmlBinding(TriggerInfo.class, info, getFile(info.getId()));
				logger.info("启动触发器成功："+info.getName() + "("+info.getId()+")");
				ESBLogger.log(OperationType.START, triggerId, info.getName(), ResourceType.TRIGGER, "启动触发器，id："+triggerId + "，name："+info.getName());
				return TriggerStatus.STARTED.name();
			} catch (Exception e) {
				logger.error("", e);
				throw new ESBException(ExceptionCode.CONF_TRIGGER, e);
			} finally {
				JDBCUtil.close(conn);
			} 
		}
		String message = "触发器"+info.getName()+"("+info.getId()+")"+"的当前状态： " + status.name() + ". 不允许启动.";
		if(logger.isLoggable(Level2.DEBUG)) {
			logger.debug(message);
		}
		throw new ESBException(ExceptionCode.CONF_TRIGGER, message);
	}

	/**
	 * Moves a STARTED trigger back to DEPLOYED by stopping its database triggers. DEPLOYED returns
	 * its name at once, so only STARTED reaches the database branch, while COMMITTED or INITILIZED
	 * throw.
	 */
	public synchronized String stop(String triggerId) throws ESBException {
		TriggerInfo info = getTriggerInfo(triggerId);
		if(info == null) {
			throw new ESBException(ExceptionCode.CONF_TRIGGER, "触发器不存在："+"id="+triggerId);
		}
		TriggerStatus status = info.getCurrentStatus();
		if(TriggerStatus.DEPLOYED.equals(status)) {
			return TriggerStatus.DEPLOYED.name();
		}
		if(TriggerStatus.DEPLOYED.equals(status) || TriggerStatus.STARTED.equals(status)) {
			ResourceAuthHelper.auth(CategoryType.TRIGGER, triggerId, "stop");
			Connection conn = null;
			try {
				DataSourceInfo dsInfo = DataSourceConfigManager.getInstance().getDataSource(info.getDataSourceName());
				conn = DataSourceUtil.getConnection(dsInfo);
				DBType dbType = getDataSourceInfo(info).getDbType();
				ISQLGenerator gen = SQLGeneratorFactory.getGenerator(dbType);
				gen.initGenerator(dbType.getType());
				TriggerManager triggerMgr = TriggerManagerFactory.createTriggerManager(info, conn, dbType, gen);
				triggerMgr.stopTriggersIfNecessary();
				//更新TriggerInfo的状态
				info.setCurrentStatus(TriggerStatus.DEPLOYED);
				JAXBUtil.marshToXmlBinding(TriggerInfo.class, info, getFile(info.getId()));
				logger.info("停止触发器成功："+info.getName() + "("+info.getId()+")");
				ESBLogger.log(OperationType.STOP, triggerId, info.getName(), ResourceType.TRIGGER, "停止触发器，id："+triggerId + "，name："+info.getName());
				return TriggerStatus.DEPLOYED.name();
			} catch (Exception e) {
				logger.error("", e);
				throw new ESBException(ExceptionCode.CONF_TRIGGER, e);
			} finally {
				JDBCUtil.close(conn);
			} 
		}
		String message = "触发器"+info.getName()+"("+info.getId()+")"+"的当前状态： " + status.name() + ". 不允许停止.";
		if(logger.isLoggable(Level2.DEBUG)) {
			logger.debug(message);
		}
		throw new ESBException(ExceptionCode.CONF_TRIGGER, message);
	}

	/**
	 * Drops the database triggers and then the delta tables of a DEPLOYED trigger and returns it
	 * to COMMITTED. A COMMITTED trigger returns at once, and a STARTED trigger must be stopped
	 * first, since only DEPLOYED is accepted.
	 */
	public synchronized String undeploy(String triggerId) throws ESBException {
		TriggerInfo info = getTriggerInfo(triggerId);
		if(info == null) {
			throw new ESBException(ExceptionCode.CONF_TRIGGER, "触发器不存在： id="+triggerId);
		}
		TriggerStatus status = info.getCurrentStatus();
		if(TriggerStatus.COMMITTED.equals(status)) {
			return TriggerStatus.COMMITTED.name();
		}
		if(TriggerStatus.DEPLOYED.equals(status)) {
			ResourceAuthHelper.auth(CategoryType.TRIGGER, triggerId, "undeploy");
			Connection conn = null;
			try {
				DataSourceInfo dsInfo = DataSourceConfigManager.getInstance().getDataSource(info.getDataSourceName());
				conn = DataSourceUtil.getConnection(dsInfo);
				DBType dbType = getDataSourceInfo(info).getDbType();
				ISQLGenerator gen = SQLGeneratorFactory.getGenerator(dbType);
				gen.initGenerator(dbType.getType());
				TriggerManager triggerMgr = TriggerManagerFactory.createTriggerManager(info, conn, dbType, gen);
				// Triggers are dropped before the delta tables, the reverse of the creation order
				// in deploy.
				triggerMgr.dropTriggersIfNecessary();
				DeltaTableManager manager = DeltaTableManagerFactory.createDeltaTableManager(dbType, gen);
				manager.dropDeltaTablesIfNecessary(conn, info);
				//更新TriggerInfo的状态
				info.setCurrentStatus(TriggerStatus.COMMITTED);
				JAXBUtil.marshToXmlBinding(TriggerInfo.class, info, getFile(info.getId()));
				logger.info("卸载触发器成功："+info.getName() + "("+info.getId()+")");
				ESBLogger.log(OperationType.UNDEPLOY, triggerId, info.getName(), ResourceType.TRIGGER, "卸载触发器，id："+triggerId + "，name："+info.getName());
				return TriggerStatus.COMMITTED.name();
			} catch (Exception e) {
				logger.error("", e);
				throw new ESBException(ExceptionCode.CONF_TRIGGER, e);
			} finally {
				JDBCUtil.close(conn);
			} 
		}
		String message = "触发器"+info.getName()+"("+info.getId()+")"+"的当前状态： " + status.name() + ". 不允许卸载.";
		if(logger.isLoggable(Level2.DEBUG)) {
			logger.debug(message);
		}
		throw new ESBException(ExceptionCode.CONF_TRIGGER, message);
	}
	
	/**
	 * Turns the category id into its CategoryInfo and lists that category's own triggers; if the
	 * lookup yields null, getTriggerInfos rejects it.
	 */
	public List<TriggerInfo> getTriggerInfosByCategoryId(String categoryId) throws ESBException {
		CategoryInfo categoryInfo = null;
		categoryInfo = Category.getCategoryInfo(CategoryType.TRIGGER, categoryId);
		return this.getTriggerInfos(categoryInfo);
	}

	/**
	 * Forces a trigger back to COMMITTED whatever its status, dropping the database triggers and
	 * delta tables as undeploy does; no status check is made first. A missing trigger returns
	 * INITILIZED instead of throwing. The action is logged under the UNDEPLOY operation type.
	 */
	public String reset(String triggerId) throws ESBException {
		TriggerInfo info = this.getTriggerInfo(triggerId);
		if (info == null) {
			return TriggerStatus.INITILIZED.name();
		}
		Connection conn = null;
		try {
			DataSourceInfo dsInfo = DataSourceConfigManager.getInstance().getDataSource(info.getDataSourceName());
			conn = DataSourceUtil.getConnection(dsInfo);
			DBType dbType = getDataSourceInfo(info).getDbType();
			ISQLGenerator gen = SQLGeneratorFactory.getGenerator(dbType);
			gen.initGenerator(dbType.getType());
			TriggerManager triggerMgr = TriggerManagerFactory.createTriggerManager(info, conn, dbType, gen);
			triggerMgr.dropTriggersIfNecessary();
			DeltaTableManager manager = DeltaTableManagerFactory.createDeltaTableManager(dbType, gen);
			manager.dropDeltaTablesIfNecessary(conn, info);
			// 更新TriggerInfo的状态
			info.setCurrentStatus(TriggerStatus.COMMITTED);
			JAXBUtil.marshToXmlBinding(TriggerInfo.class, info, getFile(info.getId()));
			logger.info("重置触发器成功：" + info.getName() + "(" + info.getId() + ")");
			ESBLogger.log(OperationType.UNDEPLOY, triggerId, info.getName(), ResourceType.TRIGGER, "重置触发器，id："
					+ triggerId + "，name：" + info.getName());
		} catch (SQLException sqlEx) {
			logger.error("", sqlEx);
			throw new ESBException(ExceptionCode.CONF_TRIGGER, sqlEx);
		} catch (Exception e) {
			logger.error("", e);
			throw new ESBException(ExceptionCode.CONF_TRIGGER, e);
		} finally {
			JDBCUtil.close(conn);
		}
		return TriggerStatus.COMMITTED.name();
	}
}
