/*
 * Keeps an in-memory cache of OPC adapter configurations keyed by adapter ID, loaded once from
 * per-resource XML files in the OPC adapter category when the singleton is first built. Create,
 * update, delete, start/stop and group activation check the cache first, write the adapter's XML
 * through JAXB and only then change the cache, so file and map move together. Starting and
 * stopping saves the new status and then drives a collector obtained from OPCCollectorFactory,
 * while group changes reach the collector only if the adapter is active. Live server queries go to
 * a new OPCAdapterReader on each call.
 */
package com.fensalor.esb.base.resource.adapter.opc;

import com.fensalor.esb.base.category.Category;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.category.ResourceInfo;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.log.ESBLogger;
import com.fensalor.esb.base.log.OperationType;
import com.fensalor.esb.base.log.ResourceType;
import com.fensalor.esb.base.resource.adapter.opc.collector.IServerCollector;
import com.fensalor.esb.base.resource.adapter.opc.collector.OPCCollectorFactory;
import com.fensalor.esb.base.resource.adapter.opc.model.OPCAdapterInfo;
import com.fensalor.esb.base.resource.adapter.opc.model.group.OPCGroupInfo;
import com.fensalor.esb.base.resource.adapter.opc.model.item.OPCItemInfo;
import com.fensalor.esb.base.resource.adapter.opc.model.item.OPCServerItemsInfo;
import com.fensalor.esb.base.resource.adapter.opc.reader.OPCAdapterReader;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.base.util.xml.JAXBUtil;
import com.fensalor.esb.config.category.mbean.CategoryConfigService;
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

public class OPCAdapterManager implements IOPCAdapterManager {
	private static final String XML_SUFFIX = ".xml";
	private static final Logger logger = Logger.getLogger(OPCAdapterManager.class.getName());
	/**
	 * Resolved once at class load; every resource directory and resource lookup in this class goes
	 * through this category.
	 */
	private static Category OPCAdapterCategory = CategoryConfigService.INSTANCE.getCategory(CategoryType.OPCADAPTER);
	/**
	 * Static and shared by all methods; the only synchronized access path is getInstance, the rest
	 * read and write it directly.
	 */
	private static Map<String, OPCAdapterInfo> OPCAdapterInfoMap = new HashMap<String, OPCAdapterInfo>();
	private static OPCAdapterManager INSTANCE;

	/**
	 * Builds the instance on the first call; if initOPCAdapter throws, INSTANCE stays null and the
	 * next call tries again, while entries already put into the static map remain.
	 */
	public static synchronized OPCAdapterManager getInstance()
			throws ESBException {
		if (INSTANCE == null) {
			INSTANCE = new OPCAdapterManager();
		}
		return INSTANCE;
	}

	private OPCAdapterManager() throws ESBException {
		initOPCAdapter();
	}
	/**
	 * 初始化OPC配置
	 * @throws ESBException
	 */
	private void initOPCAdapter() throws ESBException {
		// Each resource is read from "<resource id>.xml" in its own directory, e.g. id "opc1"
		// gives opc1.xml; the cache key is the adapter ID inside the file, not the resource id.
		Map<String, ResourceInfo> resourceMap = OPCAdapterCategory
				.getResourceInfos();
		Iterator<ResourceInfo> it = resourceMap.values().iterator();
		while (it.hasNext()) {
			ResourceInfo resourceInfo = it.next();
			File configFile = new File(resourceInfo.getResourceDirectory(),
					resourceInfo.getId() + XML_SUFFIX);
			try {
				OPCAdapterInfo info = JAXBUtil
						.unmarshToObjBinding(OPCAdapterInfo.class, configFile);
				OPCAdapterInfoMap.put(info.getAdapterID(), info);
			} catch (JAXBException e) {
				// A file that fails to unmarshal is logged and skipped, so that adapter is simply
				// absent from the cache and later calls report it as not existing.
				logger.info("OPC代理配置文件读取失败", e);
			}
		}
	}
	/**
	 * 校验OPC配置信息是否合法
	 * @param info
	 * @throws ESBException
	 */
	private void verifyOPCAdapterInfo(OPCAdapterInfo info) throws ESBException {
		if (info == null) {
			throw new ESBException(ExceptionCode.OPCADAPTER, "OPC适配器不能为空");
		}

		if (StringUtil.isNullOrEmpty(info.getAdapterID())) {
			throw new ESBException(ExceptionCode.OPCADAPTER, "OPC适配器ID不能为空");
		}

		if (StringUtil.isNullOrEmpty(info.getHost())) {
			throw new ESBException(ExceptionCode.OPCADAPTER, "OPC适配器IP不能为空");
		}
		if (info.getGroups().size() < 1) {
			throw new ESBException(ExceptionCode.OPCADAPTER, "OPC适配器必须包含一个组");
		}
	}
	/**
	 * 检测多个适配器下是否存在名称相同的组
	 * @param adapterInfo
	 * @throws ESBException
	 */
	private void checkDuplicateGroup(OPCAdapterInfo adapterInfo)
			throws ESBException {
		for (OPCAdapterInfo tempOPCAdapterInfo : OPCAdapterInfoMap.values()) {
			if (adapterInfo.getAdapterID().equals(
					tempOPCAdapterInfo.getAdapterID())) {
				continue;
			}
			for (OPCGroupInfo tempGroupInfo : tempOPCAdapterInfo.getGroups()) {
				for (OPCGroupInfo groupInfo : adapterInfo.getGroups()) {
					if (groupInfo.getGroupID().equals(
							tempGroupInfo.getGroupID())) {
						throw new ESBException(ExceptionCode.OPCADAPTER,"适配器"
								+ adapterInfo.getAdapterAlias() +"与"
								+ tempOPCAdapterInfo.getAdapterID()+ "存在名称相同的组："
								+ groupInfo.getGroupID() );
					}
				}
			}
		}
	}

	/**
	 * 创建OPCAdapter配置文件，写入适配器的xml文件信息。
	 * @param adapterInfo
	 * @throws ESBException
	 */
	public void create(OPCAdapterInfo adapterInfo) throws ESBException {
		verifyOPCAdapterInfo(adapterInfo);
		if (exists(adapterInfo.getAdapterID())) {
			throw new ESBException(ExceptionCode.OPCADAPTER, "创建OPC适配器失败：OPC适配器已经存在("
					+ adapterInfo.getAdapterID() + ")");
		}
		checkDuplicateGroup(adapterInfo);
		ResourceInfo resourceInfo = OPCAdapterCategory.createResourceInfo(
				adapterInfo.getAdapterID(), adapterInfo.getAdapterAlias(), null);
		File file = new File(resourceInfo.getResourceDirectory(),
				adapterInfo.getAdapterID() + XML_SUFFIX);
		try {
			// createNewFile returns false when the file is already on disk, which is treated as
			// the adapter already existing even though the cache had no entry for it.
			if (!file.createNewFile()) {
				throw new ESBException(ExceptionCode.OPCADAPTER, "创建OPC适配器失败：适配器已经存在("
						+ adapterInfo.getAdapterID() + ")");
			}
		}  catch (IOException e1) {
			String message = "创建OPC适配器失败：持久化适配器文件失败。";
			if (logger.isLoggable(Level2.DEBUG)) {
				logger.debug(message);
			}
			throw new ESBException(ExceptionCode.OPCADAPTER, message, e1);
		}
		if (!file.canWrite()) {
			// Removes the empty file so a later create with the same ID is not rejected by
			// createNewFile.
			file.delete();
			throw new ESBException(ExceptionCode.OPCADAPTER,
					"创建OPC适配器失败：资源文件没有写权限。。(" + file.toString() + ")");
		}
		try {
			JAXBUtil.marshToXmlBinding(OPCAdapterInfo.class, adapterInfo, file);
			// The cache is changed only after the XML is written, so a JAXB failure leaves neither
			// a file nor a cache entry.
			OPCAdapterInfoMap.put(adapterInfo.getAdapterID(), adapterInfo);
		} catch (JAXBException e) {
			file.delete();
			String message = "创建OPC适配器失败：持久化适配器文件失败。";
			if (logger.isLoggable(Level2.DEBUG)) {
				logger.debug(message);
			}
			throw new ESBException(ExceptionCode.OPCADAPTER, message, e);
		}
		logger.info("创建OPC适配器成功：" + adapterInfo.getAdapterID());
		ESBLogger.log(OperationType.COMMIT, adapterInfo.getAdapterID(),
				adapterInfo.getAdapterAlias(), ResourceType.OPCADAPTER, "创建OPC适配器，ID："
						+ adapterInfo.getAdapterID());

	}

	/**
	 * 更新OPC适配器配置文件
	 * @param adapterInfo
	 * @throws ESBException
	 */
	public void update(OPCAdapterInfo adapterInfo) throws ESBException {
		verifyOPCAdapterInfo(adapterInfo);
		if (!exists(adapterInfo.getAdapterID())) {
			throw new ESBException(ExceptionCode.OPCADAPTER, "更新OPC适配器失败：适配器不存在("
					+ adapterInfo.getAdapterID() + ")");
		}
		OPCAdapterInfo temp = getAdapterByID(adapterInfo.getAdapterID());
		if (temp.isActive()) {
			throw new ESBException(ExceptionCode.OPCADAPTER, "更新OPC适配器失败：不能更新启动状态的适配器("
					+ adapterInfo.getAdapterID() + ")");
		}
		checkDuplicateGroup(adapterInfo);
		flashOPCConfigFile(adapterInfo);

		logger.info("更新OPC适配器成功：" + adapterInfo.getAdapterID());
		ESBLogger.log(OperationType.COMMIT, adapterInfo.getAdapterID(),
				adapterInfo.getAdapterAlias(), ResourceType.OPCADAPTER, "更新OPC适配器，ID："
						+ adapterInfo.getAdapterID());

	}
	/**
	 * 检查写权限后将适配器配置写入文件并更新缓存
	 * @param adapterInfo
	 * @throws ESBException
	 */
	private void flashOPCConfigFile(OPCAdapterInfo adapterInfo)
			throws ESBException {
		ResourceInfo resource = OPCAdapterCategory.getResourceInfo(adapterInfo
				.getAdapterID());
		try {
			File file = new File(resource.getResourceDirectory(),
					adapterInfo.getAdapterID() + XML_SUFFIX);
			if (!file.canWrite()) {
				throw new ESBException(ExceptionCode.OPCADAPTER,
						"更新OPC适配器失败：资源文件没有写权限。("
								+ file.toString() + ")");
			}
			JAXBUtil.marshToXmlBinding(OPCAdapterInfo.class, adapterInfo, file);
			OPCAdapterInfoMap.put(adapterInfo.getAdapterID(), adapterInfo);
		} catch (JAXBException e) {
			String message = "更新OPC适配器失败：持久化适配器文件失败。";
			if (logger.isLoggable(Level2.DEBUG)) {
				logger.debug(message);
			}
			throw new ESBException(ExceptionCode.OPCADAPTER, message, e);
		}
	}

	/**
	 * 删除OPC适配器配置文件
	 * @param adapterID
	 * @throws ESBException
	 */
	public void delete(String adapterID) throws ESBException {
		if (StringUtil.isNullOrEmpty(adapterID)) {
			throw new ESBException(ExceptionCode.OPCADAPTER, "OPC适配器ID不能为空");
		}
		if (!exists(adapterID)) {
			throw new ESBException(ExceptionCode.OPCADAPTER, "删除OPC适配器失败：适配器不存在("
					+ adapterID + ")");
		}

		OPCAdapterInfo adapterInfo = OPCAdapterInfoMap.get(adapterID);
		if (adapterInfo.isActive()) {
			throw new ESBException(ExceptionCode.OPCADAPTER, "删除OPC适配器失败：适配器未停止("
					+ adapterID + ")");
		}
		try {
			ResourceInfo resourceInfo = OPCAdapterCategory
					.getResourceInfo(adapterID);
			// A failure to delete the resource is reported to the caller; the adapter is still
			// removed from the cache, since the category has already dropped it.
			resourceInfo.delete();
		} catch (Exception e) {
			if (logger.isLoggable(Level2.DEBUG)) {
				logger.debug("删除OPC适配器文件失败", e);
			}
			throw new ESBException(ExceptionCode.OPCADAPTER, "删除OPC适配器文件失败", e);
		} finally {
			OPCAdapterInfoMap.remove(adapterID);
		}
	}
	public boolean exists(String adapterID) throws ESBException {
		
		// Answers only from the cache; files on disk are not consulted.
		return OPCAdapterInfoMap.keySet().contains(adapterID);
	}
	/**
	 * 获取所有适配器
	 * @return
	 * @throws ESBException
	 */
	public List<OPCAdapterInfo> getAllAdapter() throws ESBException {
		// Returns a new list, so adding or removing from it does not touch the cache, but its
		// elements are the cached objects themselves.
		List<OPCAdapterInfo> ls = new ArrayList<OPCAdapterInfo>();
		ls.addAll(OPCAdapterInfoMap.values());
		return ls;
	}
	/**
	 * 通过适配器ID获取适配器
	 * @param adapterID
	 * @return
	 * @throws ESBException
	 */
	public OPCAdapterInfo getAdapterByID(String adapterID)
			throws ESBException {
		// Returns the cached object itself, or null for an unknown ID; changing it alters cached
		// state without saving it.
		return OPCAdapterInfoMap.get(adapterID);
	}
	/**
	 * 启动适配器
	 */
	public void start(String adapterID) throws ESBException {
		if (!exists(adapterID)) {
			throw new ESBException(ExceptionCode.OPCADAPTER, "启动OPC适配器失败：适配器不存在("
					+ adapterID + ")");
		}
		OPCAdapterInfo adapterInfo = OPCAdapterInfoMap.get(adapterID);
		if (adapterInfo.isActive()) {
			throw new ESBException(ExceptionCode.OPCADAPTER, "启动OPC适配器失败：适配器已启动("
					+ adapterID + ")");
		}
		adapterInfo.setStatus(OPCAdapterInfo.OPCAdapterStatus.STARTED);
		flashOPCConfigFile(adapterInfo);
		IServerCollector collector = OPCCollectorFactory.getCollector(adapterInfo);
		collector.start();
	}
	/**
	 * 停止适配器
	 */
	public void stop(String adapterID) throws ESBException {
		if (!exists(adapterID)) {
			throw new ESBException(ExceptionCode.OPCADAPTER, "停止OPC适配器失败：适配器不存在("
					+ adapterID + ")");
		}
		OPCAdapterInfo adapterInfo = OPCAdapterInfoMap.get(adapterID);
		
		if (!adapterInfo.isActive()) {
			throw new ESBException(ExceptionCode.OPCADAPTER, "停止OPC适配器失败：适配器未启动("
					+ adapterID + ")");
		}
		adapterInfo.setStatus(OPCAdapterInfo.OPCAdapterStatus.COMMITTED);
		flashOPCConfigFile(adapterInfo);
		// The collector is fetched before it is removed from the factory so that the same instance
		// can still be stopped after being dropped.
		IServerCollector collector = OPCCollectorFactory.getCollector(adapterInfo);
		OPCCollectorFactory.removeCollector(adapterInfo);
		collector.stop();
	}
	/**
	 * 激活适配器下的分组
	 */
	public void activeGroup(String adapterID,String GroupID)throws ESBException{
		if (!exists(adapterID)) {
			throw new ESBException(ExceptionCode.OPCADAPTER, "激活OPC组失败：适配器不存在("
					+ adapterID + ")");
		}
		OPCAdapterInfo adapterInfo = OPCAdapterInfoMap.get(adapterID);
		OPCGroupInfo groupInfo = adapterInfo.getGroupByID(GroupID);
		if(groupInfo==null){
			throw new ESBException(ExceptionCode.OPCADAPTER, "激活OPC组失败：组不存在("
					+ GroupID + ")");
		}
		groupInfo.setActive(true);
		flashOPCConfigFile(adapterInfo);
		if(adapterInfo.isActive()){
			IServerCollector collector = OPCCollectorFactory.getCollector(adapterInfo);
			collector.activeGroup(GroupID);
		}
	}
	/**
	 * 取消激活适配器下的分组
	 */
	public void disActiveGroup(String adapterID,String GroupID)throws ESBException{
		if (!exists(adapterID)) {
			throw new ESBException(ExceptionCode.OPCADAPTER, "激活OPC组失败：适配器不存在("
					+ adapterID + ")");
		}
		OPCAdapterInfo adapterInfo = OPCAdapterInfoMap.get(adapterID);
		OPCGroupInfo groupInfo = adapterInfo.getGroupByID(GroupID);
		if(groupInfo==null){
			throw new ESBException(ExceptionCode.OPCADAPTER, "激活OPC组失败：组不存在("
					+ GroupID + ")");
		}
		groupInfo.setActive(false);
		flashOPCConfigFile(adapterInfo);
		if(adapterInfo.isActive()){
			IServerCollector collector = OPCCollectorFactory.getCollector(adapterInfo);
			collector.disActiveGroup(GroupID);
		}
		
	}
	
	/**
	 * 启动所有适配器
	 */
	public void startAll() throws ESBException {
		Iterator<OPCAdapterInfo> it = OPCAdapterInfoMap.values().iterator();
		while (it.hasNext()) {
			OPCAdapterInfo adapterInfo = it.next();
			IServerCollector collector = OPCCollectorFactory.getCollector(adapterInfo);
			// Only adapters saved as active (started) are resumed; no status is changed or saved
			// here, while getCollector is still called for every adapter.
			if(adapterInfo.isActive()){
				collector.start();
			}
			
		}
	}
	/**
	 * 停止所有适配器
	 */
	public void stopAll() throws ESBException {
		// Every adapter's collector is removed from the factory, but only active ones are stopped;
		// status is neither changed nor saved, so adapters active now are resumed by the next
		// startAll.
		Iterator<OPCAdapterInfo> it = OPCAdapterInfoMap.values().iterator();
		while (it.hasNext()) {
			OPCAdapterInfo adapterInfo = it.next();
			IServerCollector collector = OPCCollectorFactory.getCollector(adapterInfo);
			OPCCollectorFactory.removeCollector(adapterInfo);
			if(adapterInfo.isActive()){
				collector.stop();
			}
			
		}
	}
	/**
	 * 获取所有分组及items
	 */
	public OPCServerItemsInfo getOPCServerItems(OPCAdapterInfo adapterInfo)
			throws ESBException {
		// A new reader is built per call; nothing from the result is cached.
		return new OPCAdapterReader().getOPCServerItems(adapterInfo);
	}
	/**
	 * 获取指定的items
	 */
	public Map<String,OPCItemInfo> getOPCServerItemsByIDs(OPCAdapterInfo adapterInfo,List<String> ids)
			throws ESBException {
		return new OPCAdapterReader().getOPCServerItemsByIDs(adapterInfo,ids);
	}
	/**
	 * 获取适配器详细信息
	 */
	public OPCAdapterInfo getOPCServerInfo(OPCAdapterInfo adapterInfo) throws ESBException {
		// A lighter check than verifyOPCAdapterInfo: only the object and host are required, so a
		// server can be queried before the adapter has an ID or groups.
		if (adapterInfo == null) {
			throw new ESBException(ExceptionCode.OPCADAPTER, "OPC适配器不能为空");
		}

		if (StringUtil.isNullOrEmpty(adapterInfo.getHost())) {
			throw new ESBException(ExceptionCode.OPCADAPTER, "OPC适配器IP不能为空");
		}
		return new OPCAdapterReader().getOPCServerInfo(adapterInfo);
	}
	/**
	 * 获取本地配置适配器基本信息
	 */
	public OPCAdapterInfo getOPCServerBaseInfo(String adapterID) throws ESBException {
		
		// Returns null for an unknown ID; otherwise a new object holding only the basic connection
		// fields, with no groups copied from the cached adapter.
		OPCAdapterInfo  info = OPCAdapterInfoMap.get(adapterID);
		if(info==null){
			return null;
		}
		OPCAdapterInfo tempOPCAdapterInfo = new OPCAdapterInfo();
		tempOPCAdapterInfo.setAdapterID(info.getAdapterID());
		tempOPCAdapterInfo.setAdapterAlias(info.getAdapterAlias());
		tempOPCAdapterInfo.setStatus(info.getStatus());
		tempOPCAdapterInfo.setClsID(info.getClsID());
		tempOPCAdapterInfo.setDesc(info.getDesc());
		tempOPCAdapterInfo.setDomain(info.getDomain());
		tempOPCAdapterInfo.setHost(info.getHost());
		tempOPCAdapterInfo.setPassWord(info.getPassWord());
		tempOPCAdapterInfo.setProgID(info.getProgID());
		tempOPCAdapterInfo.setUserName(info.getUserName());
		return tempOPCAdapterInfo;
	}
	

}
