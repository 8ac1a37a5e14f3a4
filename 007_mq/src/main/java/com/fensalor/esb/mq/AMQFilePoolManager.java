/*
 * Manages file-transport pools, local and remote, through two parallel sets of methods.
 * Configuration lists and the create, remove, start, stop and restart calls go through the pool
 * managers of the FileTransportService singleton. Live figures, file listings, clearing and edits
 * go through each pool's MBean, looked up by an ObjectName derived from the pool name. Listing
 * methods page over a config list and fill PoolInfo from the MBean. Delete methods clear a pool
 * before removing it, and the name listings keep only pools the logged-in user may query.
 */
package com.fensalor.esb.mq;

import com.fensalor.esb.base.ESBBaseService;
import com.fensalor.esb.base.category.AuthIdTransformer;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ESBRuntimeException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.mq.IAMQFilePoolManager;
import com.fensalor.esb.base.mq.model.PoolInfo;
import com.fensalor.esb.base.resource.ws.model.PagingResult;
import com.fensalor.esb.base.usermanager.IUserLoginManager;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.mq.config.file.FilePoolConfig;
import com.fensalor.mq.config.file.LocalFilePoolConfig;
import com.fensalor.mq.config.file.RemoteFilePoolConfig;
import com.fensalor.mq.file.FileTransportInfo;
import com.fensalor.mq.file.server.FileTransportService;
import com.fensalor.mq.file.server.manage.LocalFilePoolManager;
import com.fensalor.mq.file.server.manage.ManagedLocalFilePoolMBean;
import com.fensalor.mq.file.server.manage.ManagedRemoteFilePoolMBean;
import com.fensalor.mq.file.server.manage.RemoteFilePoolManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.management.ObjectName;

/**
 * Holds no state of its own; each call reads current state from FileTransportService or the MBean
 * service, so results reflect the pools at call time.
 */
public class AMQFilePoolManager implements IAMQFilePoolManager {

	@Override
	public PagingResult<PoolInfo> getLocalPoolList(int start, int limit) {
		// Unfiltered listing: every configured local pool is eligible, and paging is left to the
		// shared helper.
		List<LocalFilePoolConfig> configs = FileTransportService.getInstance().getLocalFilePoolMgr().getFilePoolConfigs();
		return getLocalPoolListByConfigsWithPaging(configs,start,limit);
	}

	@Override
	public PagingResult<PoolInfo> queryLocalPoolList(int start, int limit, String poolName) {
		// A null or empty filter means no filtering, so this falls back to the plain listing.
		if(StringUtil.isNullOrEmpty(poolName)){
			return getLocalPoolList(start, limit);
		}
		List<LocalFilePoolConfig> configs = FileTransportService.getInstance().getLocalFilePoolMgr().getFilePoolConfigs();
		// Filters the manager's list in place with iterator.remove, so that list must support
		// removal. Matching is a case-insensitive substring test: filter "Ord" keeps "orders_in"
		// and drops "billing".
		Iterator<LocalFilePoolConfig> iterator = configs.iterator();
		while (iterator.hasNext()) {
			LocalFilePoolConfig conf = iterator.next();
			if(!conf.getName().toLowerCase().contains(poolName.toLowerCase())){
				iterator.remove();
			}
		}
		return getLocalPoolListByConfigsWithPaging(configs,start,limit);
	}

	/**
	 * Builds one page of PoolInfo while totalCount stays the full list size, so a caller can work
	 * out the page count. Example: 12 configs, start 10 and limit 5 give end 12 and two items. A
	 * start at or past the size gives an empty page. A negative start makes configs.get throw. If
	 * start+limit overflows int, end goes negative and the page is empty.
	 */
	private PagingResult<PoolInfo> getLocalPoolListByConfigsWithPaging(List<LocalFilePoolConfig> configs,int start, int limit){
		//进行分页
		PagingResult<PoolInfo> res = new PagingResult<PoolInfo>();
		int end = Math.min(configs.size(),start+limit);
		for (int i = start; i < end; i++) {
			LocalFilePoolConfig config = configs.get(i);
			PoolInfo info = new PoolInfo();
			info.setPoolName(config.getName());
			// Live figures come from the pool's MBean, found by the ObjectName derived from the
			// pool name, while name, description and volume come from the config.
			ManagedLocalFilePoolMBean mBean = ESBBaseService.INSTANCE.getMBeanService(getLocalPoolObjectName(config.getName()), ManagedLocalFilePoolMBean.class);
			info.setDescription(config.getDescription());
			info.setFileCount(mBean.listFilePoolUnits().size());
			long poolCurSize = mBean.getPoolCurSize();
			// The first division is on integers, so bytes are truncated to whole KB before
			// becoming MB. For example, 1,500,000 bytes gives 1464 KB, then 1.4296875 MB, which
			// HALF_UP rounding to three places turns into 1.430.
			double poolCurSizeByMB = poolCurSize/1024/1024.0;
			poolCurSizeByMB=BigDecimal.valueOf(poolCurSizeByMB).setScale(3,RoundingMode.HALF_UP).doubleValue();
			info.setUsedCapacity(poolCurSizeByMB);
			info.setVolume(config.getMaxSize());
			// Running only when the MBean state string equals "running", ignoring case; any other
			// state reads as not running.
			info.setRunning(mBean.getStateString().equalsIgnoreCase("running")?true:false);
			res.getResult().add(info);
		}
		res.setTotalCount(configs.size());
		return res;
	}

	@Override
	public void addLocalPool(LocalFilePoolConfig config) throws ESBException {
		try{
			//创建本地池
			LocalFilePoolManager manager = FileTransportService.getInstance().getLocalFilePoolMgr();
			// The pool is created first so that start can find it by its ObjectName. A failure in
			// either step surfaces as ESBException, and this method does not undo a creation whose
			// start failed.
			manager.createFilePool(config);

			//启动本地池
			manager.start(config.getObjectName());
		}catch (Exception e){
			throw new ESBException(ExceptionCode.AMQ,e);
		}
	}

	@Override
	public void deleteLocalPool(String name) throws ESBException{
		// Files are cleared before the pool is removed. If clearing throws, the remove is skipped
		// and the pool stays registered.
		try{
			//清空文件池
			clearLocalPoolFile(name);
			//移除池
			FileTransportService.getInstance().getLocalFilePoolMgr().remove(getLocalPoolObjectName(name));
		}catch (Exception e){
			throw new ESBException(ExceptionCode.AMQ,e);
		}
	}

	@Override
	public void deleteLocalPoolFile(String poolName, String uuid) throws ESBException {
		try{
			ManagedLocalFilePoolMBean mBean = ESBBaseService.INSTANCE.getMBeanService(getLocalPoolObjectName(poolName), ManagedLocalFilePoolMBean.class);
			// A false return is turned into an ESBException. The next catch rethrows it unchanged
			// so the generic handler does not wrap it a second time; other exceptions are wrapped
			// with the same message.
			if(!mBean.removeFileUnit(uuid)){
				throw new ESBException(ExceptionCode.AMQ, "Failed to delete file:"+uuid+",pool name:"+poolName);
			}
		}catch (ESBException e){
			throw e;
		}catch (Exception e){
			throw new ESBException(ExceptionCode.AMQ,"Failed to delete file:"+uuid+",pool name:"+poolName,e);
		}
	}

	@Override
	public void clearLocalPoolFile(String poolName) throws ESBException {
		try{
			ManagedLocalFilePoolMBean mBean = ESBBaseService.INSTANCE.getMBeanService(getLocalPoolObjectName(poolName), ManagedLocalFilePoolMBean.class);
			// A pool that is not running is started first, so clearFilePool is always called on a
			// running pool. The pool stays running afterwards even if it was stopped before.
			if(!mBean.getStateString().equalsIgnoreCase("running")){
				startLocalPool(poolName);
			}
			mBean.clearFilePool();
		}catch (Exception e){
			throw new ESBException(ExceptionCode.AMQ,"Failed to delete file:"+poolName,e);
		}
	}

	@Override
	public void editLocalPool(LocalFilePoolConfig config) throws ESBException {
			// Settings are pushed to the MBean one by one and take effect through the restart.
			// Only the restart is wrapped, so an exception from the lookup or a setter propagates
			// as thrown, and setters that already ran keep their values.
			ManagedLocalFilePoolMBean mBean = ESBBaseService.INSTANCE.getMBeanService(config.getObjectName(), ManagedLocalFilePoolMBean.class);
			mBean.setBlocking(config.getBlocking());
			mBean.setCacheSize(config.getCacheSize());
			mBean.setDelete(config.isDelete());
			mBean.setDescription(config.getDescription());
			mBean.setMaxSize(config.getMaxSize());
			mBean.setMsgSize(config.getMessageSize());
			mBean.setReceiveTimes(config.getReceiveTimes());
			try {
				mBean.restart();
			} catch (Exception e) {
				throw new ESBException(ExceptionCode.AMQ,"Failed to restart FilePool:",e);
			}
	}

	@Override
	public PagingResult<FileTransportInfo> listLocalFileInfo(String name, int start, int limit) throws ESBException {
		// Pages over the MBean's current file list with the same end = min(size, start+limit) rule
		// as the pool listing; totalCount is the full file count.
		ManagedLocalFilePoolMBean mBean = ESBBaseService.INSTANCE.getMBeanService(getLocalPoolObjectName(name), ManagedLocalFilePoolMBean.class);
		List<FileTransportInfo> files = mBean.listFilePoolUnits();
		PagingResult<FileTransportInfo> res = new PagingResult<FileTransportInfo>();
		int end = Math.min(files.size(),start+limit);
		for (int i =start; i < end; i++) {
			res.getResult().add(files.get(i));
		}
		res.setTotalCount(files.size());
		return res;
	}

	/**
	 * Builds a config that holds only the name and takes its ObjectName, so by-name operations use
	 * the same naming as LocalFilePoolConfig.getObjectName, which is used when a pool is created.
	 */
	private ObjectName getLocalPoolObjectName(String poolName){
		LocalFilePoolConfig localFilePoolConfig = new LocalFilePoolConfig(poolName);
		return localFilePoolConfig.getObjectName();
	}

	@Override
	public void startLocalPool(String poolName) throws ESBException{
		try {
			// Lifecycle calls go to the manager rather than to the MBean, and any failure is
			// wrapped as ESBException; stop and restart below follow the same pattern.
			FileTransportService.getInstance().getLocalFilePoolMgr().start(getLocalPoolObjectName(poolName));
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ,e);
		}
	}

	@Override
	public void stopLocalPool(String poolName) throws ESBException{
		try {
			FileTransportService.getInstance().getLocalFilePoolMgr().stop(getLocalPoolObjectName(poolName));
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ,e);
		}
	}

	@Override
	public void restartLocalPool(String poolName) throws ESBException{
		try {
			FileTransportService.getInstance().getLocalFilePoolMgr().restart(getLocalPoolObjectName(poolName));
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ,e);
		}
	}

	@Override
	public PagingResult<PoolInfo> getRemotePoolList(int start, int limit) {
		// The remote listing mirrors the local one, using the remote manager and
		// ManagedRemoteFilePoolMBean.
		List<RemoteFilePoolConfig> configs = FileTransportService.getInstance().getRemoteFilePoolMgr().getFilePoolConfigs();
		return getRemotePoolListByConfigWithPaging(configs,start,limit);
	}

	@Override
	public PagingResult<PoolInfo> queryRemotePoolList(int start, int limit, String poolName) {
		if(StringUtil.isNullOrEmpty(poolName)){
			return getRemotePoolList(start, limit);
		}
		List<RemoteFilePoolConfig> configs = FileTransportService.getInstance().getRemoteFilePoolMgr().getFilePoolConfigs();
		Iterator<RemoteFilePoolConfig> iterator = configs.iterator();
		while (iterator.hasNext()) {
			RemoteFilePoolConfig conf = iterator.next();
			// Same in-place, case-insensitive substring filter as for local pools.
			if(!conf.getName().toLowerCase().contains(poolName.toLowerCase())){
				iterator.remove();
			}
		}
		return getRemotePoolListByConfigWithPaging(configs,start,limit);
	}

	private PagingResult<PoolInfo> getRemotePoolListByConfigWithPaging(List<RemoteFilePoolConfig> configs,int start, int limit){
		//进行分页
		PagingResult<PoolInfo> res = new PagingResult<PoolInfo>();
		int end = Math.min(configs.size(),start+limit);
		for (int i = start; i < end; i++) {
			RemoteFilePoolConfig config = configs.get(i);
			PoolInfo info = new PoolInfo();
			info.setPoolName(config.getName());
			ManagedRemoteFilePoolMBean mBean = ESBBaseService.INSTANCE.getMBeanService(getRemotePoolObjectName(config.getName()), ManagedRemoteFilePoolMBean.class);
			info.setDescription(config.getDescription());
			info.setFileCount(mBean.listFilePoolUnits().size());
			long poolCurSize = mBean.getPoolCurSize();
			// Same truncating conversion as for local pools: 3,145,728 bytes gives 3072 KB and
			// exactly 3.000 MB.
			double poolCurSizeByMB = poolCurSize/1024/1024.0;
			poolCurSizeByMB=BigDecimal.valueOf(poolCurSizeByMB).setScale(3,RoundingMode.HALF_UP).doubleValue();
			info.setUsedCapacity(poolCurSizeByMB);
			info.setVolume(config.getMaxSize());
			info.setRunning(mBean.getStateString().equalsIgnoreCase("running")?true:false);
			res.getResult().add(info);
		}
		res.setTotalCount(configs.size());
		return res;
	}

	@Override
	public void addRemotePool(RemoteFilePoolConfig config) throws ESBException {
		try{
			//创建远程池
			RemoteFilePoolManager manager = FileTransportService.getInstance().getRemoteFilePoolMgr();
			// Creation must precede start, as for local pools; a failed start does not remove the
			// created pool.
			manager.createFilePool(config);
			//启动远程池
			manager.start(config.getObjectName());
		}catch (Exception e){
			throw new ESBException(ExceptionCode.AMQ,e);
		}
	}

	@Override
	public void deleteRemotePool(String poolName) throws ESBException {
		// Clearing runs before removal, so a failed clear leaves the remote pool registered.
		try{
			//清空文件池
			clearRemotePoolFile(poolName);
			//移除池
			FileTransportService.getInstance().getRemoteFilePoolMgr().remove(getRemotePoolObjectName(poolName));
		}catch (Exception e){
			throw new ESBException(ExceptionCode.AMQ,e);
		}
	}

	@Override
	public void deleteRemotePoolFile(String poolName, String uuid) throws ESBException {
		try{
			ManagedRemoteFilePoolMBean mBean = ESBBaseService.INSTANCE.getMBeanService(getRemotePoolObjectName(poolName), ManagedRemoteFilePoolMBean.class);
			if(!mBean.removeFileUnit(uuid)){
				throw new ESBException(ExceptionCode.AMQ, "Failed to delete file:"+uuid+",pool name:"+poolName);
			}
		}catch (ESBException e){
			throw e;
		}catch (Exception e){
			throw new ESBException(ExceptionCode.AMQ,"Failed to delete file:"+uuid+",pool name:"+poolName,e);
		}
	}

	@Override
	public void clearRemotePoolFile(String poolName) throws ESBException {
		try{
			// Same start-before-clear rule as for local pools, so a stopped remote pool ends up
			// running.
			ManagedRemoteFilePoolMBean mBean = ESBBaseService.INSTANCE.getMBeanService(getRemotePoolObjectName(poolName), ManagedRemoteFilePoolMBean.class);
			if(!mBean.getStateString().equalsIgnoreCase("running")){
				startRemotePool(poolName);
			}
			mBean.clearFilePool();
		}catch (Exception e){
			throw new ESBException(ExceptionCode.AMQ,"Failed to delete file:"+poolName,e);
		}
	}

	/**
	 * Name-only config used just for its ObjectName, matching the naming of
	 * RemoteFilePoolConfig.getObjectName.
	 */
	private ObjectName getRemotePoolObjectName(String poolName){
		RemoteFilePoolConfig remoteFilePoolConfig = new RemoteFilePoolConfig(poolName);
		return remoteFilePoolConfig.getObjectName();
	}

	@Override
	public void editRemotePool(RemoteFilePoolConfig config) throws ESBException {
		// Remote pools take destinations and message priority instead of the local delete flag and
		// receive times. As with local edits, only restart failures are wrapped.
		ManagedRemoteFilePoolMBean mBean = ESBBaseService.INSTANCE.getMBeanService(config.getObjectName(), ManagedRemoteFilePoolMBean.class);
		mBean.setBlocking(config.getBlocking());
		mBean.setCacheSize(config.getCacheSize());
		mBean.setDescription(config.getDescription());
		mBean.setMaxSize(config.getMaxSize());
		mBean.setMsgSize(config.getMessageSize());
		mBean.setDestinations(config.getDestinations());
		mBean.setMsgPriority(config.getMsgPriorty());
		try {
			mBean.restart();
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ,"Failed to restart Remote FilePool:",e);
		}
	}

	@Override
	public PagingResult<FileTransportInfo> listRemoteFileInfo(String poolName, int start, int limit) throws ESBException {
		ManagedRemoteFilePoolMBean mBean = ESBBaseService.INSTANCE.getMBeanService(getRemotePoolObjectName(poolName), ManagedRemoteFilePoolMBean.class);
		List<FileTransportInfo> files = mBean.listFilePoolUnits();
		PagingResult<FileTransportInfo> res = new PagingResult<FileTransportInfo>();
		// The page bounds follow the same min(size, start+limit) rule, and totalCount is the full
		// file count.
		int end = Math.min(files.size(),start+limit);
		for (int i = start; i < end; i++) {
			res.getResult().add(files.get(i));
		}
		res.setTotalCount(files.size());
		return res;
	}

	@Override
	public void startRemotePool(String poolName) throws ESBException {
		try {
			FileTransportService.getInstance().getRemoteFilePoolMgr().start(getRemotePoolObjectName(poolName));
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ,e);
		}
	}

	@Override
	public void stopRemotePool(String poolName) throws ESBException {
		try {
			FileTransportService.getInstance().getRemoteFilePoolMgr().stop(getRemotePoolObjectName(poolName));
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ,e);
		}
	}

	@Override
	public void restartRemotePool(String poolName) throws ESBException {
		try {
			FileTransportService.getInstance().getRemoteFilePoolMgr().restart(getRemotePoolObjectName(poolName));
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.AMQ,e);
		}
	}

	@Override
	public LocalFilePoolConfig getLocalPoolConfig(String name) {
		// Returns whatever the manager holds for the name; this class does no lookup of its own.
		return FileTransportService.getInstance().getLocalFilePoolMgr().getFilePoolConfig(name);
	}

	@Override
	public RemoteFilePoolConfig getRemoteFilePoolConfig(String name) {
		return FileTransportService.getInstance().getRemoteFilePoolMgr().getFilePoolConfig(name);
	}
	
	@Override
	public List<String> getAllRemotePoolName() throws ESBException {
		List<String> result = new ArrayList<>();
		// Only pools the current user may "query" are named, in the manager's order.
		List<? extends FilePoolConfig> configs = FileTransportService.getInstance().getRemoteFilePoolMgr().getFilePoolConfigs();
		List<? extends FilePoolConfig> permissionConfigs = queryPermissionFilter(configs, CategoryType.FILE_POOL_REMOTE,"query");
		for (FilePoolConfig poolConfig : permissionConfigs) {
			result.add(poolConfig.getName());
		}
		return result;
	}

	@Override
	public List<String> getAllLocalPoolName() throws ESBException {
		List<String> result = new ArrayList<>();
		List<? extends FilePoolConfig> configs = FileTransportService.getInstance().getLocalFilePoolMgr().getFilePoolConfigs();
		List<? extends FilePoolConfig> permissionConfigs = queryPermissionFilter(configs, CategoryType.FILE_POOL_LOCAL,"query");
		for (FilePoolConfig poolConfig : permissionConfigs) {
			result.add(poolConfig.getName());
		}
		return result;
	}
	
	/**
	 * Checks each config against the logged-in user's permissions and keeps the permitted ones in
	 * input order. Any exception, including one from fetching the login manager, becomes an
	 * ESBRuntimeException, so callers get either the whole filtered list or no list.
	 */
	private List<? extends FilePoolConfig> queryPermissionFilter(List<? extends FilePoolConfig> filePoolConfigs,CategoryType poolType, String op){
		List<FilePoolConfig> ret = new ArrayList<>();
		try {
			IUserLoginManager userLoginManager = InterfaceManager.getDefault().getConfigurationServer().getUserLoginManager();
			for (FilePoolConfig filePoolConfig : filePoolConfigs) {
				boolean isPermitted = isPermitted(AuthIdTransformer.transformMQResource(filePoolConfig.getName(), poolType), op, userLoginManager);
				if(isPermitted){
					ret.add(filePoolConfig);
				}
			}
		} catch (Exception e) {
			throw new ESBRuntimeException(ExceptionCode.RUNTIME,e);
		}
		return ret;
	}
	
	private boolean isPermitted(String resourcePath,String op,IUserLoginManager userLoginManager) throws ESBException{
		StringBuffer permissionItem = new StringBuffer();
		// The permission string is the resource path from AuthIdTransformer, a colon and the
		// operation; the name listings pass "query", so the string ends in ":query".
		permissionItem.append(resourcePath).append(":").append(op);
		boolean isPermitted = userLoginManager.isPermitted(permissionItem.toString());
		return isPermitted;
	}
}
