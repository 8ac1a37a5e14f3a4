/*
 * Maintains the JDBC driver configuration by pairing each driver entry in the DBDriverConfigHelper
 * store with a driver folder on disk. After a create, delete or update, it notifies the
 * data-source control manager, which it gets from InterfaceManager's control center. One lazily
 * created instance is shared. Folder and file changes run inside blocks locked on the class
 * object. create and delete turn an IOException from the notification into an ESBException with
 * CONF_DS, and a successful update does the same. Built-in driver types are refused by delete and
 * update with a warning, and neither is notified.
 */
package com.fensalor.esb.config.datasource;

import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.constant.DataSourceConstant;
import com.fensalor.esb.base.control.IDataSourceControlManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.datasource.IDataSourceDriverConfigManager;
import com.fensalor.esb.base.resource.datasource.helper.DBDriverConfigHelper;
import com.fensalor.esb.base.resource.datasource.helper.DBDriverHelper;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.datasource.model.DataSourceDriverInfo;
import com.fensalor.esb.base.util.io.FileUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class DataSourceDriverConfigManager implements IDataSourceDriverConfigManager {
	private static final Logger logger = Logger.getLogger(DataSourceDriverConfigManager.class.getName());
	/**
	 * Assigned only by getInstance. Nothing in this class resets it.
	 */
	private static DataSourceDriverConfigManager INSTANCE = null;
	private DBDriverConfigHelper helper = DBDriverConfigHelper.getInstance();

	/**
	 * A synchronized static method locks the class object, which is the same monitor that create,
	 * delete and update lock on.
	 */
	public synchronized static IDataSourceDriverConfigManager getInstance() throws ESBException {
		if (INSTANCE == null) {
			INSTANCE = new DataSourceDriverConfigManager();
		}
		return INSTANCE;
	}

	/**
	 * A null entry throws CONF_DS_DRIVER inside the lock. For a type that already exists, nothing
	 * is added and only a warning is logged, but the controller is still notified below.
	 */
	public void create(DataSourceDriverInfo datasourcedriveinfo) throws ESBException {
		if (logger.getLevel() == Level2.DEBUG)
			logger.debug("come in create");
		synchronized (DataSourceDriverConfigManager.class) {
			if (datasourcedriveinfo == null) {
				throw new ESBException(ExceptionCode.CONF_DS_DRIVER, "数据源驱动信息为空");
			}
			if (!helper.isExistingDBtype(datasourcedriveinfo.getDbtype())) {
				// The folder is prepared before the node is added. A failed mkdir is only logged,
				// so the node is added even without its folder.
				prepareDir(getDriveFullPath(datasourcedriveinfo.getDbtype()));
				helper.addNode(new DataSourceDriverInfo[] { datasourcedriveinfo });
			} else {
				logger.warning("driver_manager.xml已经包含新建的驱动类型：" + datasourcedriveinfo.getDbtype());

			}

		}

		// The controller is notified outside the lock, so this does not block other changes.
		try {

			IDataSourceControlManager dataSourceControlManager = InterfaceManager.getDefault().getControlCenter()
					.getDataSourceManager();
			dataSourceControlManager.createDsDriver(datasourcedriveinfo.getDbtype());
		} catch (IOException e) {
			logger.error("增加JDBC驱动，通知控制器出错", e);
			throw new ESBException(ExceptionCode.CONF_DS, "增加JDBC驱动，通知控制器出错", e);
		}
	}

	/**
	 * The type is appended directly to the extend base with no separator, and dbType is not
	 * checked here.
	 */
	private String getDriveFullPath(String dbType) {
		StringBuilder builder = new StringBuilder(DataSourceConstant.DS_EXTEND_DRIVER_BASE_PATH);
		builder.append(dbType);
		return builder.toString();
	}

	public void delete(String dbType) throws ESBException {
		if (logger.getLevel() == Level2.DEBUG)
			logger.debug("come in delete");
		// The built-in check runs before the lock. The early return skips the folder removal, the
		// node removal and the notification.
		if (helper.isBuildInNode(dbType)) {
			logger.warning("不能删除内置数据源");
			return;
		}

		synchronized (DataSourceDriverConfigManager.class) {
			String driverRelationPath = DBDriverHelper.getInstance()
					.getDriverRelativePath(DBDriverHelper.getInstance().getDBTypeFromAll(dbType));
			// The folder is found through DBDriverHelper's relative path under
			// DS_DRIVER_BASE_PATH. When no path is known, only an error is logged, and the node is
			// still removed and the controller still notified.
			if (!StringUtil.isNullOrEmpty(driverRelationPath)) {
				File dir = new File(DataSourceConstant.DS_DRIVER_BASE_PATH, driverRelationPath);

				FileUtil.deleteDirectory(dir);
			} else {
				logger.error("删除扩展数据源驱动出错，不能根据获取DBType[" + dbType + "]对应的驱动路径。");
			}
		}
		helper.deleteNode(dbType);
		try {

			IDataSourceControlManager dataSourceControlManager = InterfaceManager.getDefault().getControlCenter()
					.getDataSourceManager();
			dataSourceControlManager.deleteDsDriver(dbType);
		} catch (IOException e) {
			logger.error("删除JDBC驱动，通知控制器出错", e);
			throw new ESBException(ExceptionCode.CONF_DS, "删除JDBC驱动，通知控制器出错", e);
		}
	}

	public void update(DataSourceDriverInfo datasourcedriveinfo) throws ESBException {
		if (logger.getLevel() == Level2.DEBUG)
			logger.debug("come in update");
		// A null entry or an empty type falls through to the warning at the end, with no exception
		// and no notification.
		if (datasourcedriveinfo != null && !StringUtil.isNullOrEmpty(datasourcedriveinfo.getDbtype())) {
			if (helper.isBuildInNode(datasourcedriveinfo.getDbtype())) {
				logger.warning("内置驱动类型不允许修改");
				return;
			}

			// The node is updated before the lock is taken, and only the file pruning is
			// serialized.
			helper.updateNode(datasourcedriveinfo);
			synchronized (DataSourceDriverConfigManager.class) {
				DBType dbType = DBDriverHelper.getInstance().getDBTypeFromAll(datasourcedriveinfo.getDbtype());
				File[] driverFiles = DBDriverHelper.getInstance().getDriverFile(dbType);
				if (driverFiles != null && driverFiles.length != 0) {
					String path;
					List<String> paths = datasourcedriveinfo.getClassurl();

					// remove driver files no longer listed in the class urls
					for (File file : driverFiles) {
						boolean del = true;
						String fileName = file.getName();
						for (Iterator iterator = paths.iterator(); iterator.hasNext();) {
							path = (String) iterator.next();
							// With no '/', lastIndexOf gives -1, so the substring starts at 0 and
							// the whole URL is used as the name.
							String name = path.substring(path.lastIndexOf("/") + 1);
							if (fileName.equalsIgnoreCase(name)) {
								del = false;
								break;
							}
						}
						if (del && file.exists()) {
							// A failed delete only warns, and the loop goes on with the remaining
							// files.
							if (!file.delete()) {
								logger.warning("删除数据源驱动文件出错，不能删除文件：" + file.getAbsolutePath());
							}
						}
					}
				}
			}

			try {

				IDataSourceControlManager dataSourceControlManager = InterfaceManager.getDefault().getControlCenter()
						.getDataSourceManager();
				dataSourceControlManager.updateDsDriver(datasourcedriveinfo.getDbtype());
			} catch (IOException e) {
				// As in create and delete, a failed notification is logged and thrown.
				logger.error("Fail to get DataSourceControlManager", e);
				throw new ESBException(ExceptionCode.CONF_DS, "修改JDBC驱动，通知控制器出错", e);
			}
		} else {
			logger.warning("驱动参数不正确");
		}
	}

	public List<DataSourceDriverInfo> getDataSourceDrivers() throws ESBException {
		if (logger.getLevel() == Level2.DEBUG)
			logger.debug("come in getDataSourceDrivers");
		return helper.getAllDataSourceDriverInfo();
	}

	public List<DataSourceDriverInfo> getExtendDataSourceDrivers() throws ESBException {
		if (logger.getLevel() == Level2.DEBUG)
			logger.debug("come in getExtendDataSourceDrivers");
		return helper.getExtendDsDriverInfo();
	}

	public boolean exists(String dbtype) throws ESBException {
		if (logger.getLevel() == Level2.DEBUG)
			logger.debug("come in exists");
		return helper.isExistingDBtype(dbtype);
	}

	public DataSourceDriverInfo getDataSourceDriver(String dbType) throws ESBException {
		if (logger.getLevel() == Level2.DEBUG)
			logger.debug("come in getDataSourceDriver");
		return helper.getDriverInfo(dbType);
	}

	/**
	 * mkdir creates only the last folder level, so the parent must already exist. A failure,
	 * including a plain file already at the path, is logged and not thrown.
	 */
	private void prepareDir(String path) {
		File file = new File(path);
		if (!file.isDirectory()) {
			if (!file.mkdir()) {
				logger.error("不能创建数据源驱动的目录：" + path);
			}
		}
	}

}
