/*
 * Manages CDC configurations: each is a CDCInfo written as XML to an "<id>.cdc" file inside the
 * resource directory of a resource under the CDC category tree, and kept in an in-memory map keyed
 * by id. create and update check arguments, authorize, persist the category through the local
 * ICategoryManager, marshal the file with status COMMITTED, then write an audit log and put an
 * event. Lookups go through getCDCInfoById, which checks the map first and otherwise parses the
 * config file and caches it. deploy and undeploy move an entry between COMMITTED and DEPLOYED by
 * delegating to a manager from CDCManagerFactory, and both delete paths accept only COMMITTED
 * entries.
 */
package com.fensalor.esb.config.cdc.manager;

import com.fensalor.esb.base.category.AuthIdTransformer;
import com.fensalor.esb.base.category.Category;
import com.fensalor.esb.base.category.CategoryInfo;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.category.ICategoryManager;
import com.fensalor.esb.base.category.ResourceInfo;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.log.ESBLogger;
import com.fensalor.esb.base.log.OperationType;
import com.fensalor.esb.base.log.ResourceType;
import com.fensalor.esb.base.resource.cdc.ICDCConfigManager;
import com.fensalor.esb.base.resource.cdc.model.CDCInfo;
import com.fensalor.esb.base.resource.sync.ESBOPEnum;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.base.util.xml.JAXBUtil;
import com.fensalor.esb.config.category.mbean.CategoryConfigService;
import com.fensalor.esb.config.helper.ESBEventHelper;
import com.fensalor.esb.config.resource.ResourceAuthHelper;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

public class CDCConfigManager implements ICDCConfigManager {
	private static final Logger logger = Logger.getLogger(CDCConfigManager.class.getName());
	/**
	 * Cache of loaded or written configurations keyed by CDC id; filled by create, update and
	 * getCDCInfoById, and cleared per id by both delete methods.
	 */
	private Map<String, CDCInfo> cdcInfoMap = new HashMap<String, CDCInfo>();
	/**
	 * Root of the CDC category tree, resolved once when the class loads; getCategory resolves
	 * every category path relative to it.
	 */
	private static Category cdcCategory = CategoryConfigService.INSTANCE.getCategory(CategoryType.CDC);
	public CDCConfigManager() {

	}

	/**
	 * Rejects a duplicate id, reuses or creates the resource for the id, then creates the config
	 * file. On any failure after the resource is obtained, the resource is deleted before
	 * throwing, so no resource is left without a written file.
	 */
	public boolean create(CategoryInfo categoryInfo, CDCInfo cdcInfo) throws ESBException {
		if (categoryInfo == null) {
			throw new ESBException(ExceptionCode.CONF_CDC, "创建CDC失败：目录信息CategoryInfo为空。");
		}
		if (cdcInfo == null) {
			throw new ESBException(ExceptionCode.CONF_CDC, "创建CDC失败：CDC的配置模型CDCInfo为空。");
		}
		if (StringUtil.isNullOrEmpty(cdcInfo.getId())) {
			throw new ESBException(ExceptionCode.CONF_CDC, "创建CDC失败：CDC的配置模型CDCInfo的id为空。");
		}
		String cdcId = cdcInfo.getId();
		if (exists(cdcId)) {
			throw new ESBException(ExceptionCode.CONF_CDC, "创建CDC失败：CDC的配置模型id为[" + cdcId +"],name为["+ cdcInfo.getName()+"]已经存在。");
		}
		// Authorization is checked before the category is persisted or any resource is created.
		ResourceAuthHelper.auth(categoryInfo, CategoryType.CDC, cdcInfo.getId(), "add"); //鉴权
		
		ICategoryManager categoryManager = CommInvoker.getLocalService(ICategoryManager.class);
		// 持久化目录
		categoryManager.createOrUpdateCategory(CategoryType.CDC, categoryInfo);
		// 得到目录下此CDC的ResourceInfo
		ResourceInfo resourceInfo = getResourceInfo(categoryInfo, cdcInfo);
		Category category = null;
		// A resource already registered under the category is reused; otherwise a new one is
		// created from the id and name.
		if (resourceInfo == null) {
			category = getCategory(categoryInfo);
			if (category == null) {
				String message = "创建CDC失败：指定的CDC目录(" + categoryInfo.getPath() + ")不存在。";
				if (logger.isLoggable(Level2.DEBUG)) {
					logger.debug(message);
				}
				throw new ESBException(ExceptionCode.CONF_CDC, message);
			}
			resourceInfo = category.createResourceInfo(cdcId, cdcInfo.getName(),
					null);
		}
		File resourceFile = resourceInfo.getResourceDirectory();
		// cdc configfile
		File file = new File(resourceFile, cdcId+".cdc");
		
		try {
			// createNewFile returns false when a file of that name already exists, and that case
			// is treated as a failure rather than overwritten.
			if (file.createNewFile()) {
				if (file.canWrite()) {
					// The caller's object is set to COMMITTED before marshalling, so the file and
					// the cached entry both record that status.
					cdcInfo.setCdcStatus(CDCInfo.CDCStatus.COMMITTED);
					JAXBUtil.marshToXmlBinding(CDCInfo.class, cdcInfo, file);
					this.cdcInfoMap.put(cdcId, cdcInfo);
				} else {
					resourceInfo.delete();
					throw new ESBException(ExceptionCode.CONF_CDC, "创建CDC失败：CDC配置文件没有写权限,文件为[" + file.toString() + "]");
				}
			} else {
				resourceInfo.delete();
				throw new ESBException(ExceptionCode.CONF_CDC, "创建CDC失败：CDC配置文件已经存在,文件为[" + file.toString() + "]");
			}
		} catch (IOException e) {
			resourceInfo.delete();// 若创建CDC的配置文件失败,删除持久化的ResourceInfo
			throw new ESBException(ExceptionCode.CONF_CDC,"创建CDC失败：创建CDC配置文件出现IO异常。", e);
		} catch (JAXBException e) {
			String message = "创建CDC失败：持久化CDC配置文件失败。";
			if (logger.isLoggable(Level2.DEBUG)) {
				logger.debug(message);
			}
			resourceInfo.delete();
			throw new ESBException(ExceptionCode.CONF_CDC, message, e);
		}
		// The audit log and the ADD event are produced only after the file has been written and
		// cached.
		ESBLogger.log(OperationType.COMMIT, cdcInfo.getId(), cdcInfo.getName(),
				ResourceType.CDC, "创建CDC，id：" + cdcInfo.getId()
				+ "，name：" + cdcInfo.getName());

		ESBEventHelper.putEvent(AuthIdTransformer.transformResourceInfo(resourceInfo), 
				cdcInfo.getName(),CategoryType.CDC, true, ESBOPEnum.ADD);
		return true;
	}

	/**
	 * Only a COMMITTED entry can be deleted, so a DEPLOYED one must be undeployed first. The
	 * resource is looked up globally by type and id, deleted from its own category, and then
	 * dropped from the cache.
	 */
	public boolean deleteById(String cdcId) throws ESBException {
		if (StringUtil.isNullOrEmpty(cdcId)) {
			throw new ESBException(ExceptionCode.CONF_CDC, "删除CDC失败：CDC的配置模型CDCInfo的id为空。");
		}
		CDCInfo cdcInfo = getCDCInfoById(cdcId);
		if (cdcInfo == null) {
			throw new ESBException(ExceptionCode.CONF_CDC, "删除CDC失败：id为[" + cdcId +"]的CDC配置模型CDCInfo为空。");
		}
		CDCInfo.CDCStatus status = cdcInfo.getCdcStatus();
		if (!CDCInfo.CDCStatus.COMMITTED.equals(status)) {
			String errorMsg = "删除CDC失败：CDC配置的状态为[" + status.name() + "]，不能删除。";
			if (logger.isLoggable(Level2.DEBUG)) {
				logger.debug(errorMsg);
			}
			throw new ESBException(ExceptionCode.CONF_CDC, errorMsg);
		}
		
		ResourceInfo resourceInfo = Category.getResourceInfo(CategoryType.CDC, cdcId);//获取CDC资源
		ResourceAuthHelper.auth(CategoryType.CDC, cdcInfo.getId(), "delete");
		resourceInfo.getCategory().deleteResourceInfo(resourceInfo.getId());//删除CDC资源
		this.cdcInfoMap.remove(cdcId);
		ESBLogger.log(OperationType.DELETE, cdcInfo.getId(),
				cdcInfo.getName(), ResourceType.CDC, "删除CDC，id：" + cdcInfo.getId()
						+ "，name：" + cdcInfo.getName());

		ESBEventHelper.putEvent(AuthIdTransformer.transformResourceInfo(resourceInfo), 
				cdcInfo.getName(),CategoryType.CDC, true, ESBOPEnum.DELETE);
		
		return true;
	}

	/**
	 * Works in two passes over every CDC in the category and its subcategories: the first
	 * authorizes and checks the status of each one and throws before anything is removed, so one
	 * non-COMMITTED entry leaves the whole tree intact. The second pass clears the cache and
	 * deletes each resource, then deletes the category itself.
	 */
	public boolean deleteWholeCategory(CategoryInfo categoryInfo) throws ESBException {
		//参数校验
		if (categoryInfo == null) {
			throw new ESBException(ExceptionCode.CONF_CDC, "删除目录下所有CDC失败：目录信息CategoryInfo为空。");
		}
		//判断categoryInfo下的CDC是否可被删除(以是否为COMMITED状态作为是否可被删除的条件),不能删除则抛出异常
		Category cdcCategory = getCategory(categoryInfo);
		if (cdcCategory == null) {
			throw new ESBException(ExceptionCode.CONF_CDC, "删除目录下所有CDC失败：目录Category为空。");
		}
		
		List<CDCInfo> cdcInfos= getCDCInfosByCategory(cdcCategory,true);//获取某目录的CDC的列表
		for (CDCInfo cdcInfo : cdcInfos) {
			ResourceAuthHelper.auth(CategoryType.CDC, cdcInfo.getId(), "delete");
			CDCInfo.CDCStatus status = cdcInfo.getCdcStatus();
			if (!CDCInfo.CDCStatus.COMMITTED.equals(status)) {
				String errorMsg = "删除CDC失败：CDC配置的状态为[" + status.name() + "]，不能删除。";
				if (logger.isLoggable(Level2.DEBUG)) {
					logger.debug(errorMsg);
				}
				throw new ESBException(ExceptionCode.CONF_CDC, errorMsg);
			}
		}
		
		//可删除
		for (CDCInfo cdcInfo:cdcInfos) {
			this.cdcInfoMap.remove(cdcInfo.getId());
			Category.getResourceInfo(CategoryType.CDC, cdcInfo.getId()).delete();
		}
		cdcCategory.delete();
		return true;
	}
	
	/**
	 * Returns "DEPLOYED" without calling the manager when the entry is already deployed. Any
	 * status other than COMMITTED or DEPLOYED is rejected. Otherwise the result is whatever string
	 * the manager's deploy returns.
	 */
	public String deploy(String cdcId) throws ESBException {
		CDCInfo cdcInfo = getCDCInfoById(cdcId);
		if (cdcInfo == null) {
			throw new ESBException(ExceptionCode.CONF_CDC, "部署CDC失败：id为[" + cdcId +"]的CDC配置模型为空。");
		}
		ResourceAuthHelper.auth(CategoryType.CDC, cdcId, "deploy");
		CDCInfo.CDCStatus status = cdcInfo.getCdcStatus();
		if (CDCInfo.CDCStatus.DEPLOYED.equals(status)) {
			return status.name();// 已部署则直接返回
		} else if (!CDCInfo.CDCStatus.COMMITTED.equals(status)){
			String errorMsg = "部署CDC失败：CDC的状态为[ " + status.name() + "]，不允许部署。";
			logger.error(errorMsg);
			throw new ESBException(ExceptionCode.CONF_CDC, errorMsg);
		}
		
		return getCDCManager(cdcInfo).deploy(cdcInfo);
	}

	/**
	 * A manager is obtained from the factory on every call, based on the given configuration.
	 */
	private ICDCManager getCDCManager(CDCInfo cdcInfo) throws ESBException {
		return  CDCManagerFactory.createCDCManager(cdcInfo);
	}

	/**
	 * Mirrors deploy: a COMMITTED entry returns "COMMITTED" without calling the manager, only a
	 * DEPLOYED one is passed to the manager's undeploy, and any other status throws.
	 */
	public String undeploy(String cdcId) throws ESBException {		
		CDCInfo cdcInfo = getCDCInfoById(cdcId);
		if (cdcInfo == null) {
			throw new ESBException(ExceptionCode.CONF_CDC, "卸载CDC失败：id为[" + cdcId +"]的CDC配置模型为空。");
		}
		
		ResourceAuthHelper.auth(CategoryType.CDC, cdcInfo.getId(), "undeploy");
		CDCInfo.CDCStatus status = cdcInfo.getCdcStatus();
		if (CDCInfo.CDCStatus.COMMITTED.equals(status)) {
			return CDCInfo.CDCStatus.COMMITTED.name();
		} else if (!CDCInfo.CDCStatus.DEPLOYED.equals(status)){
			String errorMsg = "卸载CDC失败：CDC的状态为[ " + status.name() + "]，不允许卸载。";
			if (logger.isLoggable(Level2.DEBUG)) {
				logger.debug(errorMsg);
			}
			throw new ESBException(ExceptionCode.CONF_CDC, errorMsg);
		}
		return getCDCManager(cdcInfo).undeploy(cdcInfo);
	}

	/**
	 * Unlike undeploy, this skips both authorization and the status check and always calls the
	 * manager's undeploy.
	 */
	public String reset(String cdcId) throws ESBException {
		CDCInfo cdcInfo = getCDCInfoById(cdcId);
		if (cdcInfo == null) {
			throw new ESBException(ExceptionCode.CONF_CDC, "重置CDC失败：id为[" + cdcId +"]的CDC配置模型为空。");
		}
		return getCDCManager(cdcInfo).undeploy(cdcInfo);
		
	}
	
	/**
	 * Cache first, disk second. Returns null when the config file cannot be found, and throws when
	 * the file exists but cannot be parsed.
	 */
	@Override
	public CDCInfo getCDCInfoById(String cdcId) throws ESBException {
		// 参数校验
		if (StringUtil.isNullOrEmpty(cdcId)) {
			throw new ESBException(ExceptionCode.CONF_CDC, "通过id获取CDC配置信息失败：id为空。");
		}

		CDCInfo info = this.cdcInfoMap.get(cdcId);
		if (info != null) {
			return info;
		}
		
		//info为null，继续解析磁盘中的文件
		
		File cdcFile = CDCManagerHelper.getConfigFileByCdcId(cdcId);
		if (cdcFile != null && cdcFile.exists()) {
			try {
				try {
					info = JAXBUtil.unmarshToObjBinding(CDCInfo.class, cdcFile);
				} catch (JAXBException e) {
					throw new ESBException(ExceptionCode.CONF_CDC, "解析闪回文件失败。", e);
				}
			} catch (Exception e) {
				// The outer catch turns any exception raised while parsing into an ESBException
				// that names the file.
				throw new ESBException(ExceptionCode.CONF_CDC, 
						"通过id获取CDC配置信息失败：解析CDC配置文件出现异常，文件名称为[" + cdcFile.getName() + "]。", e);
			}
			// Caching the parsed entry means later lookups for this id skip the file.
			this.cdcInfoMap.put(cdcId, info);// 添加此CDC信息到容器
			return info;
		}

		return null;
	}

	/**
	 * Non-recursive: only CDCs directly under the category are returned, not those in its
	 * subcategories.
	 */
	public List<CDCInfo> getCDCInfos(CategoryInfo categoryInfo) throws ESBException {
		if (categoryInfo == null) {
			throw new ESBException(ExceptionCode.CONF_CDC, "获取目录下所有CDC失败：目录信息CategoryInfo为空。");
		}
		List<CDCInfo> cdcInfos = new ArrayList<CDCInfo>();// 返回值
		Category cdcCategory = getCategory(categoryInfo);
		if (cdcCategory == null) {
			throw new ESBException(ExceptionCode.CONF_CDC, "获取目录下所有CDC失败：目录Category为空。");
		}

		cdcInfos.addAll(getCDCInfosByCategory(cdcCategory,false));

		return cdcInfos;
	}


	/**
	 * An id counts as existing if it is cached or if a CDC resource with that id is registered,
	 * even when its config file has not been loaded.
	 */
	public boolean exists(String cdcId) throws ESBException {
		if (StringUtil.isNullOrEmpty(cdcId)) {
			throw new ESBException(ExceptionCode.CONF_CDC, "判断CDC配置是否存在失败：CDC配置的id为空。");
		}
		CDCInfo info = this.cdcInfoMap.get(cdcId);
		if (info != null) {
			return true;
		}
		return com.fensalor.esb.base.category.Category.exist(CategoryType.CDC, cdcId);
	}

	/**
	 * Requires both the resource and its config file to exist already; it never creates them and
	 * has no rollback. The category is persisted before these checks, and authorization uses the
	 * same "add" action as create.
	 */
	public void update(CategoryInfo categoryInfo, CDCInfo cdcInfo) throws ESBException {
		if (categoryInfo == null) {
			throw new ESBException(ExceptionCode.CONF_CDC, "更新CDC失败：目录信息CategoryInfo为空。");
		}
		if (cdcInfo == null) {
			throw new ESBException(ExceptionCode.CONF_CDC, "更新CDC失败：CDC的配置模型CDCInfo为空。");
		}
		if (StringUtil.isNullOrEmpty(cdcInfo.getId())) {
			throw new ESBException(ExceptionCode.CONF_CDC, "更新CDC失败：CDC的配置模型CDCInfo的id为空。");
		}
		ResourceAuthHelper.auth(categoryInfo, CategoryType.CDC, cdcInfo.getId(), "add");

		String cdcId = cdcInfo.getId();
		ICategoryManager categoryManager = 
				CommInvoker.getLocalService(ICategoryManager.class);
		// 更新目录
		categoryManager.createOrUpdateCategory(CategoryType.CDC, categoryInfo);

		ResourceInfo resourceInfo = getResourceInfo(categoryInfo, cdcInfo);
		if (resourceInfo == null) {
			throw new ESBException(ExceptionCode.CONF_CDC, "更新CDC失败：CDC的配置模型资源不存在。");
		}
		File resourceFile = resourceInfo.getResourceDirectory();
		// 指定更新的目录下CDC的位置
		File file = new File(resourceFile, cdcId+".cdc");
		
		// This may load the stored entry from disk. A stored entry that is not COMMITTED blocks
		// the update, while a missing stored entry lets it continue.
		CDCInfo stored = getCDCInfoById(cdcId);
		if (stored != null && !CDCInfo.CDCStatus.COMMITTED.equals(stored.getCdcStatus())) {
			String errorMsg = "更新CDC失败：CDC配置的状态为[" + stored.getCdcStatus().name() + "]，不能更新。";
			if (logger.isLoggable(Level2.DEBUG)) {
				logger.debug(errorMsg);
			}
			throw new ESBException(ExceptionCode.CONF_CDC, errorMsg);
		}
		
		try {
			if (file == null || !file.exists()) {
				throw new ESBException(ExceptionCode.CONF_CDC, "更新CDC失败：CDC的配置文件不存在或者文件路径不正确。");
			}
			if (file.canWrite()) {
				// The status is reset to COMMITTED whatever the caller passed in.
				cdcInfo.setCdcStatus(CDCInfo.CDCStatus.COMMITTED);
				// 重新序列化
				JAXBUtil.marshToXmlBinding(CDCInfo.class, cdcInfo, file);
				// 更新cdcInfoMap
				this.cdcInfoMap.put(cdcId, cdcInfo);
			} else {
				throw new ESBException(ExceptionCode.CONF_CDC, "更新CDC失败：CDC配置文件没有写权限,文件为[" + file.toString() + "]");
			}
		} catch (JAXBException e) {
			String message = "更新CDC失败：持久化CDC配置文件失败。";
			if (logger.isLoggable(Level2.DEBUG)) {
				logger.debug(message);
			}
			throw new ESBException(ExceptionCode.CONF_CDC, message, e);
		}

		// 写入日志
		ESBLogger.log(OperationType.COMMIT, cdcId, cdcInfo.getName(),
				ResourceType.CDC, "更新CDC，id：" + cdcId + "，name："
						+ cdcInfo.getName());

		ESBEventHelper.putEvent(AuthIdTransformer.transformResourceInfo(resourceInfo), 
				cdcInfo.getName(),CategoryType.CDC, true, ESBOPEnum.UPDATE);
	}

	/**
	 * 得到目录下cdc配置信息对应的资源
	 *
	 * @param categoryInfo
	 *            cdc配置信息所在目录
	 * @param cdcInfo
	 *            cdc配置信息
	 * @throws ESBException
	 *            目录不存在时抛出
	 */
	private ResourceInfo getResourceInfo(CategoryInfo categoryInfo, CDCInfo cdcInfo) 
			throws ESBException {
		Category category = getCategory(categoryInfo);
		if (category == null) {
			String message = "CDC配置目录(" + categoryInfo.getPath() + ")不存在。";
			if (logger.isLoggable(Level2.DEBUG)) {
				logger.debug(message);
			}
			throw new ESBException(ExceptionCode.CONF_CDC, message);
		}
		// Callers treat a null result as meaning the id has no resource in this category yet.
		return category.getResourceInfo(cdcInfo.getId());
	}

	/**
	 * 根据categoryInfo的路径获取CDC目录下的Category
	 */
	private Category getCategory(CategoryInfo categoryInfo) {
		// The path is resolved under the CDC root; callers check for a null result when the
		// category does not exist.
		Category category = this.cdcCategory.getCategory(categoryInfo.getPath());

		return category;
	}

	/**
	 * 返回此目录下资源的CDC配置。recursive为true时递归遍历子目录返回CDC配置
	 *
	 * @param cdcCategory
	 * @param recursive
	 */
	private synchronized List<CDCInfo> getCDCInfosByCategory(
			Category cdcCategory,boolean recursive) throws ESBException {
		// Synchronized, and recursion re-enters on the same instance. Subcategory results come
		// before the direct resources. Resources whose config cannot be found are skipped.
		// Example: category A holds x and its child B holds y; recursive gives [y, x],
		// non-recursive gives [x].
		List<CDCInfo> cdcInfos = new ArrayList<CDCInfo>();// 返回值
		Map<String, Category> childCategoryMap = cdcCategory.getChildren();
		Map<String, ResourceInfo> childResourceMap = cdcCategory.getResourceInfos();

		if (recursive&&childCategoryMap.size() > 0) {
			Iterator<Map.Entry<String, Category>> it = childCategoryMap.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry<String, Category> entry = it.next();
				Category category = entry.getValue();
				cdcInfos.addAll(getCDCInfosByCategory(category,true));
			}
		}

		if (childResourceMap.size() > 0) {
			Iterator<Map.Entry<String, ResourceInfo>> it = childResourceMap.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry<String, ResourceInfo> entry = it.next();
				ResourceInfo info = entry.getValue();
				CDCInfo cdcInfo = getCDCInfoById(info.getId());
				if (cdcInfo != null) {
					cdcInfos.add(cdcInfo);
				}
			}
		}

		return cdcInfos;
	}

	public List<CDCInfo> getCDCInfosByCategoryId(String categoryId) throws ESBException {
		CategoryInfo categoryInfo = null;
		// If the id resolves to null, getCDCInfos throws its empty-category error.
		categoryInfo = Category.getCategoryInfo(CategoryType.CDC, categoryId);
		return getCDCInfos(categoryInfo);
	}
}
