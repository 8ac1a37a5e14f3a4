/*
 * Keeps flashback resources as one flashback_config.xml file per resource directory inside the
 * flashback category tree, and moves each flashback through a status stored in that file. create
 * and update write the model as COMMITTED; deploy opens a database connection to create a
 * sequence, delta and job-time tables and procedures, then marks it DEPLOYED; startJob creates a
 * job and a job-time record and marks it STARTED; stopJob and undeploy undo these steps in
 * reverse. Reads go through an in-memory map that is filled lazily from the XML files and updated
 * by the writes and deletes. The state-changing methods are synchronized on the instance, so the
 * map and file changes of one call do not interleave with another.
 */
package com.fensalor.esb.config.flashback;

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
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;
import com.fensalor.esb.base.resource.flashback.IFlashbackConfigManager;
import com.fensalor.esb.base.resource.flashback.model.FlashbackInfo;
import com.fensalor.esb.base.resource.flashback.model.FlashbackInfo.FlashbackStatus;
import com.fensalor.esb.base.resource.flashback.model.FlashbackTableItem;
import com.fensalor.esb.base.resource.sync.ESBOPEnum;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.jdbc.datasource.DataSourceUtil;
import com.fensalor.esb.base.util.io.FileUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.base.util.xml.JAXBUtil;
import com.fensalor.esb.config.category.mbean.CategoryConfigService;
import com.fensalor.esb.config.datasource.DataSourceConfigManager;
import com.fensalor.esb.config.flashback.oracle.OracleSQLGenerator;
import com.fensalor.esb.config.helper.ESBEventHelper;
import com.fensalor.esb.config.resource.ResourceAuthHelper;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

/**
 * This class manages the flashback configuration resources.
 * It provides methods to add/remove/update/get configuration resources to/from the file system,
 * and to deploy, undeploy, start and stop flashbacks.
 */
public class FlashbackConfigManager implements IFlashbackConfigManager
{
	private final static Logger logger = Logger.getLogger(FlashbackConfigManager.class.getName());
	
	/**
	 * Root of the flashback category tree, resolved once at class load and shared by every
	 * instance. Category paths are resolved from it, and the recursive file search starts from it.
	 */
	private static Category flashbackCategory;
	/**
	 * Cache of parsed models keyed by flashback id. getFlashbackInfo(String, File) fills it on
	 * first read, create and update overwrite entries, and the delete paths remove them. The
	 * lifecycle methods set the status on the cached object itself and then write that object to
	 * the file.
	 */
	private Map<String, FlashbackInfo> flashbackInfoMap;
	
	/**
	 * Runs once when the class is loaded, not on each call.
	 */
	static
	{
		flashbackCategory = 
			CategoryConfigService.INSTANCE.getCategory(CategoryType.FLASHBACK);
	}
	
	/**
	 * Each instance starts with an empty cache; models are read from disk only when first asked
	 * for.
	 */
	public FlashbackConfigManager()
	{
		flashbackInfoMap = new HashMap<String, FlashbackInfo>();
	}

	/**
	 * Add a flashback to the file system.
	 * The CategoryInfo is the category that the flashback will be added to.
	 * @throws ESBException if any error occurs
	 */
	public synchronized boolean create(CategoryInfo categoryInfo, final FlashbackInfo info) 
			throws ESBException
    {
    	if(categoryInfo == null)
    	{
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, "CategoryInfo should NOT be NULL.");
    	}
    	
    	if(info == null)
    	{
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, "FlashbackInfo should NOT be NULL.");
    	}
    	
    	// exists looks the id up by category type and id, not by the target path, so the duplicate
    	// check is not limited to the category being written to.
    	if(exists(info.getId()))
    	{
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, "创建闪回失败：闪回资源已经存在(" + info.getId() + ")");
    	}
    	
    	//权限校验
		ResourceAuthHelper.auth(categoryInfo, CategoryType.FLASHBACK, info.getId(), "add");
    	
    	// Requires a non-empty id and data source name and a status of INITILIZED or COMMITTED; a
    	// null status or DEPLOYED or STARTED is rejected here, even though the status is set to
    	// COMMITTED before writing.
    	verifyFlashbackInfo(info);
    	
    	//数据源是否已经存在
    	if(CommInvoker.getLocalService(IDataSourceConfigManager.class)
    			.getDataSource(info.getDataSourceName()) == null)
    	{
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, "创建闪回失败：数据源不存在：" + info.getDataSourceName());
    	}
    	
    	// The category is resolved by path from the root, so a wrong path fails before any
    	// resource entry is created.
    	Category category = null;
    	category = flashbackCategory.getCategory(categoryInfo.getPath());
    	if(category == null)
    	{
    		String message = "创建闪回失败：指定的闪回目录(" + categoryInfo.getPath() + ")不存在。";
    		if(logger.isLoggable(Level2.DEBUG))
    		{
    			logger.debug(message);
    		}
    		
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, message);
    	}
    	
    	// The schema is worked out before writing so that it is stored in the XML. setDeploySchema
    	// reads the data source's user name, which is why the data source check above has to come
    	// first.
    	setDeploySchema(info);
    	//相当于新建一个目录
    	ResourceInfo resourceInfo = category.createResourceInfo(info.getId(), info.getName(), null);
    	// From here on, every failure path calls deleteResourceInfo, so a failed create does not
    	// leave the new resource entry registered.
    	File resourceDir = resourceInfo.getResourceDirectory();
    	
    	//创建配置文件
    	File file = new File(resourceDir, "flashback_config.xml");
    	try
    	{
    		// createNewFile returns false when the file is already there, and that case is
    		// reported as a duplicate resource.
    		if(!file.createNewFile())
    		{
    			category.deleteResourceInfo(resourceInfo.getId());
    			throw new ESBException(ExceptionCode.CONF_FLASHBACK, "创建闪回失败：闪回资源已经存在(" + info.getId() + ")");
    		}
    			
    		if(!file.canWrite())
    		{
    			category.deleteResourceInfo(resourceInfo.getId());
    			throw new ESBException(ExceptionCode.CONF_FLASHBACK, 
    				"创建闪回失败：创建的闪回资源文件没有写权限。(" + file.toString() + ")");
    		}
    		
    		// The stored status is COMMITTED whether the caller passed INITILIZED or COMMITTED.
    		// The caller's object itself goes into the cache, so changes the caller makes to it
    		// later show through getFlashbackInfo.
    		info.setCurrentStatus(FlashbackStatus.COMMITTED);
    		JAXBUtil.marshToXmlBinding(FlashbackInfo.class, info, file);
    		flashbackInfoMap.put(info.getId(), info);
    	}
    	catch (IOException ex)
    	{
    		category.deleteResourceInfo(resourceInfo.getId());
    		String message = "创建闪回失败：创建闪回文件失败。";
    		if(logger.isLoggable(Level2.DEBUG))
    		{
    			logger.debug(message);
    		}
    		
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, message, ex);
    	}
    	catch (JAXBException ex)
    	{
    		category.deleteResourceInfo(resourceInfo.getId());
    		String message = "创建闪回失败：持久化闪回文件失败。";
    		if(logger.isLoggable(Level2.DEBUG))
    		{
    			logger.debug(message);
    		}
    		
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, message, ex);
    	}
    	
    	// The log lines and the ADD sync event follow only after the file has been written and
    	// cached.
    	logger.info("创建闪回成功：" + info.getId() + "(" + info.getName() + ")");
    	ESBLogger.log(OperationType.COMMIT, info.getId(), info.getName(), 
    			ResourceType.FLASHBACK, "创建闪回，id：" + info.getId() + ", name：" + info.getName());
    	
    	//推送同步事件
        ESBEventHelper.putEvent(AuthIdTransformer.transformResourceInfo(resourceInfo), info.getName(),
				CategoryType.FLASHBACK, true, ESBOPEnum.ADD);
        
		return true;
    }
	
	/**
     * Delete a flashback from the file system.
     * @param flashbackId flashback id
     * @return if success return true,else false
     * @throws ESBException if any error occurs
     */
	public synchronized boolean delete(String flashbackId) throws ESBException
	{
		// Removes a flashback by id, wherever it sits in the tree. Only COMMITTED flashbacks can
		// be removed, so a DEPLOYED or STARTED one has to be stopped and undeployed first.
		if(StringUtil.isNullOrEmpty(flashbackId))
    	{
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, "Flashback's id should NOT be NULL.");
    	}
    	
    	//指定的资源是否存在
    	if(!exists(flashbackId))
    	{
    		String message = "删除闪回失败：找不到指定的闪回资源(" + flashbackId + ")。";
    		if(logger.isLoggable(Level2.DEBUG))
    		{
    			logger.debug(message);
    		}
    		
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, message);
    	}
    	
    	//权限校验
    	ResourceAuthHelper.auth(CategoryType.FLASHBACK, flashbackId, "delete");
    	
    	// The file is found by a recursive search from the root category; it is null when no
    	// category in the tree holds the id.
    	File file = getFlashbackFile(flashbackId);
    	ResourceInfo resourceInfo = Category.getResourceInfo(CategoryType.FLASHBACK, flashbackId);
    	if(file != null && file.exists())
    	{
    		// Reads through the cache, so the status tested is the in-memory one, which the
    		// lifecycle methods set before they write the file.
    		FlashbackInfo info = getFlashbackInfo(flashbackId, file);
    		if(info == null)
    		{
    			String message = "删除闪回失败：获取不到闪回模型。";
    			if(logger.isLoggable(Level2.DEBUG))
    			{
    				logger.debug(message);
    			}
    			
    			throw new ESBException(ExceptionCode.CONF_FLASHBACK, message);
    		}
    		
    		if(FlashbackStatus.COMMITTED.equals(info.getCurrentStatus()))
    		{
    			flashbackInfoMap.remove(flashbackId);
    			resourceInfo.delete();
    			
    			logger.info("删除闪回成功：" + flashbackId + "(" + info.getName() + ")");
    			ESBLogger.log(OperationType.DELETE, info.getId(), info.getName(), 
    					ResourceType.FLASHBACK, "删除闪回，id：" + info.getId() + ", name：" + info.getName());
    			
    			//推送同步事件
                ESBEventHelper.putEvent(AuthIdTransformer.transformResourceInfo(resourceInfo), info.getName(),
    					CategoryType.FLASHBACK, true, ESBOPEnum.DELETE);
        		
    			return true;
    		}
    		else
    		{
    			String message = "删除闪回失败：闪回" + info.getId() + "(" + info.getName() + ")" 
    				+ "当前状态为" + info.getCurrentStatus().name() + "，不允许被删除。（闪回状态有：{" 
    				+ FlashbackInfo.FlashbackStatus.INITILIZED.name() + ", " 
    				+ FlashbackInfo.FlashbackStatus.COMMITTED.name() + ", " 
    				+ FlashbackInfo.FlashbackStatus.DEPLOYED.name() + ", " 
    				+ FlashbackInfo.FlashbackStatus.STARTED.name() 
    				+ "}，只有" + FlashbackInfo.FlashbackStatus.COMMITTED.name() + "状态的闪回允许被删除。）";
    			if(logger.isLoggable(Level2.DEBUG))
    	    	{
    	    		logger.debug(message);
    	    	}
    			
    			throw new ESBException(ExceptionCode.CONF_FLASHBACK, message);
    		}
    	}
    	else
    	{
    		// With no XML file there is no stored status to check, so the resource is removed
    		// without the COMMITTED test, and no audit log or sync event is sent.
    		flashbackInfoMap.remove(flashbackId);
    		resourceInfo.delete();
    	}
    	
    	return true;
	}
    
    /**
     * Delete a flashback under the specified category from the file system.
     * @param categoryInfo category information
     * @param flashbackId flashback id
     * @return if success return true,else false
     * @throws ESBException if any error occurs
     */
	public synchronized boolean delete(CategoryInfo categoryInfo, String flashbackId) throws ESBException
	{
		// Unlike delete(String), the resource has to sit directly in the given category, and a
		// missing XML file is an error rather than a silent removal.
		if(categoryInfo == null)
    	{
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, "CategoryInfo should NOT be NULL.");
    	}
    	
    	if(StringUtil.isNullOrEmpty(flashbackId))
    	{
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, "Flashback's id should NOT be NULL.");
    	}
    	
    	Category category = null;
    	category = flashbackCategory.getCategory(categoryInfo.getPath());
    	if(category == null)
    	{
    		String message = "删除闪回失败：指定的闪回目录(" + categoryInfo.getPath() + ")不存在。";
    		if(logger.isLoggable(Level2.DEBUG))
    		{
    			logger.debug(message);
    		}
    		
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, message);
    	}
    	
    	if(!category.hasResourceInfo(flashbackId))
    	{
    		String message = "删除闪回失败：在指定目录路径(" + category.getPath() + ")下找不到指定的闪回资源(" + flashbackId + ")。";
    		if(logger.isLoggable(Level2.DEBUG))
    		{
    			logger.debug(message);
    		}
    		
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, message);
    	}
    	
    	//权限校验
    	ResourceAuthHelper.auth(CategoryType.FLASHBACK, flashbackId, "delete");
    	
    	ResourceInfo resourceInfo = category.getResourceInfo(flashbackId);
    	File file = new File(resourceInfo.getResourceDirectory(), "flashback_config.xml");
    	if(!file.exists())
    	{
    		String message = "删除闪回失败：在指定目录路径(" + category.getPath() + ")下的闪回资源(" 
    		+ flashbackId + ")中找不到闪回文件("+ "flashback_config.xml" + ")。";
    		if(logger.isLoggable(Level2.DEBUG))
    		{
    			logger.debug(message);
    		}
    		
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, message);
    	}
    	
    	// The file is passed in so that a cache miss reads it directly instead of searching the
    	// tree.
    	FlashbackInfo info = getFlashbackInfo(flashbackId, file);
		if(info == null)
		{
			String message = "删除闪回失败：获取不到闪回模型。";
			if(logger.isLoggable(Level2.DEBUG))
			{
				logger.debug(message);
			}
			
			throw new ESBException(ExceptionCode.CONF_FLASHBACK, message);
		}
		
		if(FlashbackStatus.COMMITTED.equals(info.getCurrentStatus()))
		{
			flashbackInfoMap.remove(flashbackId);
			// Removal goes through the category, while delete(String) calls delete on the resource
			// info; here the sync event is queued before the log lines.
			category.deleteResourceInfo(flashbackId);
			
			//推送同步事件
			ESBEventHelper.putEvent(AuthIdTransformer.transformResourceInfo(resourceInfo), info.getName(),
					CategoryType.FLASHBACK, true, ESBOPEnum.DELETE);
			
			logger.info("删除闪回成功：" + flashbackId + "(" + info.getName() + ")");
			ESBLogger.log(OperationType.DELETE, info.getId(), info.getName(), 
					ResourceType.FLASHBACK, "删除闪回，id：" + info.getId() + ", name：" + info.getName());
			
			return true;
		}
		else
		{
			String message = "删除闪回失败：闪回" + info.getId() + "(" + info.getName() + ")" 
				+ "当前状态为" + info.getCurrentStatus().name() + "，不允许被删除。（闪回状态有：{" 
				+ FlashbackInfo.FlashbackStatus.INITILIZED.name() + ", " 
				+ FlashbackInfo.FlashbackStatus.COMMITTED.name() + ", " 
				+ FlashbackInfo.FlashbackStatus.DEPLOYED.name() + ", " 
				+ FlashbackInfo.FlashbackStatus.STARTED.name() 
				+ "}，只有" + FlashbackInfo.FlashbackStatus.COMMITTED.name() + "状态的闪回允许被删除。）";
			if(logger.isLoggable(Level2.DEBUG))
	    	{
	    		logger.debug(message);
	    	}
			
			throw new ESBException(ExceptionCode.CONF_FLASHBACK, message);
		}
	}

	/**
     * Update a flashback in the file system.
     * The CategoryInfo is the category that contains the flashback.
     * @param categoryInfo category information
     * @param info the modified flashback
     * @return if success return true,else false
     * @throws ESBException if any error occurs
     */
	public synchronized boolean update(CategoryInfo categoryInfo, final FlashbackInfo info) 
			throws ESBException
	{
		if(categoryInfo == null)
    	{
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, "CategoryInfo should NOT be NULL.");
    	}
    	
    	if(info == null)
    	{
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, "FlashbackInfo should NOT be NULL.");
    	}
    	
    	Category category = null;
    	category = flashbackCategory.getCategory(categoryInfo.getPath());
    	if(category == null)
    	{
    		String message = "更新闪回失败：指定的闪回目录(" + categoryInfo.getPath() + ")不存在。";
    		if(logger.isLoggable(Level2.DEBUG))
    		{
    			logger.debug(message);
    		}
    		
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, message);
    	}
    	
    	// The id is taken from the model, so the resource must already exist directly under the
    	// given category path; an update cannot move a flashback to another category.
    	if(!category.hasResourceInfo(info.getId()))
    	{
    		String message = "更新闪回失败：在指定目录路径(" + categoryInfo.getPath() + ")下找不到指定的闪回资源(" + info.getId() + ")。";
    		if(logger.isLoggable(Level2.DEBUG))
    		{
    			logger.debug(message);
    		}
    		
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, message);
    	}
    	
    	//权限校验
		ResourceAuthHelper.auth(categoryInfo, CategoryType.FLASHBACK, info.getId(), "add");
		
    	//数据源是否已经存在
    	if(CommInvoker.getLocalService(IDataSourceConfigManager.class)
    			.getDataSource(info.getDataSourceName()) == null)
    	{
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, "更新闪回失败：数据源不存在：" + info.getDataSourceName());
    	}
    	
    	ResourceInfo resourceInfo = category.getResourceInfo(info.getId());
    	File file = new File(resourceInfo.getResourceDirectory(), "flashback_config.xml");
    	if(!file.exists())
    	{
    		String message = "更新闪回失败：在指定目录路径(" + categoryInfo.getPath() + ")下的闪回资源(" 
    		+ info.getId() + ")中找不到闪回文件("+ "flashback_config.xml" + ")。";
    		if(logger.isLoggable(Level2.DEBUG))
    		{
    			logger.debug(message);
    		}
    		
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, message);
    	}
    	
    	// The status comes from the stored model through the cache, not from the caller's object.
    	// When no stored model is found, the update is not blocked and goes ahead.
    	FlashbackInfo storedInfo = getFlashbackInfo(info.getId(), file);
    	if(storedInfo != null && (FlashbackStatus.DEPLOYED.equals(storedInfo.getCurrentStatus())
    			|| FlashbackStatus.STARTED.equals(storedInfo.getCurrentStatus())))
    	{
    		String message = "更新闪回失败：闪回" + info.getId() + "当前状态为" 
    			+ storedInfo.getCurrentStatus().name() + "，不允许被更新。";
    		if(logger.isLoggable(Level2.DEBUG))
    		{
    			logger.debug(message);
    		}
    		
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, message);
    	}
    	
    	try
    	{
    		// Every update stores the status as COMMITTED; deployed or started flashbacks are
    		// rejected above.
    		info.setCurrentStatus(FlashbackStatus.COMMITTED);
    		// The schema is worked out again because the data source name or the table list in the
    		// new model may differ from the stored one.
    		setDeploySchema(info);
    		JAXBUtil.marshToXmlBinding(FlashbackInfo.class, info, file);
    		
    		// The caller's object replaces the cached model, so later reads see the new content
    		// without parsing the file.
    		flashbackInfoMap.put(info.getId(), info);
    		
    		// The category entry is updated after the file is written so it takes the new name; a
    		// JAXB failure skips this and leaves the old entry.
    		category.updateResourceInfo(info.getId(), info.getName(), null);
    	}
    	catch (JAXBException ex)
    	{
    		String message = "更新闪回失败：持久化闪回文件失败。";
    		if(logger.isLoggable(Level2.DEBUG))
    		{
    			logger.debug(message);
    		}
    		
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, message, ex);
    	}
    	
    	logger.info("更新闪回成功：" + info.getId() + "(" + info.getName() + ")");
    	ESBLogger.log(OperationType.COMMIT, info.getId(), info.getName(), 
    			ResourceType.FLASHBACK, "更新闪回，id：" + info.getId() + ", name：" + info.getName());
    	
    	//推送同步事件
        ESBEventHelper.putEvent(AuthIdTransformer.transformResourceInfo(resourceInfo), info.getName(),
				CategoryType.FLASHBACK, true, ESBOPEnum.UPDATE);
        
		return true;
	}
	
    /**
     * Delete a category together with its sub categories and flashbacks.
     * Only allowed when all contained flashbacks are COMMITTED.
     * @param categoryInfo category information which will be deleted
     * @return if success return true,else false
     * @throws ESBException if any error occurs
     */
	public synchronized boolean deleteCategory(CategoryInfo categoryInfo) throws ESBException
	{
		if(categoryInfo == null)
    	{
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, "CategoryInfo should NOT be NULL.");
    	}
    	
    	Category category = null;
    	category = flashbackCategory.getCategory(categoryInfo.getPath());
    	if(category == null)
    	{
    		String message = "删除闪回目录失败：指定的闪回目录(" + categoryInfo.getPath() + ")不存在。";
    		if(logger.isLoggable(Level2.DEBUG))
    		{
    			logger.debug(message);
    		}
    		
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, message);
    	}
    	
    	// Collects every flashback in this category and all its sub categories that is not
    	// COMMITTED. A single one blocks the whole delete, and the message lists each blocking
    	// flashback with its status, one per line.
    	List<FlashbackInfo> infos = new ArrayList<FlashbackInfo>();
    	List<FlashbackInfo> infoList = getFlashbackInfos(categoryInfo);
    	for(FlashbackInfo info : infoList)
    	{
    		if(!FlashbackStatus.COMMITTED.equals(info.getCurrentStatus()))
    		{
    			infos.add(info);
    		}
    	}
    	
    	if(!infos.isEmpty())
    	{
    		StringBuffer names = new StringBuffer();
    		for(FlashbackInfo info : infos)
    		{
    			names.append("闪回").append(info.getId()).append("(").append(info.getName()).append(")");
    			names.append("当前状态为").append(info.getCurrentStatus().name()).append("，不允许被删除");
    			names.append("\n");
    		}
    		
    		String message = "删除闪回目录失败：" + names.toString() + "（闪回状态有：{" 
    			+ FlashbackInfo.FlashbackStatus.INITILIZED.name() + ", " 
				+ FlashbackInfo.FlashbackStatus.COMMITTED.name() + ", " 
				+ FlashbackInfo.FlashbackStatus.DEPLOYED.name() + ", " 
				+ FlashbackInfo.FlashbackStatus.STARTED.name() 
				+ "}，只有" + FlashbackInfo.FlashbackStatus.COMMITTED.name() + "状态的闪回允许被删除。）";
    		if(logger.isLoggable(Level2.DEBUG))
    		{
    			logger.debug(message);
    		}
    		
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, message);
    	}
    	
    	// No sync event is queued here, unlike the per-flashback delete methods; contents go depth
    	// first through deleteSubCategory.
    	deleteSubCategory(category);
    	// A category without a parent is taken to be the root, and the log then reports that the
    	// root was cleared instead of naming a deleted category.
    	if(category.getParent() == null)
    	{
    		logger.info("清空闪回根目录成功。");
    	}
    	else
    	{
    		logger.info("删除闪回目录成功：" + category.getId() + "(" + category.getName() + ")");
    	}
    	
		return true;
	}

    /*
     * Get the specified flashback configuration.
     * The parameter flashbackId is a flashbackID
     * @return FlashbackInfo
     */
	@Override
    public synchronized FlashbackInfo getFlashbackInfo(String flashbackId) throws ESBException
    {
    	// A null file makes the private lookup search the tree on a cache miss; the result is null
    	// when no XML file is found for the id.
    	FlashbackInfo flashbackInfo = getFlashbackInfo(flashbackId, null);
		return flashbackInfo;
    }
    
    /*
     * Get the flashback configurations under the specified category, including its sub categories.
     * @return List of FlashbackInfo
     */
    public synchronized List<FlashbackInfo> getFlashbackInfos(CategoryInfo categoryInfo) 
    		throws ESBException
    {
    	if(categoryInfo == null)
    	{
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, "CategoryInfo should NOT be NULL.");
    	}
    	
    	Category category = null;
    	category = flashbackCategory.getCategory(categoryInfo.getPath());
    	if(category == null)
    	{
    		String message = "指定的闪回目录(" + categoryInfo.getPath() + ")不存在。";
    		if(logger.isLoggable(Level2.DEBUG))
    		{
    			logger.debug(message);
    		}
    		
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, message);
    	}

    	// The recursive walk fills the list with sub category flashbacks before those of the
    	// category itself.
    	List<FlashbackInfo> infos = new ArrayList<FlashbackInfo>();
    	getFlashbackInfos(category, infos);
		return infos;
    }
    
    /*
     * Get the flashback configurations directly under the category with the specified id.
     * @return List of FlashbackInfo
     */
    public synchronized List<FlashbackInfo> getFlashbackInfosById(String categoryId) 
    		throws ESBException
    {
    	List<FlashbackInfo> resultList = new ArrayList<FlashbackInfo>();
    	CategoryInfo categoryInfo = null;
    	// The category is found by id and then resolved again by its path from the root, so a
    	// stale id fails here with the not-found message.
    	categoryInfo = Category.getCategoryInfo(CategoryType.FLASHBACK, categoryId);
    	
    	Category category = null;
    	category = flashbackCategory.getCategory(categoryInfo.getPath());
    	if(category == null)
    	{
    		String message = "指定的闪回目录(" + categoryInfo.getPath() + ")不存在。";
    		if(logger.isLoggable(Level2.DEBUG))
    		{
    			logger.debug(message);
    		}
    		
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, message);
    	}

    	// Only resources directly in this category are read, unlike getFlashbackInfos, which
    	// descends; ids with no XML file give null and are skipped.
    	for(String key : category.getResourceInfos().keySet())
    	{
    		FlashbackInfo info = getFlashbackInfo(key);
    		if(info != null)
    		{
    			resultList.add(info);
    		}
    	}
    	
		return resultList;
    }
	
	/*
     * Check the specified flashback whether exists.
     * @param String flashbackId
     * @return boolean
	 * @throws ESBException 
     */
	public synchronized boolean exists(String flashbackId) throws ESBException
	{
		// A null or empty id throws rather than returning false.
		if(StringUtil.isNullOrEmpty(flashbackId))
    	{
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, "FlashbackInfo's id should NOT be null.");
    	}
    	
    	// The answer comes from the category registry, not from the cache or the XML file.
    	return Category.exist(CategoryType.FLASHBACK, flashbackId);
	}
	
	/**
	 * Deploy the flashback. 初始化，创建增量表及管理表
	 */
	public synchronized String deploy(String flashbackId) throws ESBException
	{
		// A null model means the id is neither cached nor backed by an XML file anywhere in the
		// tree.
		FlashbackInfo info = getFlashbackInfo(flashbackId);
		if(info == null)
		{
			throw new ESBException(ExceptionCode.CONF_FLASHBACK, 
					"FlashbackInfo should NOT be NULL. id=" + flashbackId);
		}
		
		//数据源是否已经存在
    	if(CommInvoker.getLocalService(IDataSourceConfigManager.class)
    			.getDataSource(info.getDataSourceName()) == null)
    	{
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, "部署闪回失败：数据源不存在：" + info.getDataSourceName());
    	}
		
		FlashbackStatus status = info.getCurrentStatus();
		// Only COMMITTED does work below. DEPLOYED and STARTED fall through to the return without
		// touching the database or checking authorization, so a repeated deploy does nothing and
		// returns the current status name.
		if(FlashbackStatus.INITILIZED.equals(status))
		{
			String msg = "The Flashback's current status is " + status.name() 
			+ ". Not allow to deploy it.";
			if(logger.isLoggable(Level2.DEBUG))
			{
				logger.debug(msg);
			}
			
			throw new ESBException(ExceptionCode.CONF_FLASHBACK, msg);
		}
		
		if(FlashbackStatus.COMMITTED.equals(status))
		{
			File file = getFlashbackFile(flashbackId);
			if(file != null && file.exists())
			{
				//权限校验
				ResourceAuthHelper.auth(CategoryType.FLASHBACK, flashbackId, "deploy");
				
				Connection conn = null;
				try
				{
					DataSourceInfo dsInfo = DataSourceConfigManager.getInstance()
							.getDataSource(info.getDataSourceName());
					// One connection serves every manager in this block and is closed in finally
					// whether or not a step throws.
					conn = DataSourceUtil.getConnection(dsInfo);
					
					ISQLGenerator sqlGen = new OracleSQLGenerator();
					//initial creates table and sequence
					DeltaTableManager deltaTableManager = new DeltaTableManager(conn, sqlGen);
					// Steps run in this order: sequence, delta tables, job-time table, job-time
					// procedure, main procedure. If any step throws, the status is never changed
					// and stays COMMITTED, so a later deploy goes through the same steps again.
					deltaTableManager.createSequence();
					
					deltaTableManager.createDeltaTablesIfNecessary(info);
					deltaTableManager.createJobTimeTable(info);
					
					ProcedureManager procedureManager = new ProcedureManager(conn, sqlGen);
					procedureManager.createJobTimeProcedureIfNecessary(info);
					procedureManager.createProcedureIfNecessary(info);
					
					// The status changes only after every database step has returned; since the
					// cached object is the one being changed, later reads see DEPLOYED.
					info.setCurrentStatus(FlashbackStatus.DEPLOYED);
					JAXBUtil.marshToXmlBinding(FlashbackInfo.class, info, file);
				}
				catch (SQLException e)
				{
					logger.error("", e);
					throw new ESBException(ExceptionCode.CONF_FLASHBACK, e);
				}
				catch (JAXBException e)
				{
					logger.error("", e);
					throw new ESBException(ExceptionCode.CONF_FLASHBACK, e);
				}
				finally
				{
					JDBCUtil.close(conn);
				}
				
				// The audit entry is written only when the database work and the file write have
				// both succeeded.
				ESBLogger.log(OperationType.DEPLOY, flashbackId, info.getName(), 
						ResourceType.FLASHBACK, "部署闪回，id：" + flashbackId + ", name：" + info.getName());
			}
			else
			{
				throw new ESBException(ExceptionCode.CONF_FLASHBACK, 
						"Can NOT find such a flashback's file with ID = " + flashbackId);
			}
		}
		
		// Gives DEPLOYED after a fresh deploy, or the unchanged DEPLOYED or STARTED name when
		// nothing was done.
		return info.getCurrentStatus().name();
	}
	
	/**
	 * UnDeploy the flashback. 删除表、数据等
	 */
	public synchronized String undeploy(String flashbackId) throws ESBException
	{
		FlashbackInfo info = getFlashbackInfo(flashbackId);
		if(info == null)
		{
			throw new ESBException(ExceptionCode.CONF_FLASHBACK, 
					"FlashbackInfo should NOT be NULL. id=" + flashbackId);
		}
		
		FlashbackStatus status = info.getCurrentStatus();
		// COMMITTED returns at once, without authorization. Only DEPLOYED is undeployed; STARTED
		// and INITILIZED throw, so a running flashback has to be stopped before it can be
		// undeployed.
		if(FlashbackStatus.COMMITTED.equals(status))
		{
			return status.name();
		}
		
		if(FlashbackStatus.DEPLOYED.equals(status))
		{
			File file = getFlashbackFile(flashbackId);
			if(file != null && file.exists())
			{
				//权限校验
				ResourceAuthHelper.auth(CategoryType.FLASHBACK, flashbackId, "undeploy");
				
				Connection conn = null;
				try
				{
					DataSourceInfo dsInfo = DataSourceConfigManager.getInstance()
							.getDataSource(info.getDataSourceName());
					conn = DataSourceUtil.getConnection(dsInfo);
					
					ISQLGenerator sqlGen = new OracleSQLGenerator();
					
					//delete jobs
					JobManager jobManager = new JobManager(conn, sqlGen);
					// Teardown runs in the reverse order of how start and deploy built things: the
					// job first, then the procedure, then the delta tables.
					jobManager.dropJobIfNecessary(info);
					
					ProcedureManager procedureManager = new ProcedureManager(conn, sqlGen);
					procedureManager.dropProcedureIfNecessary(info);
					
					//delete created delta tables if necessary; the sequence is kept
					DeltaTableManager deltaTableManager = new DeltaTableManager(conn, sqlGen);
					deltaTableManager.dropDeltaTablesIfNecessary(info);

					// The status goes back to COMMITTED only after all drops succeed, which makes
					// the flashback editable and deletable again.
					info.setCurrentStatus(FlashbackStatus.COMMITTED);
					JAXBUtil.marshToXmlBinding(FlashbackInfo.class, info, file);
				}
				catch (SQLException e)
				{
					logger.error("", e);
					throw new ESBException(ExceptionCode.CONF_FLASHBACK, e);
				}
				catch (JAXBException e)
				{
					logger.error("", e);
					throw new ESBException(ExceptionCode.CONF_FLASHBACK, e);
				}
				finally
				{
					JDBCUtil.close(conn);
				}
				
				ESBLogger.log(OperationType.UNDEPLOY, flashbackId, info.getName(), 
						ResourceType.FLASHBACK, "卸载闪回，id：" + flashbackId + ", name：" + info.getName());
			}
			else
			{
				throw new ESBException(ExceptionCode.CONF_FLASHBACK, 
						"Can NOT find such a flashback's file with ID = " + flashbackId);
			}
		}
		else
		{
			String msg = "The Flashback's current status is " + status.name() 
			+ ". Not allow to unDeploy it.";
			if(logger.isLoggable(Level2.DEBUG))
			{
				logger.debug(msg);
			}
			
			throw new ESBException(ExceptionCode.CONF_FLASHBACK, msg);
		}
		
		return FlashbackStatus.COMMITTED.name();
	}

	/**
	 * Convenience overload that always checks authorization. It is not synchronized itself, but it
	 * does nothing except call the synchronized overload.
	 */
	public String startJob(String flashbackId) throws ESBException {
		return startJob(flashbackId, true);
	}
	
	/**
	 * Create a job for the flashback
	 */
	public synchronized String startJob(String flashbackId, boolean isAuth) throws ESBException
	{
		// With isAuth false the permission check is skipped. When it runs, it comes before the
		// status test, so even an already STARTED flashback goes through it.
		FlashbackInfo info = getFlashbackInfo(flashbackId);
		if(info == null)
		{
			throw new ESBException(ExceptionCode.CONF_FLASHBACK, 
					"FlashbackInfo should NOT be NULL. id=" + flashbackId);
		}
		
		//权限校验
	    if(isAuth){
	    	ResourceAuthHelper.auth(CategoryType.FLASHBACK, flashbackId, "start");
	    }
		
		// A flashback that is already STARTED returns at once, so repeated starts do no database
		// work.
		if(FlashbackStatus.STARTED.equals(info.getCurrentStatus()))
		{
			return info.getCurrentStatus().name();
		}
		
		if(FlashbackStatus.DEPLOYED.equals(info.getCurrentStatus()))
		{
			File file = getFlashbackFile(flashbackId);
			if(file != null && file.exists())
			{
				// The schema stored at create or update time is used as is; it is not worked out
				// again here.
				String deploySchema = info.getDeploySchema();
				
				Connection conn = null;
				try
				{
					DataSourceInfo dsInfo = DataSourceConfigManager.getInstance()
							.getDataSource(info.getDataSourceName());
					conn = DataSourceUtil.getConnection(dsInfo);
					
					ISQLGenerator sqlGen = new OracleSQLGenerator();
					
					//create jobs
					JobManager jobManager = new JobManager(conn, sqlGen);
					// The job is created first, then the job-time record, which is keyed by the
					// procedure name and given the interval as an Integer and the deploy schema.
					jobManager.createJobIfNecessary(info);

					DeltaTableManager deltaTableManager = new DeltaTableManager(conn, sqlGen);
					deltaTableManager.createJobTime(info.getProcedureName(), 
							Integer.valueOf(info.getInterval()), deploySchema);
					
					// The status becomes STARTED only after both database steps succeed, so a
					// failed start leaves the flashback DEPLOYED.
					info.setCurrentStatus(FlashbackStatus.STARTED);
					JAXBUtil.marshToXmlBinding(FlashbackInfo.class, info, file);
				}
				catch (SQLException e)
				{
					logger.error("", e);
					throw new ESBException(ExceptionCode.CONF_FLASHBACK, e);
				}
				catch (JAXBException e)
				{
					logger.error("", e);
					throw new ESBException(ExceptionCode.CONF_FLASHBACK, e);
				}
				finally
				{
					JDBCUtil.close(conn);
				}
				
				ESBLogger.log(OperationType.START, flashbackId, info.getName(), 
						ResourceType.FLASHBACK, "启动闪回，id：" + flashbackId + ", name：" + info.getName());
			}
			else
			{
				throw new ESBException(ExceptionCode.CONF_FLASHBACK, 
						"Can NOT find such a flashback's file with ID = " + flashbackId);
			}
		}
		else
		{
			String message = "The Flashback's current status is " 
				+ info.getCurrentStatus().name() + ". Not allow to start it.";
			if(logger.isLoggable(Level2.DEBUG))
			{
				logger.debug(message);
			}
			
			throw new ESBException(ExceptionCode.CONF_FLASHBACK, message);
		}
		
		return FlashbackStatus.STARTED.name();
	}
	
	/**
	 * Stop the job created for flashback
	 */
	public synchronized String stopJob(String flashbackId) throws ESBException
	{
		FlashbackInfo info = getFlashbackInfo(flashbackId);
		if(info == null)
		{
			throw new ESBException(ExceptionCode.CONF_FLASHBACK, 
					"FlashbackInfo should NOT be NULL. id=" + flashbackId);
		}
		
		//权限校验
		ResourceAuthHelper.auth(CategoryType.FLASHBACK, flashbackId, "stop");
		
		// Authorization is checked before the status test. DEPLOYED returns at once; only STARTED
		// is stopped, and any other status throws.
		if(FlashbackStatus.DEPLOYED.equals(info.getCurrentStatus()))
		{
			return info.getCurrentStatus().name();
		}
		
		if(FlashbackStatus.STARTED.equals(info.getCurrentStatus()))
		{
			File file = getFlashbackFile(flashbackId);
			if(file != null && file.exists())
			{
				Connection conn = null;
				try
				{
					DataSourceInfo dsInfo = DataSourceConfigManager.getInstance()
							.getDataSource(info.getDataSourceName());
					conn = DataSourceUtil.getConnection(dsInfo);
					
					ISQLGenerator sqlGen = new OracleSQLGenerator();
					
					//delete jobs
					JobManager jobManager = new JobManager(conn, sqlGen);
					// The job is dropped before its job-time record is deleted, the reverse of the
					// order used in startJob.
					jobManager.dropJobIfNecessary(info);
					
					DeltaTableManager deltaTableManager = new DeltaTableManager(conn, sqlGen);
					deltaTableManager.delJobTime(info.getProcedureName(), info.getDeploySchema());

					// Back to DEPLOYED: tables and procedures stay in place, so startJob can run
					// again without another deploy.
					info.setCurrentStatus(FlashbackStatus.DEPLOYED);
					JAXBUtil.marshToXmlBinding(FlashbackInfo.class, info, file);
				}
				catch (SQLException e)
				{
					logger.error("", e);
					throw new ESBException(ExceptionCode.CONF_FLASHBACK, e);
				}
				catch (JAXBException e)
				{
					logger.error("", e);
					throw new ESBException(ExceptionCode.CONF_FLASHBACK, e);
				}
				finally
				{
					JDBCUtil.close(conn);
				}
				
				ESBLogger.log(OperationType.STOP, flashbackId, info.getName(), 
						ResourceType.FLASHBACK, "停止闪回，id：" + flashbackId + ", name：" + info.getName());
			}
			else
			{
				throw new ESBException(ExceptionCode.CONF_FLASHBACK, 
						"Can NOT find such a flashback's file with ID = " + flashbackId);
			}
		}
		else
		{
			String message = "The Flashback's current status is " 
				+ info.getCurrentStatus().name() + ". Not allow to stop it.";
			if(logger.isLoggable(Level2.DEBUG))
			{
				logger.debug(message);
			}
			
			throw new ESBException(ExceptionCode.CONF_FLASHBACK, message);
		}
		
		return FlashbackStatus.DEPLOYED.name();
	}
	
	/**
	 * Depth first, with children visited before the category's own resources. Each id is read
	 * through getFlashbackInfo(String), which searches from the root on a cache miss. For example,
	 * a category with id b whose only child holds id a yields [a, b].
	 */
	private void getFlashbackInfos(Category category, List<FlashbackInfo> flashbacks)
			throws ESBException
	{
		if(category == null)
    	{
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, "Category should NOT be NULL.");
    	}
    	
    	for(Category child : category.getChildren().values())
    	{
    		getFlashbackInfos(child, flashbacks);
    	}
    	
    	FlashbackInfo info = null;
    	for(String key : category.getResourceInfos().keySet())
    	{
    		info = getFlashbackInfo(key);
    		if(info != null)
    		{
    			flashbacks.add(info);
    		}
    	}
    }
	
	/**
	 * Removes the whole subtree bottom up: sub categories first, then each resource of this
	 * category, then the category itself.
	 */
	private void deleteSubCategory(Category category) throws ESBException
	{
		if(category == null)
    	{
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, "Category should NOT be NULL.");
    	}
    	
    	// Children and, below, resource ids are copied into arrays first, so the loops do not
    	// iterate maps that the deletions may change.
    	Category[] children = category.getChildren().values().toArray(new Category[0]);
    	for(Category child : children)
    	{
    		deleteSubCategory(child);
    	}
    	
    	String[] keys = category.getResourceInfos().keySet().toArray(new String[0]);
    	for(String key : keys)
    	{
    		// Each id leaves the cache before its resource entry is deleted, so no later read can
    		// return a model for a removed resource.
    		flashbackInfoMap.remove(key);
    		category.deleteResourceInfo(key);
    	}
    	
    	category.delete();
	}
	
	/**
	 * Cache first. On a miss it uses the given file, or searches the tree when the file is null,
	 * then parses the XML and caches the result. A missing file gives null and caches nothing, so
	 * the next call searches again.
	 */
	private FlashbackInfo getFlashbackInfo(String flashbackId, File file) throws ESBException
	{
		if(StringUtil.isNullOrEmpty(flashbackId))
    	{
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, "FlashbackInfo's id should NOT be null.");
    	}
    	
    	FlashbackInfo info = null;
    	
    	// A cached model is returned even when a file is passed in, so the file is read only on a
    	// cache miss.
    	info = flashbackInfoMap.get(flashbackId);
    	if(info != null)
    	{
    		return info;
    	}
    	
    	if(file == null)
    	{
    		file = getFlashbackFile(flashbackId);
    	}
    	
    	if(file != null && file.exists())
    	{
    		try
    		{
    			// A parse failure becomes an ESBException, and the cache is left as it was.
    			info = JAXBUtil.unmarshToObjBinding(FlashbackInfo.class, file);
    		}
    		catch(JAXBException ex)
    		{
    			throw new ESBException(ExceptionCode.CONF_FLASHBACK, "解析闪回文件失败。", ex);
    		}
    		
    		flashbackInfoMap.put(flashbackId, info);
    		return info;
    	}
    	
    	return null;
	}
	
	private void verifyFlashbackInfo(FlashbackInfo info) throws ESBException
	{
		if(StringUtil.isNullOrEmpty(info.getId()))
    	{
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, "FlashbackInfo's ID should NOT be NULL.");
    	}
    	
    	if(StringUtil.isNullOrEmpty(info.getDataSourceName()))
    	{
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, "FlashbackInfo's DataSourceName should NOT be NULL.");
    	}
    	
    	// A null status fails this test too, because equals is called on the enum constants.
    	if(!FlashbackStatus.INITILIZED.equals(info.getCurrentStatus()) 
    			&& !FlashbackStatus.COMMITTED.equals(info.getCurrentStatus()))
    	{
    		throw new ESBException(ExceptionCode.CONF_FLASHBACK, 
    				"FlashbackInfo's Status should be INITILIZED or COMMITTED");
    	}
	}
	
	private File getFlashbackFile(String flashbackId) throws ESBException
	{
		if(StringUtil.isNullOrEmpty(flashbackId))
		{
			throw new ESBException(ExceptionCode.CONF_FLASHBACK, "The FlashbackInfo's ID should NOT be null");
		}
		
		// Searching from the root finds the resource at any depth of the tree.
		return getFlashbackFile(flashbackCategory, flashbackId);
	}
	
	private File getFlashbackFile(Category category, String flashbackId)
	throws ESBException
	{
		if(category == null)
		{
			throw new ESBException(ExceptionCode.CONF_FLASHBACK, "The Category should NOT be NULL.");
		}
		
		if(StringUtil.isNullOrEmpty(flashbackId))
		{
			throw new ESBException(ExceptionCode.CONF_FLASHBACK, "The FlashbackInfo's ID should NOT be NULL.");
		}
		
		// Depth first: when this category does not hold the id directly, each child is searched
		// and the loop stops at the first non-null file. The result is null when no category in
		// the subtree holds the id.
		if(!category.hasResourceInfo(flashbackId))
		{
			File file = null;
			Collection<Category> collection = category.getChildren().values();
			for(Category child : collection)
			{
				file = getFlashbackFile(child, flashbackId);
				if(file != null)
				{
					break;
				}
			}
			
			return file;
		}
		else
		{
			// A category that holds the id but has no existing directory for it throws instead of
			// returning null, so callers can tell a broken resource from an unknown id.
			ResourceInfo info = category.getResourceInfo(flashbackId);
			if(info != null && info.getResourceDirectory() != null && info.getResourceDirectory().exists()
					&& info.getResourceDirectory().isDirectory())
			{
				// The search result is returned as it comes, and callers still test exists()
				// before reading the file.
				File file = FileUtil.findFile(info.getResourceDirectory(), "flashback_config.xml");
				return file;
			}
			else
			{
				throw new ESBException(ExceptionCode.CONF_FLASHBACK, 
						"Can NOT find such a flashback with ID=" + flashbackId);
			}
		}
	}
	
	/**
	 * Use the schema matching the data source user; otherwise the schema of the first flashback table.
	 */
	private void setDeploySchema(FlashbackInfo info) throws ESBException
	{
		// Example: with data source user app and schemas [APP, DATA], APP is chosen, because the
		// match ignores case but keeps the schema's own spelling. The loop does not stop at a
		// match, so the last matching schema wins.
		String deploySchema = "";
		DataSourceInfo datasourceInfo = CommInvoker.getLocalService(IDataSourceConfigManager.class)
				.getDataSource(info.getDataSourceName());
		// The schema list is fetched by the data source's name from the database info service.
		List<String> schemas = CommInvoker.getLocalService(IDataBaseInfoConfigManager.class)
				.getSchemas(datasourceInfo.getName());
		for(String schema : schemas)
		{
			if(datasourceInfo.getUserName().equalsIgnoreCase(schema))
			{
				deploySchema = schema;
			}
		}
		
		// When no schema matches the user, the schema name of the first flashback table item is
		// used instead.
		if(StringUtil.isNullOrEmpty(deploySchema))
		{
			FlashbackTableItem[] infos = info.getAllFlashbackTableItems().toArray(new FlashbackTableItem[0]);
			deploySchema = infos[0].getSchemaName();
		}
		
		info.setDeploySchema(deploySchema);
	}
}
