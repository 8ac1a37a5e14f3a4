/*
 * Keeps certificate configuration resources, each stored as a pair of files in its resource
 * directory: an XML model named id.xml and a raw byte file named id.par. Create and update check
 * existence, authorize, write both files through saveCertificateConfig, refresh an in-memory
 * cache, then log and raise a sync event. Lookups go through four per-type HashMaps that exists()
 * fills lazily by unmarshalling the XML model from disk. Deletes remove resource infos from their
 * categories and evict cache entries, and deleteCategory walks category trees depth-first.
 */
package com.fensalor.esb.config.certificate;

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
import com.fensalor.esb.base.resource.certificate.ICertificateConfigManager;
import com.fensalor.esb.base.resource.certificate.model.CertificateConfigInfo;
import com.fensalor.esb.base.resource.sync.ESBOPEnum;
import com.fensalor.esb.base.util.io.FileUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.base.util.xml.JAXBUtil;
import com.fensalor.esb.config.category.mbean.CategoryConfigService;
import com.fensalor.esb.config.helper.ESBEventHelper;
import com.fensalor.esb.config.resource.ResourceAuthHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

public class CertificateConfigManager implements ICertificateConfigManager{
	private ICategoryManager categoryManager = null;
	/**
	 * Cache maps keyed by id, one per supported type. Other category types are never stored (see
	 * the default branches), so for them exists() asks Category.exist on every call and
	 * getInfoFromCache returns null.
	 */
	private Map<String, CertificateConfigInfo> clientKeystore = new HashMap<String, CertificateConfigInfo>();
	private Map<String, CertificateConfigInfo> clientTrustlist = new HashMap<String, CertificateConfigInfo>();
	private Map<String, CertificateConfigInfo> serverKeystore = new HashMap<String, CertificateConfigInfo>();
	private Map<String, CertificateConfigInfo> serverTrustlist = new HashMap<String, CertificateConfigInfo>();

	/**
	 * The category manager is only null-checked in create and update; it is not otherwise called
	 * here.
	 */
	public CertificateConfigManager() throws ESBException {
		this.categoryManager = CommInvoker.getLocalService(ICategoryManager.class);
	}
	
	/**
	 * The order is: duplicate check first (which may load the model from disk), then the category
	 * manager check, then authorization, and only then is the resource info created. The later
	 * failure paths can therefore undo it with resourceInfo.delete().
	 */
	@Override
	public boolean create(CategoryInfo categoryInfo, CategoryType type,
			CertificateConfigInfo info, byte[] contents) throws ESBException {
		if (exists(info.getId(), type)) {
			throw new ESBException(ExceptionCode.CONF_CERTIFICATE_CONFIG, "证书管理" + info.getName() + "(" + info.getId() + ")" + "已存在。");
		}
		
		if (this.categoryManager == null) {
			throw new ESBException(ExceptionCode.CONF_PROCESS, "类别管理系统出错。");
		}
		
		ResourceAuthHelper.auth(type, info.getId(), "add");
		
		// Looks up the target category by path under the tree for this type. createResourceInfo
		// receives a null third argument.
		Category category = CategoryConfigService.INSTANCE.getCategory(type).getCategory(categoryInfo.getPath());
		ResourceInfo resourceInfo = category.createResourceInfo(info.getId(), info.getName(), null);
		
		File infoFile = new File(resourceInfo.getResourceDirectory(), info.getId() + ".xml");
		// A file already present, left from earlier, is reused rather than treated as an error;
		// saveCertificateConfig overwrites it.
		if (!infoFile.exists()) {
			try {
				infoFile.createNewFile();
			} catch (IOException e) {
				resourceInfo.delete();
				throw new ESBException(ExceptionCode.CONF_CERTIFICATE_CONFIG, "创建证书管理" + info.getName() + "(" + info.getId() + ")" + "模型文件出错");
			}
		}
		
		File contentsFile = new File(resourceInfo.getResourceDirectory(), info.getId() + ".par");
		if (!contentsFile.exists()) {
			try {
				contentsFile.createNewFile();
			} catch (IOException e) {
				resourceInfo.delete();
				throw new ESBException(ExceptionCode.CONF_CERTIFICATE_CONFIG, "创建证书管理" + info.getName() + "(" + info.getId() + ")" + "配置压缩文件出错");
			}
		}
		
		saveCertificateConfig(infoFile, contentsFile, info, contents);
		// The cache is filled only after both files are written, so a failed save leaves no cache
		// entry for the new id.
		addCache(info, type);
		ESBLogger.log(OperationType.COMMIT, info.getId(), info.getName(), 
				ESBLogger.transformCategoryToResource(type), "创建证书，id：" + info.getId() + ", name："+ info.getName());
		
		ESBEventHelper.putEvent(AuthIdTransformer.transformResourceInfo(resourceInfo), info.getName(), type, true, ESBOPEnum.ADD);

		return true;
	}

	/**
	 * Unlike create, this requires both files to be present and never creates them. It also never
	 * moves the resource to another category.
	 */
	@Override
	public boolean update(CategoryType type, CertificateConfigInfo info,
			byte[] contents) throws ESBException {
		if (!exists(info.getId(), type)) {
			throw new ESBException(ExceptionCode.CONF_CERTIFICATE_CONFIG, "证书管理" + info.getName() + "(" + info.getId() + ")" + "不存在。");
		}
		
		if (this.categoryManager == null) {
			throw new ESBException(ExceptionCode.CONF_CERTIFICATE_CONFIG, "类别管理系统出错。");
		}
		
		ResourceInfo resourceInfo = Category.getResourceInfo(type, info.getId());
		ResourceAuthHelper.auth(type, info.getId(), "add");
		File infoFile = new File(resourceInfo.getResourceDirectory(), info.getId() + ".xml");
		if (!infoFile.exists()) {
			throw new ESBException(ExceptionCode.CONF_CERTIFICATE_CONFIG, "创建证书管理" + info.getName() + "(" + info.getId() + ")" + "模型文件不存在");
		}
		
		File contentsFile = new File(resourceInfo.getResourceDirectory(), info.getId() + ".par");
		if (!contentsFile.exists()) {
			throw new ESBException(ExceptionCode.CONF_CERTIFICATE_CONFIG, "创建证书管理" + info.getName() + "(" + info.getId() + ")" + "配置压缩文件不存在");
		}
		
		saveCertificateConfig(infoFile, contentsFile, info, contents);
		// Replaces the cached entry with the caller's info object, so later reads return this
		// instance.
		addCache(info, type);
		
		ESBLogger.log(OperationType.COMMIT, info.getId(), info.getName(), 
				ESBLogger.transformCategoryToResource(type), "更新证书，id：" + info.getId() + ", name："+ info.getName());
		ESBEventHelper.putEvent(AuthIdTransformer.transformResourceInfo(resourceInfo), info.getName(), type, true, ESBOPEnum.UPDATE);
		
		return true;
	}

	@Override
	public boolean delete(String id, CategoryType type) throws ESBException {
		// Authorization with the "delete" action happens inside doDelete.
		return doDelete(id, type, true);
	}

	@Override
	public boolean deleteIfCanAction(String id, CategoryType type,
			String action) throws ESBException {
		// Checks the action the caller names, then passes false so doDelete skips its own "delete"
		// check.
		ResourceAuthHelper.auth(type, id, action);
		return doDelete(id, type, false);
	}

	@Override
	public boolean deleteCategory(CategoryInfo categoryInfo, CategoryType type) throws ESBException {
		if (categoryInfo == null) {
			throw new ESBException(ExceptionCode.CONF_CERTIFICATE_CONFIG, "删除失败：类别信息为空。");
		}
		
		Category delCategory = CategoryConfigService.INSTANCE.getCategory(type).getCategory(categoryInfo.getPath());
		if (delCategory == null) {
			throw new ESBException(ExceptionCode.CONF_CERTIFICATE_CONFIG, "类别" + categoryInfo.getName() + "(" + categoryInfo.getId() + ")" + "不存在。");
		}
		
		// A root category has no parent to detach from, so it stays in place. Its children are
		// removed recursively and its own resources are deleted directly. Any other category is
		// removed whole, itself included.
		if (delCategory.getParent() == null) {
			for (Iterator<Category> iter = delCategory.getChildren().values().iterator(); iter.hasNext();) {
				Category category = iter.next();
				deleteWholeCategoryProcesses(category);
			}
			// The keys are copied into a list first, so the loop does not iterate the map that
			// deleteResourceInfo works on.
			List<String> delIDs = new ArrayList<String>(delCategory.getResourceInfos().keySet());
			for (String id : delIDs) {
                delCategory.deleteResourceInfo(id);
                removeCache(id, type);
			}
		} else {
			deleteWholeCategoryProcesses(delCategory);
		}
		return true;
	}

	@Override
	public byte[] getCertificateConfigContents(String id, CategoryType type)
			throws ESBException {
		// exists() also loads the model into the cache as a side effect. The whole .par file is
		// then read into memory.
		if (!exists(id, type)) {
			throw new ESBException(ExceptionCode.CONF_CERTIFICATE_CONFIG, "证书管理" + id + "不存在。");
		}
		
		ResourceInfo resourceInfo = Category.getResourceInfo(type, id);
		File contentsFile = new File(resourceInfo.getResourceDirectory(), id + ".par");
		byte[] contents;
		try {
			contents = FileUtil.readFileToByteArray(contentsFile);
		} catch (IOException e) {
			throw new ESBException(ExceptionCode.CONF_CERTIFICATE_CONFIG, "读证书管理" + id + "配置压缩文件出错");
		}
		return contents;
	}

	@Override
	public CertificateConfigInfo getCertificateConfigInfo(String id, CategoryType type)
			throws ESBException {
		if (StringUtil.isNullOrEmpty(id)) {
			throw new ESBException(ExceptionCode.CONF_CERTIFICATE_CONFIG, "获取证书管理失败：ID为空。");
		}

		// Reads the cache only. A resource on disk that no exists() call has loaded yet comes back
		// as null, for example right after a new instance is built. Type must not be null, because
		// the switch in getInfoFromCache throws NullPointerException on a null enum.
		return getInfoFromCache(id, type);
	}

	@Override
	public List<CertificateConfigInfo> getCertificateConfigs(CategoryInfo categoryInfo,
			CategoryType type) throws ESBException {
		List<CertificateConfigInfo> allInfos = new ArrayList<CertificateConfigInfo>();
		
		Category category = CategoryConfigService.INSTANCE.getCategory(type).getCategory(categoryInfo.getPath());
		for (ResourceInfo res : category.getResourceInfos().values()) {
			// exists() puts the model into the cache, so the following getCertificateConfigInfo
			// finds it instead of returning null.
			if (exists(res.getId(), type)) {
				allInfos.add(getCertificateConfigInfo(res.getId(), type));
			} 
		}

		return allInfos;
	}

	@Override
	public boolean exists(String id, CategoryType type) throws ESBException {
		if (StringUtil.isNullOrEmpty(id)) {
			throw new ESBException(ExceptionCode.CONF_CERTIFICATE_CONFIG, "查询证书管理失败：ID为空。");
		}
		
		if (type == null) {
			throw new ESBException(ExceptionCode.CONF_CERTIFICATE_CONFIG, "查询证书管理失败：证书类别为空。");
		}
		
		// A cache hit returns at once. Otherwise the category registry decides, and a registered
		// resource has its id.xml unmarshalled and cached. A model that cannot be read throws
		// rather than returning false.
		if (getInfoFromCache(id, type) != null) {
			return true;
		}
		if (Category.exist(type, id)) {
			ResourceInfo info = Category.getResourceInfo(type, id);
			CertificateConfigInfo certificateInfo = getModel(info);
			addCache(certificateInfo, type);
			return true;
		}
		return false;
	}
	
	/**
	 * Existence is checked before authorization, so an unknown id fails with "not found" even for
	 * a caller without rights. The auth flag lets deleteIfCanAction replace the default "delete"
	 * check with its own.
	 */
	private boolean doDelete(String id, CategoryType type, boolean auth) throws ESBException {
		if (!exists(id, type)) {
			throw new ESBException(ExceptionCode.CONF_CERTIFICATE_CONFIG, "证书管理" + id + "不存在。");
		}
		ResourceInfo resourceInfo = Category.getResourceInfo(type, id);
		if (auth) {
			ResourceAuthHelper.auth(type, id, "delete");
		}
		// The resource is removed first and then evicted from the cache. The name used for the log
		// is read from the same resourceInfo afterwards.
		resourceInfo.delete();
		removeCache(id, type);
		ESBLogger.log(OperationType.DELETE, id, resourceInfo.getName(), 
				ESBLogger.transformCategoryToResource(type), "删除证书，id：" + id + ", name："+ resourceInfo.getName());
		ESBEventHelper.putEvent(AuthIdTransformer.transformResourceInfo(resourceInfo), id, type, true, ESBOPEnum.DELETE);
		return true;
	}
	
	/**
	 * The XML model is written first. If marshalling fails, the contents file is left untouched.
	 * The FileOutputStream truncates any existing .par file, and contents must not be null because
	 * write(null) throws NullPointerException.
	 */
	private void saveCertificateConfig(File infoFile, File contentsFile, CertificateConfigInfo info, byte[] contents) throws ESBException {
		try {
			JAXBUtil.marshToXmlBinding(CertificateConfigInfo.class, info, infoFile);
		} catch (JAXBException e) {
			throw new ESBException(ExceptionCode.CONF_CERTIFICATE_CONFIG, "保存证书管理" + info.getId() + "模型文件出错");
		}
		
		FileOutputStream processOutputStream = null;
		try {
			processOutputStream = new FileOutputStream(contentsFile);
			processOutputStream.write(contents);
			processOutputStream.flush();
		} catch (IOException e) {
			throw new ESBException(ExceptionCode.CONF_PROCESS, "保存证书管理" + info.getId() + "配置压缩文件出错。");
		} finally {
			// The stream is closed in finally even when write fails. Errors on close are ignored,
			// so they never replace the original exception.
			if (processOutputStream != null) {
				try {
					processOutputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Works post-order: child categories first, then this category's resources, then the category
	 * itself is detached from its parent. The parent must not be null, which is why deleteCategory
	 * never passes a root. Cache eviction uses the category's own type.
	 */
	private void deleteWholeCategoryProcesses(Category categoryRoot) throws ESBException {
		Category parentCategory = categoryRoot.getParent();
		if (!categoryRoot.getChildren().isEmpty()) {
			for (Iterator<Category> iter = categoryRoot.getChildren().values().iterator(); iter.hasNext();) {
				Category categoryChild = iter.next();
				deleteWholeCategoryProcesses(categoryChild);
			}
		}
		List<String> delIDs = new ArrayList<String>(categoryRoot.getResourceInfos().keySet());
		for (String id: delIDs) {
			categoryRoot.deleteResourceInfo(id);
			removeCache(id, categoryRoot.getType());
		}
		try {
			parentCategory.deleteChild(categoryRoot.getId());
		} catch (ESBException e) {
			throw new ESBException(ExceptionCode.CONF_CERTIFICATE_CONFIG, "删除类别文件夹" + categoryRoot.getId() + "出错。", e);
		}
	}
	
	/**
	 * Reads the model from the same id.xml path that saveCertificateConfig writes.
	 */
	private CertificateConfigInfo getModel(ResourceInfo resInfo) throws ESBException {
		File file = new File(resInfo.getResourceDirectory(), resInfo.getId() + ".xml");
		try {
			return JAXBUtil.unmarshToObjBinding(CertificateConfigInfo.class, file);
		} catch (JAXBException e) {
			throw new ESBException(ExceptionCode.CONF_CERTIFICATE_CONFIG, "读取证书管理模型" + resInfo.getName() + "(" + resInfo.getId() + ")" + "失败");
		}
	}
	
	/**
	 * Entries are keyed by info.getId(). Types outside the four cached ones are silently ignored.
	 */
	private void addCache(CertificateConfigInfo info, CategoryType type) {
		switch(type) {
		case CLIENT_KEYSTORE:
			clientKeystore.put(info.getId(), info);
			break;
		case CLIENT_TRUSTLIST:
			clientTrustlist.put(info.getId(), info);
			break;
		case SERVER_KEYSTORE:
			serverKeystore.put(info.getId(), info);
			break;
		case SERVER_TRUSTLIST:
			serverTrustlist.put(info.getId(), info);
			break;
		default:
			break;
		}
	}
	
	private void removeCache(String id, CategoryType type) {
		switch(type) {
		case CLIENT_KEYSTORE:
			clientKeystore.remove(id);
			break;
		case CLIENT_TRUSTLIST:
			clientTrustlist.remove(id);
			break;
		case SERVER_KEYSTORE:
			serverKeystore.remove(id);
			break;
		case SERVER_TRUSTLIST:
			serverTrustlist.remove(id);
			break;
		default:
			break;
		}
	}
	
	/**
	 * A null result means either not cached yet or an uncached type. Callers such as exists() fall
	 * back to the category registry for both cases.
	 */
	private CertificateConfigInfo getInfoFromCache(String id, CategoryType type) {
		switch(type) {
		case CLIENT_KEYSTORE:
			return clientKeystore.get(id);
		case CLIENT_TRUSTLIST:
			return clientTrustlist.get(id);
		case SERVER_KEYSTORE:
			return serverKeystore.get(id);
		case SERVER_TRUSTLIST:
			return serverTrustlist.get(id);
		default:
			break;
		}
		return null;
	}
}
