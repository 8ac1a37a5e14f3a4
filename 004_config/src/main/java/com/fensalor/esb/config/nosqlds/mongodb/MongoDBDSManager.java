/*
 * Manages MongoDB data-source definitions through a static map keyed by data-source name. The map
 * is filled once from the MONGODBDS category's XML files when the singleton is first built.
 * create, update and delete validate input, check existence against that map, then write or remove
 * the XML resource. After that they refresh the map and publish an event. Lookups read only the
 * map, and the connectivity checks open a short-lived MongoClient from a stored or supplied
 * definition.
 */
package com.fensalor.esb.config.nosqlds.mongodb;

import com.fensalor.esb.base.category.AuthIdTransformer;
import com.fensalor.esb.base.category.Category;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.category.ResourceInfo;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.log.ESBLogger;
import com.fensalor.esb.base.log.OperationType;
import com.fensalor.esb.base.log.ResourceType;
import com.fensalor.esb.base.resource.nosqlds.mongodb.IMongoDBDSManager;
import com.fensalor.esb.base.resource.nosqlds.mongodb.model.MongoDBDSInfo;
import com.fensalor.esb.base.resource.sync.ESBOPEnum;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.base.util.xml.JAXBUtil;
import com.fensalor.esb.config.category.mbean.CategoryConfigService;
import com.fensalor.esb.config.helper.ESBEventHelper;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;
import com.mongodb.DB;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.ServerAddress;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

/**
 * MongoDB数据源管理类<br/>
 */
public class MongoDBDSManager implements IMongoDBDSManager {
    
    /** 数据源文件后缀 */
    private static final String XML_SUFFIX = ".xml";
    
    /** 日志 */
    private static final Logger logger = Logger.getLogger(MongoDBDSManager.class.getName());
    
    /**
     * Resolved once at class load; it supplies each resource's directory and creates or deletes
     * the resource entries that back the XML files.
     */
    private static Category MongoDBDSCategory = CategoryConfigService.INSTANCE.getCategory(CategoryType.MONGODBDS);
        
    /**
     * Keyed by the name read from inside each XML file; create uses that same name as the resource
     * id and file base name. All query and existence checks consult only this map, never the disk.
     */
    private static Map<String, MongoDBDSInfo> mongoDBDSInfoMap = new HashMap<String, MongoDBDSInfo>();
    
    private static MongoDBDSManager INSTANCE;
    
    
    /**
     * Lazily built under the class lock. If initDataSources throws, INSTANCE stays null, so the
     * next call retries the load.
     */
    public static synchronized MongoDBDSManager getInstance() throws ESBException {
        if (INSTANCE == null) {
            INSTANCE = new MongoDBDSManager();
        }
        return INSTANCE;
    }
    
    /**
     * <code>MongoDBDSManager</code>的构造函数（私有）。
     *
     * @exception ESBException
     */
    private MongoDBDSManager() throws ESBException {
        initDataSources();
    }
    
    
    /**
     * For each category resource, reads "<resourceDirectory>/<id>.xml". A JAXB failure is logged
     * at info and that resource is skipped, so one unreadable file does not stop the rest from
     * loading. Two files carrying the same name leave only the one read last in the map.
     */
    private void initDataSources() throws ESBException {
        Map<String, ResourceInfo> resourceMap = MongoDBDSCategory.getResourceInfos();
        for (Iterator<ResourceInfo> it = resourceMap.values().iterator(); it.hasNext();) {
            ResourceInfo resourceInfo = it.next();
            File configFile = new File(resourceInfo.getResourceDirectory(), resourceInfo.getId() + XML_SUFFIX);
            MongoDBDSInfo dsInfo;
            try {
                dsInfo = JAXBUtil.unmarshToObjBinding(MongoDBDSInfo.class, configFile);
                mongoDBDSInfoMap.put(dsInfo.getName(), dsInfo);
            } catch (JAXBException e) {
                logger.info("MongoDB数据源文件读取失败", e);
            }
        }
    }

    
    /**
     * 校验MongoDB数据源信息<br/>
     *
     * @param info
     * @throws ESBException
     */
    private void verifyMongoDBDSInfo(MongoDBDSInfo info) throws ESBException {
        if (info == null) {
            throw new ESBException(ExceptionCode.NOSQLDS, "MongoDB数据源不能为空");
        }
        if (StringUtil.isNullOrEmpty(info.getName())) {
            throw new ESBException(ExceptionCode.NOSQLDS, "MongoDB数据源名称不能为空");
        }
        if (StringUtil.isNullOrEmpty(info.getIp())) {
            throw new ESBException(ExceptionCode.NOSQLDS, "MongoDB数据源IP不能为空");
        }    
        // A port of -1 means "not set"; any other value, including 0, passes.
        if (info.getPort() == -1) {
            throw new ESBException(ExceptionCode.NOSQLDS, "MongoDB数据源端口不能为空");
        }  
    }
    
    /**
     * 创建MongoDB数据源<br/>
     *
     * @param dsInfo
     * @throws ESBException
     */
    public void create(MongoDBDSInfo dsInfo) throws ESBException {
        // Runs in order: validate, check the cache, register the resource, create an empty file,
        // check write access, marshal, cache. When the file cannot be created or written, the
        // freshly registered resource entry is deleted before the exception is thrown.
        verifyMongoDBDSInfo(dsInfo);
        
        if (exists(dsInfo.getName())) {
            throw new ESBException(ExceptionCode.NOSQLDS, "创建MongoDB数据源失败：数据源已经存在(" + dsInfo.getName() + ")");
        }
        
        ResourceInfo resourceInfo = MongoDBDSCategory.createResourceInfo(dsInfo.getName(), dsInfo.getName(), null);

        File file = new File(resourceInfo.getResourceDirectory(), dsInfo.getName() + XML_SUFFIX);
        try {
            // createNewFile returns false when a file with this name is already on disk even
            // though the cache had no entry.
            if (!file.createNewFile()) {
                throw new ESBException(ExceptionCode.NOSQLDS, "创建MongoDB数据源失败：数据源已经存在(" + dsInfo.getName() + ")");
            }
        } catch (IOException ioException) {           
            MongoDBDSCategory.deleteResourceInfo(dsInfo.getName());
            String msg = "创建MongoDB数据源失败：持久化数据源文件失败。";

            if (logger.isLoggable(Level2.DEBUG)) {
                logger.debug(msg);
            }
            throw new ESBException(ExceptionCode.NOSQLDS, msg, ioException);
        }
        // File.canWrite is false for a file the process may not write, so the empty file and
        // resource entry are removed again.
        if (file.canWrite() == false) {
            file.delete();
            MongoDBDSCategory.deleteResourceInfo(dsInfo.getName());
            throw new ESBException(ExceptionCode.NOSQLDS, "创建MongoDB数据源失败：资源文件没有写权限。(" + file.toString() + ")");
        }
        try {
            JAXBUtil.marshToXmlBinding(MongoDBDSInfo.class, dsInfo, file);
            // The cache entry is added only after marshalling succeeds, so a failed write leaves
            // exists() false for this name.
            mongoDBDSInfoMap.put(dsInfo.getName(), dsInfo);
        } catch (JAXBException e) {           
            String msg = "创建MongoDB数据源失败：持久化数据源文件失败。";
            if (logger.isLoggable(Level2.DEBUG)) {
                logger.debug(msg);
            }
            file.delete();
            MongoDBDSCategory.deleteResourceInfo(dsInfo.getName());
            throw new ESBException(ExceptionCode.NOSQLDS, msg, e);
        }
        logger.info("创建MongoDB数据源成功：" + dsInfo.getName());
        ESBLogger.log(OperationType.COMMIT, dsInfo.getName(), dsInfo.getName(), ResourceType.NOSQLDS, "创建MongoDB数据源，name：" + dsInfo.getName());
        // The ADD event is published only after the file, cache and operation log are all updated.
        ESBEventHelper.putEvent(AuthIdTransformer.transformResourceInfo(resourceInfo), dsInfo.getName(), CategoryType.MONGODBDS,
                true, ESBOPEnum.ADD);
    }

    /**
     * 更新MongoDB数据源<br/>
     *
     * @param dsInfo
     * @throws ESBException
     */
    public void update(MongoDBDSInfo dsInfo) throws ESBException {
        // Overwrites the existing XML file in place; the resource entry is reused, so a failure
        // needs no cleanup beyond throwing.
        verifyMongoDBDSInfo(dsInfo);
        
        if (!exists(dsInfo.getName())) {
            throw new ESBException(ExceptionCode.NOSQLDS, 
                    "更新MongoDB数据源失败：数据源不存在(" + dsInfo.getName() + ")");
        }       
        ResourceInfo resourceInfo = MongoDBDSCategory.getResourceInfo(dsInfo.getName());
        try {
            File file = new File(resourceInfo.getResourceDirectory(), dsInfo.getName() + XML_SUFFIX);
            // File.canWrite also returns false when the file is missing, so a deleted file on disk
            // is reported here as lacking write permission.
            if (file.canWrite() == false) {
                throw new ESBException(ExceptionCode.NOSQLDS, 
                        "更新MongoDB数据源失败：资源文件没有写权限。(" + file.toString() + ")");
            }
            JAXBUtil.marshToXmlBinding(MongoDBDSInfo.class, dsInfo, file);
            // The cached object is replaced only after the file is rewritten, so a failed marshal
            // keeps the old definition in memory.
            mongoDBDSInfoMap.put(dsInfo.getName(), dsInfo);
        }catch (JAXBException e) {           
            String msg = "更新MongoDB数据源失败：持久化数据源文件失败。";
            if (logger.isLoggable(Level2.DEBUG)) {
                logger.debug(msg);
            }
            throw new ESBException(ExceptionCode.NOSQLDS, msg, e);
        }
        
        logger.info("更新MongoDB数据源成功：" + dsInfo.getName());
        ESBLogger.log(OperationType.COMMIT, dsInfo.getName(), dsInfo.getName(), ResourceType.NOSQLDS, "更新MongoDB数据源，name：" + dsInfo.getName());
        ESBEventHelper.putEvent(AuthIdTransformer.transformResourceInfo(resourceInfo), dsInfo.getName(), CategoryType.MONGODBDS,
                true, ESBOPEnum.UPDATE);
    }
       
    /**
     * 删除MongoDB数据源<br/>
     *
     * @param dsName
     * @throws ESBException
     */
    public void delete(String dsName) throws ESBException {
        if (StringUtil.isNullOrEmpty(dsName)) {
            throw new ESBException(ExceptionCode.NOSQLDS, "MongoDB数据源名称不能为空");
        }
        
        if (!exists(dsName)) {
            throw new ESBException(ExceptionCode.NOSQLDS, "删除MongoDB数据源失败：数据源不存在(" + dsName + ")");
        }
        // The resource entry and its XML file are removed through ResourceInfo.delete before the
        // cache is touched.
        ResourceInfo resourceInfo = MongoDBDSCategory.getResourceInfo(dsName);
        try {
            // Failures are logged at debug level and rethrown; the cache entry is kept and no
            // DELETE event is sent.
            resourceInfo.delete();
        } catch (Exception e) {
            if (logger.isLoggable(Level2.DEBUG)) {
                logger.debug("删除MongoDB数据源文件失败", e);
            }
            throw new ESBException(ExceptionCode.NOSQLDS, "删除MongoDB数据源文件失败", e);
        }

        // Unlike create and update, no ESBLogger record is written; only the cache removal and the
        // DELETE event follow.
        mongoDBDSInfoMap.remove(dsName);
        ESBEventHelper.putEvent(AuthIdTransformer.transformResourceInfo(resourceInfo), dsName, CategoryType.MONGODBDS, true, ESBOPEnum.DELETE);
    }
    
    /**
     * 校验MongoDB数据源是否存在<br/>
     *
     * @param dsName
     * @throws ESBException
     */
    public boolean exists(String dsName) throws ESBException {      
        // Reflects the in-memory map only, so a file added on disk after startup is not seen.
        return mongoDBDSInfoMap.keySet().contains(dsName);     
    }
    
    /**
     * 获得MongoDB数据源信息列表<br/>
     *
     * @return
     * @throws ESBException
     */
    public List<MongoDBDSInfo> getDataSources() throws ESBException {
        // Returns a new list, so callers can add or remove without altering the cache, but the
        // elements are the cached objects themselves.
        List<MongoDBDSInfo> ls = new ArrayList<MongoDBDSInfo>();
        ls.addAll(mongoDBDSInfoMap.values());
        return ls;
    }


    /**
     * 根据数据源名称，查询数据源信息<br/>
     *
     * @param dsName
     * @return
     * @throws ESBException
     */
    public MongoDBDSInfo getDataSourcesByName(String dsName) throws ESBException {
        // Returns null when no data source has this name.
        return mongoDBDSInfoMap.get(dsName);
    }
    
    
    /**
     * An unknown name yields false rather than an exception.
     */
    public boolean isDSConnectable(String dsName) throws ESBException {
        MongoDBDSInfo dsInfo = mongoDBDSInfoMap.get(dsName);
        if (dsInfo == null) {
            return false;
        }
        return isDSConnectableUseInfo(dsInfo);
    }

    /**
     * Returns false without connecting when ip, dbName or port (-1) is missing. Otherwise one
     * client is built per call and always closed in finally. Any exception, including a null
     * password when auth is on, is logged at info and reported as false.
     */
    public boolean isDSConnectableUseInfo(MongoDBDSInfo dsInfo) throws ESBException {
        boolean isConnect = false;
        if(dsInfo.getIp()==null || dsInfo.getPort()==-1 || dsInfo.getDbName()==null){
            return isConnect;
        }
        MongoClient client = null;
        DB mydb = null;
        try{
            MongoClientOptions.Builder builder =new MongoClientOptions.Builder();
            // Retries are disabled so an unreachable server fails within the configured connect
            // timeout instead of retrying.
            builder.connectTimeout(dsInfo.getConnectTimeout());
            builder.autoConnectRetry(false);
            MongoClientOptions mongoClientOptions = builder.build();
            client = new MongoClient(new ServerAddress(dsInfo.getIp(), dsInfo.getPort()), mongoClientOptions);
            mydb = client.getDB(dsInfo.getDbName());
            if(dsInfo.isAuth()){
                // With auth on, the result is whatever authenticate returns; a false result still
                // passes through the collection-name call below.
                isConnect = mydb.authenticate(dsInfo.getUserName(), dsInfo.getPassword().toCharArray());
            } else {
                isConnect = true;
            }
            //是否已包含从数据库中获取某个表的信息，没有就报错抛出异常
            mydb.getCollectionNames();
        }catch(Exception e){
            logger.info("mongodb数据源连接失败", e);
            isConnect = false;
        } finally {
            if (client != null) {
                // Closed even on failure so each check releases its connections.
                client.close();
            }
        }
        return isConnect;
    }
    
}
