/*
 * Reads and rewrites an XML file of database driver entries, each a driverInfo element under the
 * root, and mirrors added or removed types into DBDriverHelper's type map. Every query method
 * parses the whole file again through readXML and convertElement2DriverInfo and then scans the
 * resulting list, so nothing is cached here. addNode and deleteNode parse the file, edit the dom4j
 * tree and write it back while holding the shared static lock, then update DBDriverHelper after
 * releasing it. One process-wide instance is kept, and getInstance replaces it whenever a
 * different file path is asked for.
 */
package com.fensalor.esb.base.resource.datasource.helper;

import com.fensalor.esb.base.constant.DataSourceConstant;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ESBRuntimeException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.datasource.model.DataSourceDriverInfo;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.base.util.xml.XMLUtil;
import com.fensalor.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * 向 DBDriverConfigHelper 中添加xml节点，修改，删除，以及根据DBType返回url
 *
 */
public class DBDriverConfigHelper {

	private static Logger logger = Logger.getLogger(DBDriverConfigHelper.class
			.getName());

	/**
	 * Static, so it is shared by every instance, including ones for other paths. It covers a
	 * single file read or a single write, and the read-then-write sequence in addNode and
	 * deleteNode.
	 */
	private static Object lock = new Object();

	/**
	 * Current shared instance. It is replaced, not changed, when getInstance is called with
	 * another path, so callers holding an older instance keep their old path.
	 */
	private static DBDriverConfigHelper INSTANCE;

	/**
	 * Never null after construction, because a null argument becomes
	 * DataSourceConstant.DS_DRIVER_MANAGER_XML_PATH.
	 */
	private String driverManagerXmlPath;

	/**
	 * 返回数据源驱动配置API对象
	 */
	public static synchronized DBDriverConfigHelper getInstance(
			String driverManagerXmlPath) {

		// StringUtils.equals treats two nulls as equal. Example: after getInstance(null) the
		// stored path is the default constant. A later getInstance(null) compares that constant
		// with null, sees a difference and builds a fresh instance for the default path again.
		if (INSTANCE == null) {
			INSTANCE = new DBDriverConfigHelper(driverManagerXmlPath);
		} else if (!StringUtils.equals(INSTANCE.driverManagerXmlPath,
				driverManagerXmlPath)) {
			INSTANCE = new DBDriverConfigHelper(driverManagerXmlPath);
		}
		return INSTANCE;
	}

	public static synchronized DBDriverConfigHelper getInstance() {
		if (INSTANCE == null) {
			// Reuses whatever instance exists, even one bound to a non-default path. Only a first
			// call here picks the default path.
			INSTANCE = new DBDriverConfigHelper(null);
		}
		return INSTANCE;
	}

	private DBDriverConfigHelper(String driverManagerXmlPath) {
		if (driverManagerXmlPath == null) {
			this.driverManagerXmlPath = DataSourceConstant.DS_DRIVER_MANAGER_XML_PATH;
		} else {
			this.driverManagerXmlPath = driverManagerXmlPath;
		}
	}

	/**
	 * 读取 xml 文件返回document对象
	 */
	private Document readXML() {
		// Returns null, rather than throwing, when the path is empty or the file is missing.
		// Callers treat null as "no entries" or "nothing to change".
		if (StringUtil.isNullOrEmpty(driverManagerXmlPath)) {
			return null;
		}

		// Java monitors are reentrant, so addNode and deleteNode can call this while they already
		// hold the same lock.
		synchronized (lock) {
			File file = new File(driverManagerXmlPath);
			if (!file.exists()) {
				logger.error("file [driver_manager.xml] not exist");
				return null;
			}
			Document document = null;
			try {
				document = XMLUtil.readXML(file);
			} catch (DocumentException e) {
				// A parse failure becomes an unchecked ESBRuntimeException, so query methods that
				// do not declare ESBException still pass it up.
				throw new ESBRuntimeException(ExceptionCode.CONF_DS_DRIVER,
						"read xml file ERROR:" + file.getAbsolutePath());
			}
			return document;
		}
	}

	/**
	 * 返回所有数据源驱动的配置信息
	 * @return
	 */
	public List<DataSourceDriverInfo> getAllDataSourceDriverInfo() {
		Document document = readXML();
		if (document == null) {
			return new ArrayList<DataSourceDriverInfo>(0);
		}
		// Only driverInfo children of a root named dataSourceDriveInfos are read, and other
		// element names are ignored.
		List<Element> elementList = (List) document
				.selectNodes("/dataSourceDriveInfos/driverInfo");

		List<DataSourceDriverInfo> driverInfoList = new ArrayList<DataSourceDriverInfo>(
				elementList.size());
		Set<String> checkDuplicateSet = new HashSet<String>(elementList.size());
		DataSourceDriverInfo driverInfo = null;
		for (Element driveinfo : elementList) {
			driverInfo = convertElement2DriverInfo(driveinfo);
			driverInfoList.add(driverInfo);
			// A repeated dbtype is logged, but the entry was already added to the list. The list
			// therefore keeps every duplicate, and lookups that scan it in order return the first
			// match.
			if (checkDuplicateSet.contains(driverInfo.getDbtype())) {
				logger.error("Duplicate 'dbtype' in driver_manager.xml,it is["
						+ driverInfo.getDbtype() + "]");
				continue;
			}
			checkDuplicateSet.add(driverInfo.getDbtype());
		}
		checkDuplicateSet.clear();
		return driverInfoList;
	}

	/**
	 * 根据数据源类型获取数据源模板
	 * @param dbType
	 * @return
	 */
	public String getTemplateByDBType(DBType dbType) {
		// Reparses the file on each call and returns the url text of the first entry whose dbtype
		// equals dbType.getType(). It returns null when nothing matches or the file cannot be
		// read.
		List<DataSourceDriverInfo> driverInfoList = getAllDataSourceDriverInfo();

		for (DataSourceDriverInfo driverInfo : driverInfoList) {
			if (dbType.getType().equals(driverInfo.getDbtype())) {
				return driverInfo.getUrl();
			}
		}

		return null;
	}

	/**
	 * 添加数据源驱动配置信息节点
	 * @param dataSourceDriveInfoList
	 * @throws ESBException
	 */
	public void addNode(DataSourceDriverInfo... dataSourceDriveInfoList)
			throws ESBException { 
		// Empty varargs return before the file is touched, so no rewrite happens.
		if (dataSourceDriveInfoList.length == 0) {
			return;
		}

		// Holding the lock across the read, the edit and the write stops another add or delete
		// from writing between this read and this write.
		synchronized (lock) {
		Document document = readXML();
		if (document == null) {
			return;
		}
		Element root = document.getRootElement();

		Set<String> checkDuplicateSet = new HashSet<String>(
				dataSourceDriveInfoList.length);

		for (DataSourceDriverInfo dataSourceDriveInfo : dataSourceDriveInfoList) {
			// A duplicate dbtype among the arguments is only logged. The element is still appended
			// below, even when the file already has that dbtype.
			if (checkDuplicateSet.contains(dataSourceDriveInfo.getDbtype())) {
				logger.error("'dbtype["
						+ dataSourceDriveInfo.getDbtype() + "' is Duplicate");
			} else {
				checkDuplicateSet.add(dataSourceDriveInfo.getDbtype());
			}

			Element datasourceinfo = root.addElement("driverInfo");
			setDriverInfo2Element(datasourceinfo, dataSourceDriveInfo);
		}

		checkDuplicateSet.clear();
		writeDriveManagerFile(document);
		}
		// 更新缓存
		for (DataSourceDriverInfo dataSourceDriveInfo : dataSourceDriveInfoList) {
			// Runs after the lock is released and after the write. When readXML returned null the
			// method has already returned, so the cache is left alone. Each argument is registered
			// as a new DBType built from its dbtype string.
			DBDriverHelper.getInstance().addDBType(
					dataSourceDriveInfo.getDbtype(),
					new DBType(dataSourceDriveInfo.getDbtype()));
		}

	}

	/**
	 * 设置相应的dbType的driverInfo
	 */
	private void setDriverInfo2Element(Element datasourceinfo,
			DataSourceDriverInfo dataSourceDriveInfo) {
		// The order of the children here is the element order written to the file.
		// StringUtils.defaultString turns null fields into empty text, so every element gets text.
		Element name = datasourceinfo.addElement("driverName");
		name.setText(StringUtils.defaultString(dataSourceDriveInfo.getName()));

		Element isBuildIn = datasourceinfo.addElement("isBuildIn");
		isBuildIn.setText(StringUtils.defaultString(Boolean
				.toString(dataSourceDriveInfo.isBuildIn())));

		Element dbname = datasourceinfo.addElement("databaseName");
		dbname.setText(StringUtils.defaultString(dataSourceDriveInfo
				.getDbname()));

		Element ip = datasourceinfo.addElement("ip");
		ip.setText(StringUtils.defaultString(dataSourceDriveInfo.getIp()));

		Element port = datasourceinfo.addElement("port");
		port.setText(StringUtils.defaultString(dataSourceDriveInfo.getPort()));

		Element dbtype = datasourceinfo.addElement("dbtype");
		dbtype.setText(StringUtils.defaultString(dataSourceDriveInfo.getDbtype()));
		
		Element url = datasourceinfo.addElement("url");
		url.setText(StringUtils.defaultString(dataSourceDriveInfo.getUrl()));

		Element drive = datasourceinfo.addElement("driveClassName");
		drive.setText(StringUtils.defaultString(dataSourceDriveInfo
				.getDriver()));

		// Writes one classPath element per entry. A null list writes none, and
		// convertElement2DriverInfo then reads back an empty list.
		List<String> paths = dataSourceDriveInfo.getClassurl();
		if (paths != null) {
			for (String path : paths) {
				Element classurl = datasourceinfo.addElement("classPath");
				classurl.setText(StringUtils.defaultString(path));
			}
		}

		Element userName = datasourceinfo.addElement("userName");
		userName.setText(StringUtils.defaultString(dataSourceDriveInfo
				.getUserName()));

		Element sql = datasourceinfo.addElement("sqlTestCommand");
		sql.setText(StringUtils
				.defaultString(dataSourceDriveInfo.getSql()));
	}

	/** 更新节点 */
	public void updateNode(DataSourceDriverInfo dataSourceDriveInfo) throws ESBException {
		// Runs as two separately locked steps, so another thread can read the file between the
		// delete and the add.
		deleteNode(dataSourceDriveInfo.getDbtype());

		addNode(dataSourceDriveInfo);
	}

	/** 删除节点 */
	public void deleteNode(String dbType) throws ESBException {
		synchronized (lock) {
		Document document = readXML();
		if (document == null) {
			return;
		}
		Element root = document.getRootElement();
		List<Element> list = root.elements("driverInfo");

		for (Element driveinfo : list) {
			Element dbtypeEle = driveinfo.element("dbtype");
			if (dbtypeEle == null) {
				break;
			}
			// Entries whose isBuildIn text parses as true stay in place. Boolean.parseBoolean
			// gives true only for "true" in any letter case.
			if (dbtypeEle.getTextTrim().equals(dbType)) {
				Element isBuildIn = driveinfo.element("isBuildIn");
				if (isBuildIn == null) {
					break;
				}
				if (!Boolean.parseBoolean(isBuildIn.getTextTrim())) {
					root.remove(driveinfo);
				}
			}
		}
		// The file is rewritten even when no entry matched.
		writeDriveManagerFile(document);
		}

		// The cache change does not depend on the file. deleleCustomDBType drops the key only when
		// its DBType reports itself as custom, whatever happened in the XML.
		DBDriverHelper.getInstance().deleleCustomDBType(dbType);
	}

	private static DataSourceDriverInfo convertElement2DriverInfo(
			Element driveinfo) {
		// Reverses setDriverInfo2Element by mapping each child element's text back to a field.
		// Every text is trimmed except port.
		DataSourceDriverInfo datasourceDriverInfo = new DataSourceDriverInfo();

		datasourceDriverInfo.setName(driveinfo.elementText("driverName").trim());
		// Missing text, or any text other than "true" in some letter case, yields false.
		datasourceDriverInfo.setBuildIn(Boolean.parseBoolean(driveinfo
				.elementText("isBuildIn")));

		datasourceDriverInfo.setDbname(driveinfo.elementText("databaseName")
				.trim());
		datasourceDriverInfo.setDbtype(driveinfo.elementText("dbtype").trim());
		datasourceDriverInfo.setIp(driveinfo.elementText("ip").trim());
		datasourceDriverInfo.setPort(driveinfo.elementText("port"));
		datasourceDriverInfo.setUrl(driveinfo.elementText("url").trim());

		List<Element> classPaths = driveinfo.elements("classPath");
		List<String> paths = new ArrayList<String>();
		for (Element path : classPaths) {
			paths.add(path.getTextTrim());
		}
		datasourceDriverInfo.setClassurl(paths);
		datasourceDriverInfo.setUserName(driveinfo.elementText("userName")
				.trim());
		datasourceDriverInfo.setSql(driveinfo.elementText("sqlTestCommand").trim());

		datasourceDriverInfo.setDriver(driveinfo.elementText("driveClassName")
				.trim());

		return datasourceDriverInfo;

	}

	/**
	 * 判断dbType是否是已存在
	 * @param dbtype
	 * @return - true: 存在， false：不存在
	 */
	public boolean isExistingDBtype(String dbtype) {
		// Null or empty input returns false without reading the file.
		if (StringUtil.isNullOrEmpty(dbtype)) {
			return false;
		}
		List<DataSourceDriverInfo> driverInfoList = getAllDataSourceDriverInfo();

		for (DataSourceDriverInfo driverInfo : driverInfoList) {
			if (driverInfo.getDbtype().equals(dbtype)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 判断dbType在xml中是否为内置
	 * @param dbType
	 * @return - true: 内置， false：不存在或者非内置
	 */
	public boolean isBuildInNode(String dbType) {
		// Only the first entry with this dbtype decides the answer.
		if (StringUtil.isNullOrEmpty(dbType)) {
			return false;
		}
		List<DataSourceDriverInfo> driverInfoList = getAllDataSourceDriverInfo();

		for (DataSourceDriverInfo driverInfo : driverInfoList) {
			if (driverInfo.getDbtype().equals(dbType)) {
				return driverInfo.isBuildIn();
			}
		}

		return false;
	}

	/**
	 * 返回所有扩展的信息
	 */
	public List<DataSourceDriverInfo> getExtendDsDriverInfo() {
		// Keeps the entries whose isBuildIn is false. DBDriverHelper.getDBTypeFromAll uses this
		// list to register custom types.
		List<DataSourceDriverInfo> driverInfoList = getAllDataSourceDriverInfo();
		List<DataSourceDriverInfo> addedDriverList = new ArrayList<DataSourceDriverInfo>();
		
		for(DataSourceDriverInfo driverInfo : driverInfoList){
			if(!driverInfo.isBuildIn()){
				addedDriverList.add(driverInfo);
			}
		}
		
		return addedDriverList;
	}

	/**
	 * 在xml文件中返回相对应dbType的driverInfo
	 */
	public DataSourceDriverInfo getDriverInfo(String dbType) {
		// There is no empty check here, so a null dbType matches nothing and null is returned.
		List<DataSourceDriverInfo> driverInfoList = getAllDataSourceDriverInfo();

		for (DataSourceDriverInfo driverInfo : driverInfoList) {
			if (driverInfo.getDbtype().equals(dbType)) {
				return driverInfo;
			}
		}
		return null;
	}
	
	/**
	 * 把document对象写入 driver_manager 文件中
	 * @param document
	 * @throws ESBException
	 */
	private void writeDriveManagerFile(Document document) throws ESBException{
		synchronized (lock) {
			File xmlFile = new File(driverManagerXmlPath);
			// A missing file is logged and nothing is written. The file is never created here, so
			// it must already exist.
			if (!xmlFile.exists()) {
				logger.error(driverManagerXmlPath + " Not exists");
				return;
			}
			XMLUtil.writeXML(xmlFile, document, "UTF-8");
		}
	}

	public static void main(String[] args) {
		DBDriverConfigHelper helper = DBDriverConfigHelper.getInstance(
				"C:/Users/someuser/Desktop/driver_manager.xml");
		helper.readXML();

	}

}
