/*
 * Keeps Redis data source definitions in a static map keyed by name, filled once from per-resource
 * XML files when the singleton is first built. create, update and delete change the XML file and
 * the REDISDS category entry first and the map second, then write an operation log entry and
 * publish an ADD, UPDATE or DELETE change event. Lookups and exists read only the map, never the
 * disk. The connectivity check opens a Jedis connection, authenticates when the definition asks
 * for it, and always disconnects afterwards.
 */
package com.fensalor.esb.config.nosqlds.redis;

import com.fensalor.esb.base.category.AuthIdTransformer;
import com.fensalor.esb.base.category.Category;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.category.ResourceInfo;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.log.ESBLogger;
import com.fensalor.esb.base.log.OperationType;
import com.fensalor.esb.base.log.ResourceType;
import com.fensalor.esb.base.resource.nosqlds.redis.IRedisDSManager;
import com.fensalor.esb.base.resource.nosqlds.redis.model.RedisDSInfo;
import com.fensalor.esb.base.resource.sync.ESBOPEnum;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.base.util.xml.JAXBUtil;
import com.fensalor.esb.config.category.mbean.CategoryConfigService;
import com.fensalor.esb.config.helper.ESBEventHelper;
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

import redis.clients.jedis.Jedis;

/**
 * Redis 数据源管理
 */
public class RedisDSManager implements IRedisDSManager {

    /**
     * Added to the resource id when loading and to the data source name when saving. Because
     * create registers the name as the id, a source named "cache1" is written to and read back
     * from cache1.xml.
     */
    private static final String XML_SUFFIX = ".xml";  // 数据源持久化文件后缀

    private static final Logger logger = Logger.getLogger(RedisDSManager.class.getName());

    /**
     * Resolved once when the class loads; every create, update and delete registers or removes its
     * resource in this category.
     */
    private static Category RedisDSCategory = CategoryConfigService.INSTANCE.getCategory(CategoryType.REDISDS);

    /**
     * Static and keyed by the name read from each definition. It is filled only by initDataSources
     * and changed only by create, update and delete, so files added on disk after the first
     * getInstance call do not show up here.
     */
    private static Map<String, RedisDSInfo> redisDSInfoMap = new HashMap<String, RedisDSInfo>();

    private static RedisDSManager INSTANCE;


    /**
     * Lazy singleton under the class lock. If the constructor throws, INSTANCE stays null and the
     * next call tries loading again.
     */
    public static synchronized RedisDSManager getInstance() throws ESBException {
        if (INSTANCE == null) {
            INSTANCE = new RedisDSManager();
        }
        return INSTANCE;
    }

    private RedisDSManager() throws ESBException {
        initDataSources();
    }

    /**
     * 从文件初始化数据源到内存
     *
     * @throws ESBException
     */
    private void initDataSources() throws ESBException {
        // Each category resource maps to <resource directory>/<id>.xml, and the map key comes from
        // the name inside the file rather than the id.
        Map<String, ResourceInfo> resourceMap = RedisDSCategory.getResourceInfos();

        Iterator<ResourceInfo> it = resourceMap.values().iterator();
        while (it.hasNext()) {
            ResourceInfo resourceInfo = it.next();
            File configFile = new File(resourceInfo.getResourceDirectory(), resourceInfo.getId() + XML_SUFFIX);
            try {
                RedisDSInfo dsInfo = JAXBUtil.unmarshToObjBinding(RedisDSInfo.class, configFile);
                redisDSInfoMap.put(dsInfo.getName(), dsInfo);
            } catch (JAXBException e) {
                // Only JAXB errors are caught and logged, so one unreadable file is skipped and
                // the other sources still load.
                logger.info("Redis数据源文件读取失败", e);
            }
        }
    }

    /**
     * Redis 数据源信息校验
     *
     * @param info
     * @throws ESBException
     */
    private void verifyMongoDBDSInfo(RedisDSInfo info) throws ESBException {
        // Checks run in order and the first failure is thrown; a port of -1 counts as unset, while
        // any other port value passes.
        if (info == null)
            throw new ESBException(ExceptionCode.NOSQLDS, "Redis数据源不能为空");
        if (StringUtil.isNullOrEmpty(info.getName()))
            throw new ESBException(ExceptionCode.NOSQLDS, "Redis数据源名称不能为空");
        if (StringUtil.isNullOrEmpty(info.getIp()))
            throw new ESBException(ExceptionCode.NOSQLDS, "Redis数据源IP不能为空");
        if (info.getPort() == -1)
            throw new ESBException(ExceptionCode.NOSQLDS, "Redis数据源端口不能为空");
    }

    @Override
    public void create(RedisDSInfo dsInfo) throws ESBException {
        verifyMongoDBDSInfo(dsInfo);

        // The duplicate check uses the in-memory map, not the files on disk.
        if (exists(dsInfo.getName())) {
            throw new ESBException(ExceptionCode.NOSQLDS, "创建Redis数据源失败：数据源已经存在(" + dsInfo.getName() + ")");
        }

        // The name is passed as both id and name, so update, delete and initDataSources all find
        // the file by this one string.
        ResourceInfo resourceInfo = RedisDSCategory.createResourceInfo(dsInfo.getName(), dsInfo.getName(), null);

        File file = new File(resourceInfo.getResourceDirectory(), dsInfo.getName() + XML_SUFFIX);
        // Canonical paths reject names such as "../x" that would resolve outside the resource
        // directory. The category entry is removed before throwing so no empty registration is
        // left behind.
        if (!isInsideDirectory(new File(resourceInfo.getResourceDirectory(), ""), file)) {
            RedisDSCategory.deleteResourceInfo(dsInfo.getName());
            throw new ESBException(ExceptionCode.NOSQLDS, "创建Redis数据源失败：数据源名称不合法(" + dsInfo.getName() + ")");
        }
        try {
            // false means a file with this name already exists on disk even though the map has no
            // entry for it.
            if (!file.createNewFile()) {
                throw new ESBException(ExceptionCode.NOSQLDS, "创建Redis数据源失败：数据源已经存在(" + dsInfo.getName() + ")");
            }
        } catch (IOException e) {
            RedisDSCategory.deleteResourceInfo(dsInfo.getName());
            String message = "创建Redis数据源失败：持久化数据源文件失败。";
            if (logger.isLoggable(Level2.DEBUG))
                logger.debug(message);
            throw new ESBException(ExceptionCode.NOSQLDS, message, e);
        }

        // Removes the empty file and the category entry so a failed create leaves neither behind.
        if (!file.canWrite()) {
            file.delete();
            RedisDSCategory.deleteResourceInfo(dsInfo.getName());
            throw new ESBException(ExceptionCode.NOSQLDS, "创建Redis数据源失败：资源文件没有写权限。(" + file.toString() + ")");
        }

        try {
            JAXBUtil.marshToXmlBinding(RedisDSInfo.class, dsInfo, file);
            // The map is changed only after the XML has been written, so a marshal failure leaves
            // the map without the new source.
            redisDSInfoMap.put(dsInfo.getName(), dsInfo);
        } catch (JAXBException e) {
            file.delete();
            RedisDSCategory.deleteResourceInfo(dsInfo.getName());
            String message = "创建Redis数据源失败：持久化数据源文件失败。";
            if (logger.isLoggable(Level2.DEBUG))
                logger.debug(message);
            throw new ESBException(ExceptionCode.NOSQLDS, message, e);
        }
        logger.info("创建Redis数据源成功：" + dsInfo.getName());
        // 写操作日志
        ESBLogger.log(OperationType.COMMIT, dsInfo.getName(), dsInfo.getName(), ResourceType.NOSQLDS, "创建Redis数据源，name：" + dsInfo.getName());
        // 注册变更
        ESBEventHelper.putEvent(AuthIdTransformer.transformResourceInfo(resourceInfo), dsInfo.getName(), CategoryType.REDISDS, true, ESBOPEnum.ADD);
    }

    @Override
    public void update(RedisDSInfo dsInfo) throws ESBException {
        verifyMongoDBDSInfo(dsInfo);
        // An update needs an existing map entry and an already writable file; no new file or
        // category entry is created here.
        if (!exists(dsInfo.getName())) {
            throw new ESBException(ExceptionCode.NOSQLDS, "更新Redis数据源失败：数据源不存在(" + dsInfo.getName() + ")");
        }

        ResourceInfo resourceInfo = RedisDSCategory.getResourceInfo(dsInfo.getName());

        try {
            File file = new File(resourceInfo.getResourceDirectory(), dsInfo.getName() + XML_SUFFIX);
            if (!file.canWrite()) {
                throw new ESBException(ExceptionCode.NOSQLDS, "更新Redis数据源失败：资源文件没有写权限。(" + file.toString() + ")");
            }
            JAXBUtil.marshToXmlBinding(RedisDSInfo.class, dsInfo, file);
            // On a JAXB failure this line is skipped, so the map keeps the previous definition.
            redisDSInfoMap.put(dsInfo.getName(), dsInfo);
        } catch (JAXBException e) {
            String message = "更新Redis数据源失败：持久化数据源文件失败。";
            if (logger.isLoggable(Level2.DEBUG))
                logger.debug(message);
            throw new ESBException(ExceptionCode.NOSQLDS, message, e);
        }
        logger.info("更新Redis数据源成功：" + dsInfo.getName());
       // 写操作日志
        ESBLogger.log(OperationType.COMMIT, dsInfo.getName(), dsInfo.getName(), ResourceType.NOSQLDS, "更新Redis数据源，name：" + dsInfo.getName());
       // 注册变更
        ESBEventHelper.putEvent(AuthIdTransformer.transformResourceInfo(resourceInfo), dsInfo.getName(), CategoryType.REDISDS, true, ESBOPEnum.UPDATE);
    }

    @Override
    public void delete(String dsName) throws ESBException {
        if (StringUtil.isNullOrEmpty(dsName))
            throw new ESBException(ExceptionCode.NOSQLDS, "Redis数据源名称不能为空");
        if (!exists(dsName)) {
            throw new ESBException(ExceptionCode.NOSQLDS, "删除Redis数据源失败：数据源不存在(" + dsName + ")");
        }
        // The name is the resource id, matching how create registered it.
        ResourceInfo resourceInfo = RedisDSCategory.getResourceInfo(dsName);
        try {
            // A failure to remove the files is thrown to the caller. The map entry is kept and no
            // DELETE event is published.
            resourceInfo.delete();
        } catch (Exception e) {
            if (logger.isLoggable(Level2.DEBUG))
                logger.debug("删除Redis数据源文件失败", e);
            throw new ESBException(ExceptionCode.NOSQLDS, "删除Redis数据源失败：删除数据源文件失败。", e);
        }
        // Reached only after resource files were deleted, keeping map removal and the DELETE event
        // in step with the disk.
        redisDSInfoMap.remove(dsName);
        // 注册变更
        ESBEventHelper.putEvent(AuthIdTransformer.transformResourceInfo(resourceInfo), dsName, CategoryType.REDISDS, true, ESBOPEnum.DELETE);
    }

    @Override
    public boolean exists(String dsName) throws ESBException {
        // An exact, case-sensitive match on the map keys; "Cache1" and "cache1" are different
        // sources.
        return redisDSInfoMap.keySet().contains(dsName);
    }

    /**
     * A separator is appended so that "/data/ds" does not count as containing "/data/ds2/x".
     * Canonical paths resolve ".." and symbolic links first, and an IOException counts as outside.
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

    @Override
    public List<RedisDSInfo> getDataSources() throws ESBException {
        // Returns a new list each time, so callers may modify it without touching the map; the
        // order follows HashMap iteration.
        List<RedisDSInfo> ls = new ArrayList<RedisDSInfo>();
        ls.addAll(redisDSInfoMap.values());
        return ls;
    }

    @Override
    public RedisDSInfo getDataSourcesByName(String dsName) throws ESBException {
        // Returns null for an unknown name rather than throwing.
        return redisDSInfoMap.get(dsName);
    }

    @Override
    public boolean isDSConnectable(String dsName) throws ESBException {
        // An unknown name reports "not connectable" instead of raising an error.
        RedisDSInfo dsInfo = redisDSInfoMap.get(dsName);
        if (dsInfo == null)
            return false;
        return isDSConnectableUseInfo(dsInfo);
    }

    @Override
    public boolean isDSConnectableUseInfo(RedisDSInfo dsInfo) throws ESBException {
        boolean isConnect = false;
        // A missing IP or a port of -1 returns false without any network attempt.
        if (dsInfo.getIp() == null || dsInfo.getPort() == -1) {
            return isConnect;
        }
        Jedis jedis = null;
        try {
            jedis = new Jedis(dsInfo.getIp(), dsInfo.getPort());
            jedis.connect();
            // A successful connect alone counts as connected; with auth on, the reply must equal
            // "OK" ignoring case, and any exception turns the result to false.
            isConnect = true;
            if (dsInfo.isAuth()) {
                String result = jedis.auth(dsInfo.getPassword());
                isConnect = "OK".equalsIgnoreCase(result);
            }
        } catch (Exception e) {
            isConnect = false;
            logger.info("Redis数据源连接失败", e);
        } finally {
            // 测试连接后释放连接
            if (jedis != null) {
                try {
                    // Errors on disconnect are swallowed so they cannot change the result already
                    // computed.
                    jedis.disconnect();
                } catch (Exception ignore) {
                }
            }
        }

        return isConnect;
    }
}
