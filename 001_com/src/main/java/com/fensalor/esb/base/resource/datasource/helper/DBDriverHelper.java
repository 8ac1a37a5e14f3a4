/*
 * Keeps two in-memory maps: one from type keys to DBType objects, and one from DBType to a loaded
 * JDBC Driver. The type map is seeded with the built-in types and is then extended or trimmed by
 * DBDriverConfigHelper. Drivers are loaded on first request, each through its own URLClassLoader,
 * from jar and zip files in a per-type directory. That directory is __ESB_default_ plus the type,
 * or __ESB_external_ plus the type when the default one has none. The same directory names feed
 * genDriverCP, which joins the files into a classpath string. Unknown type keys cause the custom
 * entries to be reloaded from the driver XML.
 */
package com.fensalor.esb.base.resource.datasource.helper;

import com.fensalor.esb.base.constant.DataSourceConstant;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.datasource.model.DataSourceDriverInfo;
import com.fensalor.logging.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理 DBType 以及 Driver
 *
 */
public class DBDriverHelper {
	private static Logger logger = Logger.getLogger(DBDriverHelper.class
			.getName());

	/**
	 * Cache of loaded drivers, filled by getDriver and cleared one type at a time by removeDriver.
	 */
	private Map<DBType, Driver> drivers = new ConcurrentHashMap<DBType, Driver>();

	/**
	 * Maps type keys to DBType. Built-in keys come from the constructor, and custom keys come from
	 * addDBType or getDBTypeFromAll.
	 */
	private Map<String, DBType> dbTypes = new ConcurrentHashMap<String, DBType>();

	/**
	 * Created eagerly when the class is initialised, so the built-in types exist before any caller
	 * can reach getInstance.
	 */
	private static DBDriverHelper INSTANCE = new DBDriverHelper();

	public static DBDriverHelper getInstance() {
		return INSTANCE;
	}

	private DBDriverHelper() {
		// 初始化内置 dbType
		initBuildInDBType();
	}

	private void initBuildInDBType() {
		dbTypes.put("MSSQL", DBType.MSSQL);
		dbTypes.put("MSSQL2000", DBType.MSSQL2000);
		dbTypes.put("MSSQL2005", DBType.MSSQL2005);
		dbTypes.put("MSSQL2008", DBType.MSSQL2008);
		dbTypes.put("ORACLE", DBType.ORACLE);
		dbTypes.put("ORACLE9i", DBType.ORACLE9i);
		dbTypes.put("ORACLE10g", DBType.ORACLE10g);
		dbTypes.put("ORACLE11g", DBType.ORACLE11g);
		dbTypes.put("DB2", DBType.DB2);
		dbTypes.put("DB2V81", DBType.DB2V81);
		dbTypes.put("DB2AS400", DBType.DB2AS400);
		dbTypes.put("MYSQL", DBType.MYSQL);
		dbTypes.put("SYBASE", DBType.SYBASE);
		dbTypes.put("SYBASE12", DBType.SYBASE12);
		dbTypes.put("POSTGRESQL", DBType.POSTGRESQL);
		dbTypes.put("HSQL", DBType.HSQL);
		dbTypes.put("FOXPRO", DBType.FOXPRO);
		dbTypes.put("ACCESS", DBType.ACCESS);
		dbTypes.put("INFORMIX", DBType.INFORMIX);
		dbTypes.put("DAMENG60", DBType.DAMENG60);
		dbTypes.put("KINGBASEES61", DBType.KINGBASEES61);
		dbTypes.put("SHENTONG71", DBType.SHENTONG71);
	}

	/**
	 * 根据DBType和DriverClass返回Driver
	 */
	public Driver getDriver(DBType dbType, String driverClass) {
		return getDriver(dbType, driverClass,
				DataSourceConstant.DS_DRIVER_BASE_PATH);
	}

	/**
	 * 根据DBType和DriverClass返回Driver
	 */
	public Driver getDriver(DBType dbType, String driverClass,
			String parentDriverPath) {
		// A cached driver is returned without checking driverClass or parentDriverPath, so the
		// first successful load for a type decides what later calls get.
		Driver driver = drivers.get(dbType);
		if (driver == null) {
			try {
				if (parentDriverPath == null) {
					driver = loadDriver(dbType, driverClass,
							DataSourceConstant.DS_DRIVER_BASE_PATH);
				} else {
					driver = loadDriver(dbType, driverClass, parentDriverPath);
				}
				// Reached only when loading succeeded. On failure the error is logged, null is
				// returned and nothing is cached, so the next call tries again.
				drivers.put(dbType, driver);
			} catch (Exception e) {
				logger.error("can NOT load driver", e);
			}
		}
		return driver;
	}

	/**
	 * 根据DBType删除Driver
	 * @param dbType
	 */
	public void removeDriver(DBType dbType) {
		drivers.remove(dbType);
	}

	/**
	 * 根据DSType和DriverClass加载驱动
	 * @param dbType
	 * @param driverClass
	 * @param parentDriverPath - 驱动所在的文件夹目录
	 * @return
	 * @throws Exception
	 */
	private Driver loadDriver(DBType dbType, String driverClass,
			String parentDriverPath) throws Exception {
		URL[] arrayOfURL = getDriverURLs(dbType, parentDriverPath);
		// Fails fast when no driver files were found, before any class loader is created.
		if (arrayOfURL == null || arrayOfURL.length == 0) {
			throw new IllegalStateException("can NOT get Driver, DBType is "
					+ dbType.getType());
		}
		// The one-argument constructor uses the system class loader as parent, so classes found
		// there take precedence over the driver jars. On success the loader stays open because it
		// defines the returned driver's classes.
		URLClassLoader cl = new URLClassLoader(arrayOfURL);
		try {
			cl.loadClass(driverClass);
			// Class.forName with initialize set to true runs the driver's static initialiser, and
			// newInstance needs a public no-argument constructor.
			return (Driver) Class.forName(driverClass, true, cl).newInstance();
		} catch (Exception e) {
			// Closing on failure releases the jar handles of a loader that nothing else refers to.
			cl.close();
			throw e;
		}
	}

	public String genExternalDriverCP(DBType dbType) throws ESBException {
		// Example: type MYSQL gives __ESB_external_MYSQL, which genDriverCP resolves under
		// DS_DRIVER_BASE_PATH.
		String externalDriverDir = "__ESB_external_"
				+ dbType.getType();
		return genDriverCP(externalDriverDir);
	}

	public String genDefaultDriverCP(DBType dbType) throws ESBException {
		String defaultDriverDir = "__ESB_default_"
				+ dbType.getType();
		return genDriverCP(defaultDriverDir);
	}

	/**
	 * 根据DBType拼接DRIVER目录
	 * @param dbType
	 * @return
	 */
	public String getDriverRelativePath(DBType dbType) {
		if (dbType == null) {
			return null;
		}
		String externalDriverDir = null;
		// Custom types map to the external directory and built-in types to the default one.
		// getDriverURLs instead tries default first and then external, whatever isCustom says.
		if (dbType.isCustom()) {
			externalDriverDir = "__ESB_external_"
					+ dbType.getType();
		} else {
			externalDriverDir = "__ESB_default_"
					+ dbType.getType();
		}
		return externalDriverDir;
	}

	/**
	 * 根据DBType返回带有后缀的DRIVER文件
	 * @param dbType
	 * @return
	 */
	public File[] getDriverFile(DBType dbType) {
		return listDriverFile(getDriverRelativePath(dbType));
	}

	/**
	 * 获取驱动的URL
	 * @param dbType
	 * @param parentDriverPath
	 * @return
	 */
	private URL[] getDriverURLs(DBType dbType, String parentDriverPath) {
		String defaultDriverPath = "__ESB_default_"
				+ dbType.getType();

		// Example: type MYSQL with parent P looks in P/__ESB_default_MYSQL. Only if that gives
		// null or no files does it look in P/__ESB_external_MYSQL.
		File[] driverJarFileArray = listDriverFile(parentDriverPath,
				defaultDriverPath);
		if (driverJarFileArray == null || driverJarFileArray.length == 0) {
			String externalDriverPath = "__ESB_external_"
					+ dbType.getType();
			driverJarFileArray = listDriverFile(parentDriverPath,
					externalDriverPath);
		}

		URL[] urls = new URL[driverJarFileArray.length];

		for (int i = 0; i < driverJarFileArray.length; i++) {
			try {
				urls[i] = driverJarFileArray[i].toURI().toURL();
			} catch (MalformedURLException e) {
				throw new IllegalStateException(e);
			}
		}

		return urls;
	}

	/** 过滤带有后缀的文件，返回文件数组 */
	private File[] listDriverFile(String parentDriverPath,
			String childDriverPath) {
		// File.listFiles returns null when the path is not a directory or cannot be read.
		// genDriverCP turns that null into an empty string.
		File driverJarFile = new File(parentDriverPath, childDriverPath);

		// 只选 .jar 和 .zip 文件
		File[] driverJarArray = driverJarFile.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// The suffix match is case-sensitive, so names ending in .JAR or .ZIP are skipped.
				return (name.endsWith(".jar") || name.endsWith(".zip"));
			}
		});
		return driverJarArray;
	}

	/**
	 * 根据路径过滤 Driver 文件
	 * @param childDriverPath
	 * @return
	 */
	private File[] listDriverFile(String childDriverPath) {
		return listDriverFile(DataSourceConstant.DS_DRIVER_BASE_PATH,
				childDriverPath);
	}

	/**
	 * 根据相对路径，生成路径字符串
	 * @param driverDir
	 * @return
	 * @throws ESBException
	 */
	private String genDriverCP(String driverDir) throws ESBException {
		// The directory is resolved relative to DS_DRIVER_BASE_PATH.
		File[] files = listDriverFile(driverDir);
		if (files == null) {
			return "";
		}

		StringBuilder buf = new StringBuilder();
		try {
			String filePathTmp = null;
			for (File f : files) {
				// getCanonicalPath resolves relative parts and links. It can throw IOException,
				// which aborts the whole string as an ESBException.
				filePathTmp = f.getCanonicalPath();
				// Normalises Windows separators, then keeps the path from the first "driver" on.
				// For example, "C:\apusic\lib\driver\__ESB_default_MYSQL\a.jar" becomes
				// "${com.fensalor.home}/driver/__ESB_default_MYSQL/a.jar".
				filePathTmp = filePathTmp.replaceAll("\\\\", "/");
				int index_;
				if ((index_ = filePathTmp
						.indexOf("driver")) == -1) {
					logger.error("Driver Path Error, Path is:" + filePathTmp);
					continue;
				}
				// 以 ${com.fensalor.home} 为前缀
				buf.append("${com.fensalor.home}/");
				buf.append(filePathTmp.substring(index_));
				// Each entry ends with the platform separator, ';' on Windows and ':' elsewhere,
				// and the final one is trimmed after the loop.
				buf.append(File.pathSeparator);
			}
		} catch (IOException e) {
			logger.error("Fail to generate driver path", e);
			throw new ESBException(ExceptionCode.CONF_DS,
					"Fail to generate driver path", e);
		}
		// This guard matters when every file was skipped and there is nothing to trim.
		if (buf.length() > 0) {
			buf.setLength(buf.length() - 1);
		}
		return buf.toString();
	}

	/** 动态扩展数据源时，添加dbType */
	public void addDBType(String typeKey, DBType dbType) {
		// Overwrites any existing mapping, including a built-in key.
		dbTypes.put(typeKey, dbType);
	}

	/**
	 * 删除定制的DBType
	 * @param typeKey
	 * @return - 如果typeKey是内置的，返回null,未找到对应的dbType，返回null，定制删除返回该dbType
	 */
	public DBType deleleCustomDBType(String typeKey) {
		// There are three outcomes. An unknown key gives null, a built-in type stays and gives
		// null, and a custom type is removed and returned.
		DBType dbType = dbTypes.get(typeKey);
		if (dbType != null) {
			if (!dbType.isCustom()) {
				return null;
			} else {
				dbTypes.remove(typeKey);
			}
		}
		return dbType;
	}

	/**
	 * 在所有的dbTypes中查找相对应的dbType
	 * @param typeKey
	 * @return
	 */
	public DBType getDBTypeFromAll(String typeKey) {
		DBType dbType = dbTypes.get(typeKey);
		// On a miss, the XML is reparsed through whichever DBDriverConfigHelper instance is
		// current. Every non-built-in entry that is not yet mapped is registered, and existing
		// keys are left as they are.
		if (dbType == null) {
			List<DataSourceDriverInfo> driverInfoList = DBDriverConfigHelper
					.getInstance().getExtendDsDriverInfo();
			for (DataSourceDriverInfo driverInfo : driverInfoList) {
				if (!dbTypes.containsKey(driverInfo.getDbtype())) {
					dbTypes.put(driverInfo.getDbtype(),
							new DBType(driverInfo.getDbtype()));
				}
			}
		}
		// The key is looked up again. The result is still null when the key is neither mapped nor
		// a custom entry in the file.
		return dbTypes.get(typeKey);
	}

	/**
	 * 在内置中查找相对应的dbType
	 * @param typeKey
	 * @return
	 */
	public DBType getDBTypeFromBuildIn(String typeKey) {
		DBType dbType = dbTypes.get(typeKey);
		// Unknown keys and custom types both give null.
		if (dbType == null || dbType.isCustom()) {
			return null;
		}
		return dbType;
	}
}
