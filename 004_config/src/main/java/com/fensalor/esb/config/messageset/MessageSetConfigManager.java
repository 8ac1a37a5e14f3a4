/*
 * Stores, reads, lists and deletes message-set files kept as resources in the category tree that
 * CategoryConfigService returns for each CategoryType, and parses XSD or WSDL from a URL. Public
 * operations first check their arguments through the chained checkNotNull overloads, then resolve
 * the category by path and run ResourceAuthHelper checks where needed. File reads and writes are
 * confined to the resource's own directory by checkInResourceDirectory. A successful create or
 * single delete logs through both loggers and posts an event through ESBEventHelper, while
 * deleteCategory walks a whole subtree through recursionDeleteResouces.
 */
package com.fensalor.esb.config.messageset;

import com.fensalor.esb.base.category.AuthIdTransformer;
import com.fensalor.esb.base.category.Category;
import com.fensalor.esb.base.category.CategoryInfo;
import com.fensalor.esb.base.category.CategoryInfoRoot;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.category.ResourceInfo;
import com.fensalor.esb.base.common.wrapper.DTOWrapper;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.log.ESBLogger;
import com.fensalor.esb.base.log.OperationType;
import com.fensalor.esb.base.resource.messageset.IMessageSetConfigManager;
import com.fensalor.esb.base.resource.sync.ESBOPEnum;
import com.fensalor.esb.base.util.io.FileUtil;
import com.fensalor.esb.config.category.mbean.CategoryConfigService;
import com.fensalor.esb.config.helper.ESBEventHelper;
import com.fensalor.esb.config.resource.ResourceAuthHelper;
import com.fensalor.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageSetConfigManager implements IMessageSetConfigManager {
	/**
	 * Static, so all instances share it; it is keyed by resource id, and recursionDeleteResouces
	 * removes the id of each resource it deletes.
	 */
	private static Map<String, byte[]> msId2ContentMap = new HashMap<String, byte[]>();
	
	private static Logger logger = Logger.getLogger(MessageSetConfigManager.class.getName());

	public boolean create(CategoryInfo categoryInfo, CategoryType msType,
			String id, String name, byte[] bytes) throws ESBException {
		checkNotNull(categoryInfo,id,msType);
		if (bytes == null)
			throw new ESBException(ExceptionCode.CONF_MESSAGESET,
					"message file content  can not be null");
		// Authorization runs before the category is looked up or any entry is created, so a
		// rejected call changes nothing.
		ResourceAuthHelper.auth(categoryInfo, msType, id, "add");
		Category category = getMessageSetFileDir(categoryInfo, msType);
		// create also saves an existing message set again; on failure only an entry made by
		// this call is removed.
		boolean existed = category.hasResourceInfo(id);
		ResourceInfo resourceInfo = category.createResourceInfo(id, name, null);
		
		// An id that contains a dot is used as the file name unchanged, so "order.xsd" stays
		// "order.xsd", while "order" becomes "order.xml".
		File file = new File(resourceInfo.getResourceDirectory(),id.indexOf('.')!=-1?id:id+".xml");
		try {
			// The path check runs before writing, so an id such as "../x" that resolves outside
			// the resource directory fails with ESBException and falls into the cleanup below.
			checkInResourceDirectory(resourceInfo, file);
			FileUtil.writeByteArrayToFile(file, bytes);
		} catch (IOException e) {
			if (!existed) {
				category.deleteResourceInfo(id);
			}
			throw new ESBException(ExceptionCode.CONF_MESSAGESET, "创建文件失败："+name,e);
		} catch (ESBException e) {
			if (!existed) {
				category.deleteResourceInfo(id);
			}
			throw e;
		}
		logger.info("提交消息集成功："+id+"("+name+")");
		// The commit log and the ADD event happen only after the file is written; either failure
		// path above rethrows before reaching them.
		ESBLogger.log(OperationType.COMMIT, id, id, ESBLogger
				.transformCategoryToResource(msType), "创建消息集，id："
				+ id + " , name：" + name);
		ESBEventHelper.putEvent(AuthIdTransformer.transformResourceInfo(resourceInfo), name,
				CategoryType.MESSAGESET, true, ESBOPEnum.ADD);
		return true;
	}

	public byte[] getMessageSet(String categoryPath, CategoryType msType,
			String messageName,String typeName) throws ESBException {
		checkNotNull(categoryPath,messageName,msType,typeName);
		byte[] result = null;
		Category currentCategory = CategoryConfigService.INSTANCE
				.getCategory(msType).getCategory(categoryPath);
		if(currentCategory==null)
			throw new ESBException(ExceptionCode.CONF_MESSAGESET, "can not get this messageSet content ,because this category is not  exists:"+categoryPath);
		ResourceInfo resourceInfo = currentCategory
				.getResourceInfo(messageName);
		if (resourceInfo == null)
			throw new ESBException(ExceptionCode.CONF_MESSAGESET,
					"This resource is not exists:" + messageName);
		
		// Lookup order: for typeName "xsd" (any case) try messageName.xsd, then fall back to the
		// name create used: messageName itself if it has an extension, otherwise messageName.xml.
		File file = new File(resourceInfo.getResourceDirectory(),"xsd".equalsIgnoreCase(typeName)?messageName+".xsd":messageName+".xml");
		if(!file.exists())
			file = new File(resourceInfo.getResourceDirectory(),messageName.indexOf('.')!=-1?messageName:messageName+".xml");
		
		// If no file was found, CSV and FIXLENGTH types get one more try: the resource's name plus
		// ".xml" in the same directory as the last file tried.
		if(!file.exists()){
			if(CategoryType.CSV.equals(msType)||CategoryType.FIXLENGTH.equals(msType)){
				String filePath = file.getParent()+File.separator+resourceInfo.getName()+".xml";
				file = new File(filePath);
			}
			if(!file.exists())
				throw new ESBException(ExceptionCode.CONF_MESSAGESET,"文件不存在，获取失败");
		}
		// The path is checked on reads too, because messageName goes straight into the file path.
		checkInResourceDirectory(resourceInfo, file);
		try {
			result = FileUtil.readFileToByteArray(file);
		} catch (IOException e) {
			throw new ESBException(ExceptionCode.CONF_MESSAGESET, "读取文件失败："+messageName,e);
		}
		
		return result;
	}

	public boolean exists(String categoryPath, CategoryType msType,
			String messageName) throws ESBException {
		checkNotNull(categoryPath,messageName,msType);
		Category currentCategory = CategoryConfigService.INSTANCE
				.getCategory(msType).getCategory(categoryPath);
		// A missing category yields false here, whereas getMessageSet and doDelete throw for the
		// same case.
		if(currentCategory==null)
			return false;
		return currentCategory.hasResourceInfo(messageName);
	}

	public List<String> listMessageSetNames(CategoryInfo categoryInfo,
			CategoryType msType) throws ESBException {
		// An empty messageName is passed because only categoryInfo and msType need checking, and
		// "" passes the null check.
		checkNotNull(categoryInfo, "",msType);
		Category category = getMessageSetFileDir(categoryInfo, msType);
		// The keys are copied into a new list, so the caller's list does not track later changes
		// to the category.
		List<String> names = new ArrayList<String>(category.getResourceInfos()
				.keySet());
		return names;
	}

	public boolean delete(String categoryPath, CategoryType msType,
			String id) throws ESBException {
		// The auth flag set to true makes doDelete check the "delete" action once the category is
		// found.
		return doDelete(categoryPath, msType, id, true);
	}

	public boolean deleteIfCanAction(String categoryPath, CategoryType msType,
			String id, String action) throws ESBException {
		// The caller's own action is authorized here, so doDelete is told to skip its "delete"
		// check.
		ResourceAuthHelper.auth(msType, id, action);
		return doDelete(categoryPath, msType, id, false);
	}

	public boolean deleteCategory(CategoryInfo categoryInfo, CategoryType msType)
			throws ESBException {
		checkNotNull(categoryInfo, "",msType);
		Category dir = getMessageSetFileDir(categoryInfo, msType);
		// A root category, meaning one with no parent or one given as CategoryInfoRoot, keeps its
		// own node and loses only its contents; any other category is removed as well.
		if (dir.getParent() == null||categoryInfo instanceof CategoryInfoRoot)// 如果为根目录，则只删除目录下的所有资源
			recursionDeleteResouces(dir, true);
		else
			recursionDeleteResouces(dir, false);

		ESBLogger.log(OperationType.DELETE, null, null, ESBLogger
				.transformCategoryToResource(msType), "删除消息集目录，path："+categoryInfo.getNamePath());
		
		return true;

	}

	private boolean doDelete(String categoryPath, CategoryType msType,
			String id, boolean auth) throws ESBException {
		// The category must exist before authorization runs; a missing category or resource throws
		// and nothing is deleted.
		checkNotNull(categoryPath,id,msType);
		Category currentCategory = CategoryConfigService.INSTANCE
				.getCategory(msType).getCategory(categoryPath);
		if(currentCategory==null)
			throw new ESBException(ExceptionCode.CONF_MESSAGESET, "can not delete this messageSet ,because this category is not  exists:"+categoryPath);
		if (auth)
			ResourceAuthHelper.auth(msType, id, "delete");
		ResourceInfo resourceInfo = currentCategory.getResourceInfo(id);
		if(resourceInfo==null){
			throw new ESBException(ExceptionCode.CONF_TRIGGER,"数据集不存在，名称："+id);
		}
        // The name is read before delete so that the log line and the event can still use it.
        String name = resourceInfo.getName();
        resourceInfo.delete();
        logger.info("删除消息集成功："+id+"("+name+")");
		ESBLogger.log(OperationType.DELETE, id, id, ESBLogger
				.transformCategoryToResource(msType), "删除消息集资源，id："
				+ id + " , name：" + name);
		ESBEventHelper.putEvent(AuthIdTransformer.transformResourceInfo(resourceInfo), name,
				CategoryType.MESSAGESET, true, ESBOPEnum.DELETE);
		return true;
	}

	private void recursionDeleteResouces(Category dir, boolean isRootCategory)
			throws ESBException {
		// The loops run over copied lists, so deletions made during a loop do not act on the
		// collection being iterated.
		List<ResourceInfo> resourceInfos = new ArrayList<ResourceInfo>(dir
				.getResourceInfos().values());
		for (ResourceInfo info : resourceInfos) {
			dir.deleteResourceInfo(info.getId());
			msId2ContentMap.remove(info.getId());
		}

		// 递归处理子目录
		List<Category> childrens = new ArrayList<Category>(dir.getChildren()
				.values());
		// Children are always passed false, so below the starting category every sub-category node
		// is deleted after its contents.
		for (Category category : childrens)
			recursionDeleteResouces(category, false);

		if (!isRootCategory)
			dir.delete();
	}

	// 根据目录信息获取消息集目录
	private Category getMessageSetFileDir(CategoryInfo categoryInfo,
			CategoryType msType) throws ESBException {
		Category messageSetCategory = CategoryConfigService.INSTANCE
				.getCategory(msType);
		Category category = messageSetCategory
				.getCategory(categoryInfo.getPath());
		// A path that does not match any category in the type's tree is an error, not an empty
		// result.
		if (category == null)
			throw new ESBException(ExceptionCode.CONF_MESSAGESET,
					"can not fine this category " + categoryInfo.getName());
		return category;
	}
	
	private static void checkInResourceDirectory(ResourceInfo resourceInfo, File file)
			throws ESBException {
		try {
			// Canonical paths resolve "..", "." and symbolic links. A trailing separator is added
			// before the prefix test, so with base /data/ms a target of /data/ms2/x fails the test
			// against "/data/ms/" even though it starts with "/data/ms".
			String base = new File(resourceInfo.getResourceDirectory(), ".").getCanonicalPath();
			String target = file.getCanonicalPath();
			if (!target.startsWith(base.endsWith(File.separator) ? base : base + File.separator))
				throw new ESBException(ExceptionCode.CONF_MESSAGESET,
						"invalid message file name: " + file.getName());
		} catch (IOException e) {
			throw new ESBException(ExceptionCode.CONF_MESSAGESET,
					"invalid message file name: " + file.getName(), e);
		}
	}

	private void checkNotNull(String categoryPath, String messageName,
			CategoryType msType,String typeName) throws ESBException {
		// The overloads chain in a fixed order: typeName first, then categoryPath, messageName and
		// msType, and the first null found is the one reported.
		if (typeName == null)
			throw new ESBException(ExceptionCode.CONF_MESSAGESET,
					"typeName info can not be null");
		checkNotNull(categoryPath,messageName,msType);
	}
	
	private void checkNotNull(String categoryPath, String messageName,
			CategoryType msType) throws ESBException {
		if (categoryPath == null)
			throw new ESBException(ExceptionCode.CONF_MESSAGESET,
					"category info can not be null");
		checkNotNull(messageName, msType);
	}

	private void checkNotNull(CategoryInfo categoryInfo, String messageName,
			CategoryType msType) throws ESBException {
		if (categoryInfo == null)
			throw new ESBException(ExceptionCode.CONF_MESSAGESET,
					"category info can not be null");
		checkNotNull(messageName, msType);
	}

	private void checkNotNull(String messageName, CategoryType msType)
			throws ESBException {
		if (messageName == null)
			throw new ESBException(ExceptionCode.CONF_MESSAGESET,
					"messageName info can not be null");
		if (msType == null)
			throw new ESBException(ExceptionCode.CONF_MESSAGESET,
					"msType  can not be null");
	}
	
	/**
	 * 按代理类型解析URL指向的xsd或wsdl
	 */
	public synchronized DTOWrapper<? extends Serializable> loadSchemaInfo(URL url,PROXY_TYPE proxyType)
			throws ESBException {
		// The method is synchronized, so one manager instance parses only one URL at a time, using
		// the static shared proxies from DesignerNetProxy.
		if(url==null)
			throw new ESBException(ExceptionCode.CONF_MESSAGESET, "URL is null");
		if(proxyType==null)
			throw new ESBException(ExceptionCode.CONF_MESSAGESET, "proxy-type is null");
		// Types are matched by getName() rather than by identity.
		if(proxyType.getName().equals(PROXY_TYPE.XSD.getName()))
			return DesignerNetProxy.xsdDesignerNetProxy.invoke(url);
		else if(proxyType.getName().equals(PROXY_TYPE.WSDL.getName()))
			return DesignerNetProxy.wsdlDesignerNetProxy.invoke(url);
		// Any type other than XSD and WSDL reaches this line and is rejected.
		throw new ESBException(ExceptionCode.CONF_MESSAGESET, "unKown proxy-type:"+proxyType.getName());
	}
}
