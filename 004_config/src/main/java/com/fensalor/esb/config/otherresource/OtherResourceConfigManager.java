/*
 * Manages arbitrary files stored under the OTHER_RESOURCES category tree, with no state of its
 * own; each call resolves categories through CategoryConfigService. create authorizes the call,
 * registers a resource entry in the target category and writes the bytes to a file named after the
 * resource's name. Reads and deletes look resources up by category path and id. Single deletes go
 * through doDelete, which removes the resource and publishes a DELETE event, and deleteCategory
 * empties a category tree recursively. Successful creates and deletes write an operation log
 * entry.
 */
package com.fensalor.esb.config.otherresource;

import com.fensalor.esb.base.category.AuthIdTransformer;
import com.fensalor.esb.base.category.Category;
import com.fensalor.esb.base.category.CategoryInfo;
import com.fensalor.esb.base.category.CategoryInfoRoot;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.category.ResourceInfo;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.log.ESBLogger;
import com.fensalor.esb.base.log.OperationType;
import com.fensalor.esb.base.resource.otherresource.IOtherResourceConfigManager;
import com.fensalor.esb.base.resource.sync.ESBOPEnum;
import com.fensalor.esb.base.util.io.FileUtil;
import com.fensalor.esb.config.category.mbean.CategoryConfigService;
import com.fensalor.esb.config.helper.ESBEventHelper;
import com.fensalor.esb.config.resource.ResourceAuthHelper;
import com.fensalor.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 其它资源管理
 *
 */
public class OtherResourceConfigManager implements IOtherResourceConfigManager {

    private static Logger logger = Logger.getLogger(OtherResourceConfigManager.class.getName());

    @Override
    public boolean create(CategoryInfo categoryInfo, String id, String name, byte[] bytes) throws ESBException {
        // Null content is rejected before authorization; an empty array is accepted and produces
        // an empty file.
        if (bytes == null) {
            throw new ESBException(ExceptionCode.CONF_OTHERRESOURCE, "resource file content can not be null");
        }
        // Authorization runs before any category change, so a denied call leaves nothing
        // registered.
        ResourceAuthHelper.auth(categoryInfo, CategoryType.OTHER_RESOURCES, id, "add");

        Category category = getOtherResourceFileDir(categoryInfo);
        ResourceInfo resourceInfo = category.createResourceInfo(id, name, null);
        // The file takes the resource name, not its id, so several ids in one category may hold
        // files with different names.
        File file = new File(resourceInfo.getResourceDirectory(), name);
        // A name that resolves outside the resource directory, such as "../a.txt", is rejected and
        // its category entry removed first.
        if (!isInsideDirectory(new File(resourceInfo.getResourceDirectory(), ""), file)) {
            category.deleteResourceInfo(id);
            throw new ESBException(ExceptionCode.CONF_OTHERRESOURCE, "创建文件失败，名称不合法：" + name);
        }
        try {
            FileUtil.writeByteArrayToFile(file, bytes);
        } catch (IOException e) {
            throw new ESBException(ExceptionCode.CONF_OTHERRESOURCE, "创建文件失败：" + name, e);
        }
        logger.info("提交其它资源成功：" + id + "(" + name + ")");
        ESBLogger.log(OperationType.COMMIT, id, id, ESBLogger.transformCategoryToResource(CategoryType.OTHER_RESOURCES), "创建其它资源，id：" + id + " , name：" + name);
        // 注册变更
        ESBEventHelper.putEvent(AuthIdTransformer.transformResourceInfo(resourceInfo), name, CategoryType.OTHER_RESOURCES, true, ESBOPEnum.ADD);
        return true;
    }


    @Override
    public List<String> listOtherResourceNames(CategoryInfo category) throws ESBException {
        Category categoryInfo = getOtherResourceFileDir(category);
        // Copies the keys of the category's resource map into a new list, so callers may modify
        // the result freely.
        List<String> names = new ArrayList<String>(categoryInfo.getResourceInfos().keySet());
        return names;
    }

    @Override
    public boolean exists(String categoryPath, String id) throws ESBException {
        Category currentCategory = CategoryConfigService.INSTANCE.getCategory(CategoryType.OTHER_RESOURCES);
        currentCategory = currentCategory.getCategory(categoryPath);
        // An unknown category path reports false here, while doDelete and getOtherResourceContent
        // throw for the same case.
        if (currentCategory == null) {
            return false;
        }
        return currentCategory.hasResourceInfo(id);
    }

    @Override
    public boolean delete(String categoryPath, String id) throws ESBException {
        // Passing true makes doDelete authorize with the fixed action "delete".
        return doDelete(categoryPath, id, true);
    }

    @Override
    public boolean deleteIfCanAction(String categoryPath, String id, String action) throws ESBException {
        // Authorizes with the caller's action before the category is looked up, then tells
        // doDelete to skip its own check.
        ResourceAuthHelper.auth(CategoryType.OTHER_RESOURCES, id, action);
        return doDelete(categoryPath, id, false);
    }

    @Override
    public boolean deleteCategory(CategoryInfo category) throws ESBException, IOException {
        Category currentCategory = getOtherResourceFileDir(category);
        // For the root, resources and child categories are removed but the root category itself is
        // kept; otherwise the given category is deleted too.
        if (currentCategory.getParent() == null || category instanceof CategoryInfoRoot) {
            recursionDeleteResouces(currentCategory, true);
        } else {
            recursionDeleteResouces(currentCategory, false);
        }
        // One log entry covers the whole path; the recursive removal publishes no change events.
        ESBLogger.log(OperationType.DELETE, null, null,  ESBLogger.transformCategoryToResource(CategoryType.OTHER_RESOURCES), "删除其它资源目录，path：" + category.getNamePath());
        return true;
    }


    private boolean doDelete(String categoryPath, String id, boolean auth) throws ESBException {
        Category currentCategory = CategoryConfigService.INSTANCE.getCategory(CategoryType.OTHER_RESOURCES);
        currentCategory = currentCategory.getCategory(categoryPath);
        if (currentCategory == null) {
            // Unlike exists, a missing category is an error here.
            throw new ESBException(ExceptionCode.CONF_OTHERRESOURCE, "can not delete this resource ,because this category is not  exists:" + categoryPath);
        }
        if (auth) {
            // The check comes after the category lookup, so a missing category fails before
            // authorization.
            ResourceAuthHelper.auth(CategoryType.OTHER_RESOURCES, id, "delete");
        }
        ResourceInfo resourceInfo = currentCategory.getResourceInfo(id);
        if (resourceInfo == null) {
            throw new ESBException(ExceptionCode.CONF_OTHERRESOURCE, "资源不存在，名称：" + id);
        }
        // The name is read before deletion so it can still go into the log and the change event.
        String name = resourceInfo.getName();
        resourceInfo.delete();
        logger.info("删除资源成功：" + id + "(" + name + ")");
        ESBLogger.log(OperationType.DELETE, id, id, ESBLogger.transformCategoryToResource(CategoryType.OTHER_RESOURCES), "删除其它资源，id：" + id + " , name：" + name);
        // 注册变更
        ESBEventHelper.putEvent(AuthIdTransformer.transformResourceInfo(resourceInfo), name, CategoryType.OTHER_RESOURCES, true, ESBOPEnum.DELETE);
        return true;
    }

    private Category getOtherResourceFileDir(CategoryInfo categoryInfo) throws ESBException {
        Category otherResourceCategory = CategoryConfigService.INSTANCE.getCategory(CategoryType.OTHER_RESOURCES);
        // The path from categoryInfo is resolved against the OTHER_RESOURCES root, and the error
        // message reports the category name.
        Category category = otherResourceCategory.getCategory(categoryInfo.getPath());
        if (category == null) {
            throw new ESBException(ExceptionCode.CONF_OTHERRESOURCE, "can not fine this category " + categoryInfo.getName());
        }
        return category;
    }

    /**
     * Appending the separator stops "/res/a" from matching "/res/ab/f"; an IOException while
     * resolving counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void recursionDeleteResouces(Category dir, boolean isRootCategory) throws ESBException {
        // Resources are copied into a list first so the removals do not run against the map being
        // iterated.
        List<ResourceInfo> resourceInfos = new ArrayList<ResourceInfo>(dir.getResourceInfos().values());
        for (ResourceInfo info : resourceInfos) {
            dir.deleteResourceInfo(info.getId());
        }
        // Children always pass false, so every descendant is emptied and then deleted, going
        // depth-first from the bottom up.
        List<Category> childrens = new ArrayList<Category>(dir.getChildren().values());
        for (Category category : childrens) {
            recursionDeleteResouces(category, false);
        }
        if (!isRootCategory) {
            dir.delete();
        }
    }

    @Override
    public byte[] getOtherResourceContent(String categoryPath, String resourceName) throws ESBException {
        byte[] result = null;
        Category currentCategory = CategoryConfigService.INSTANCE.getCategory(CategoryType.OTHER_RESOURCES);
        currentCategory = currentCategory.getCategory(categoryPath);
        if (currentCategory == null) {
            throw new ESBException(ExceptionCode.CONF_OTHERRESOURCE, "can not get this resource content ,because this category is not  exists:" + categoryPath);
        }
        // The given string is used as the resource id. The file is read under the stored name.
        ResourceInfo resourceInfo = currentCategory.getResourceInfo(resourceName);
        if (resourceInfo == null) {
            throw new ESBException(ExceptionCode.CONF_OTHERRESOURCE, "This resource is not exists:" + resourceName);
        }
        File file = new File(resourceInfo.getResourceDirectory(), resourceInfo.getName());
        // The stored name is checked again so a name resolving outside the directory cannot be
        // read.
        if (!isInsideDirectory(new File(resourceInfo.getResourceDirectory(), ""), file)) {
            throw new ESBException(ExceptionCode.CONF_OTHERRESOURCE, "读取文件失败，名称不合法：" + resourceName);
        }
        // A missing file gives a clear error here instead of an IOException from the read.
        if (!file.exists()) {
            throw new ESBException(ExceptionCode.CONF_OTHERRESOURCE, "文件不存在，获取失败");
        }

        try {
            result = FileUtil.readFileToByteArray(file);
        } catch (IOException e) {
            throw new ESBException(ExceptionCode.CONF_OTHERRESOURCE, "读取文件失败：" + resourceName, e);
        }
        return result;
    }

}
