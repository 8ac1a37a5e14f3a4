/*
 * Reads datasource definitions from a server.xml-style file, writes one of them back, turns them
 * into pool settings, checks whether a database can be reached, and splits JDBC URLs against a
 * template. getDsInfosFromXML parses each datasource element into a DataSourceInfo, filling
 * defaults for missing numeric attributes and decrypting passwords that carry the ENCRYPT* prefix.
 * saveDsInfosAsXML writes the same attributes back and re-adds that prefix to a freshly encrypted
 * password, so a file stays readable by the reader. Connection checks open a plain TCP socket to
 * the host and port taken from the URL before asking a driver for a connection. convert2DsConfig
 * maps the parsed info onto DataSourceConfig, and getDSUrlInfo recovers ip, port and database name
 * from a URL using #ip#, #port# and #dbname# markers.
 */
package com.fensalor.esb.base.resource.datasource.helper;

import com.fensalor.esb.base.constant.DataSourceConstant;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.datasource.model.DSUrlInfo;
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.base.util.lang.math.NumberUtil;
import com.fensalor.jdbc.DataSourceConfig;
import com.fensalor.logging.Logger;
import com.fensalor.util.CryptUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * DataSource实例操作类
 */
public class DataSourceHelper {

    /**
     * Shared by every static method; several paths (file read, connect, ping, URL parsing) log the
     * failure and return null or false instead of throwing.
     */
    private static final Logger logger = Logger.getLogger(DataSourceHelper.class
            .getName());

    /**
     * 将server.xml 文件中的成员datasource读入DataSourceInfo对象
     * 
     * @param filePath
     *            server.xml的绝对路径
     * @return
     * @throws ESBException
     */
    public static List<DataSourceInfo> getDsInfosFromXML(String filePath)
            throws ESBException {
        SAXReader saxReader = new SAXReader();
        saxReader.setValidation(false); // do not validate dtd
        try {
            // A parser that rejects one of these features throws SAXException, which is wrapped as
            // ESBException with BASE_UTIL_DS; a failure to read the file below is handled
            // differently and yields null.
            saxReader.setFeature(
                    "http://apache.org/xml/features/nonvalidating/load-external-dtd",
                    false); // do not load dtd
            // do not resolve external entities
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e1) {
            throw new ESBException(ExceptionCode.BASE_UTIL_DS, e1);
        }
        File file = new File(filePath);
        Document doc = null;
        try {
            // On a parse or I/O failure the error is logged and null is returned, so callers such
            // as getDSInfo must check for null rather than catch an exception.
            doc = saxReader.read(file);
        } catch (DocumentException e) {
            logger.error("读取文件" + filePath + "失败。", e);
            return null;
        }
        Element datasources = doc.getRootElement();
        // Only direct children of the root named datasource are read; datasource elements nested
        // deeper are not seen.
        List<Element> datasourceList = datasources.elements("datasource");

        List<DataSourceInfo> dataSourceInfos = new ArrayList<DataSourceInfo>();

        for (Element datasourceEle : datasourceList) {
            DataSourceInfo sourceInfo = new DataSourceInfo();
            sourceInfo.setName(datasourceEle.attributeValue("name"));
            sourceInfo.setJndiName(datasourceEle.attributeValue("jndi-name"));
            sourceInfo.setDriverClassName(datasourceEle
                    .attributeValue("driver-class"));
            sourceInfo.setConnectionURL(datasourceEle.attributeValue("url"));
            sourceInfo.setDriverClassPath(datasourceEle
                    .attributeValue("driver-classpath"));
            String initialConnections = datasourceEle
                    .attributeValue("initial-connections");
            // Missing or empty text falls back to the DataSourceConstant default; non-numeric text
            // makes Integer.valueOf throw NumberFormatException, which is not caught here and
            // leaves the method.
            if (!StringUtil.isNullOrEmpty(initialConnections)) {
                sourceInfo.setInitialPoolSize(Integer.valueOf(initialConnections));
            } else {
            	sourceInfo.setInitialPoolSize(DataSourceConstant.DEFAULT_INITIAL_CONNECTIONS); // 默认为0
            }
            String maxConnections = datasourceEle.attributeValue("max-connections");
            if (!StringUtil.isNullOrEmpty(maxConnections)) {
                sourceInfo.setMaxPoolSize(Integer.valueOf(maxConnections));
            } else {
                sourceInfo.setMaxPoolSize(DataSourceConstant.DEFAULT_MAX_CONNECTIONS); // -1代表no limit，默认
            }
            String maxSpareConnections = datasourceEle
                    .attributeValue("max-spare-connections");
            if (!StringUtil.isNullOrEmpty(maxSpareConnections)) {
                sourceInfo.setMaxFreePoolSize(Integer.valueOf(maxSpareConnections));
            } else {
            	sourceInfo.setMaxFreePoolSize(DataSourceConstant.DEFAULT_MAX_SPARE_CONNECTIONS); // 空闲连接数目默认30
            }
            String minSpareConnections = datasourceEle
                    .attributeValue("min-spare-connections");
            if (!StringUtil.isNullOrEmpty(minSpareConnections)) {
                sourceInfo.setMinFreePoolSize(Integer.valueOf(minSpareConnections));
            } else {
            	sourceInfo.setMinFreePoolSize(DataSourceConstant.DEFAULT_MIN_SPARE_CONNECTIONS);
            }
            String maxWaitTime = datasourceEle.attributeValue("max-wait-time");
            if (!StringUtil.isNullOrEmpty(maxWaitTime)) {
                sourceInfo.setMaxWaitTime(Integer.valueOf(maxWaitTime));
            } else {
                sourceInfo.setMaxWaitTime(DataSourceConstant.DEFAULT_MAX_WAIT_TIME);
            }
            String minWaitTime = datasourceEle.attributeValue("min-wait-time");
            if (!StringUtil.isNullOrEmpty(minWaitTime)) {
                sourceInfo.setMinWaitTime(Integer.valueOf(minWaitTime));
            } else {
                sourceInfo.setMinWaitTime(DataSourceConstant.DEFAULT_MIN_WAIT_TIME);
            }
            String idleTimeout = datasourceEle.attributeValue("idle-timeout");
            if (!StringUtil.isNullOrEmpty(idleTimeout)) {
                sourceInfo.setIdleTimeout(Integer.valueOf(idleTimeout));
            } else {
            	// Unlike the other numeric attributes, a missing idle-timeout uses a literal 0
            	// rather than a DataSourceConstant value.
            	sourceInfo.setIdleTimeout(0);
            }
            List propertyList = datasourceEle.elements("property");
            for (Iterator it = propertyList.iterator(); it.hasNext();) {
                Element property = (Element) it.next();
                String nameValue = property.attributeValue("name");
                // property elements without a name attribute are skipped; names are matched
                // ignoring case, and unknown names are ignored.
                if (nameValue == null) {
                    continue;
                }
                if (nameValue.equalsIgnoreCase("user")) {
                    sourceInfo.setUserName(property.attributeValue("value"));
                } else if (nameValue.equalsIgnoreCase("password")) {
                    String psw = property.attributeValue("value");
                    // The first 8 characters are the ENCRYPT* marker and are cut off before
                    // decrypting, e.g. value "ENCRYPT*abc" sends "abc" to getDecryptString; a
                    // value without the marker is taken as plain text.
                    if (!psw.startsWith("ENCRYPT*")) {
                        sourceInfo.setUserPass(psw);
                    } else {
                        CryptUtil cryptUtil = new CryptUtil();
                        sourceInfo.setUserPass(cryptUtil.getDecryptString(psw
                                .substring(8)));
                    }
                } else if (nameValue.equalsIgnoreCase("test-before-reused")) {
                    // Boolean.valueOf yields true only for "true" in any case; any other text, or
                    // a missing value, gives false.
                    sourceInfo.setTestBeforeReuse(Boolean.valueOf(property
                            .attributeValue("value")));
                } else if (nameValue.equalsIgnoreCase("test-command")) {
                    sourceInfo
                            .setTestCommand(property.attributeValue("value"));
                } else if (nameValue.equalsIgnoreCase("db-type")) {
                	// The db-type text is resolved to a DBType through DBDriverHelper's full list
                	// of types.
                	sourceInfo.setDbType(DBDriverHelper.getInstance().getDBTypeFromAll(
                    		property.attributeValue("value")));
                }
            }

            dataSourceInfos.add(sourceInfo);
        }

        return dataSourceInfos;
    }

    /**
     * 根据数据源名返回数据源信息对象
     * @param filePath
     * @param dsName
     * @return
     * @throws ESBException
     */
    public static DataSourceInfo getDSInfo(String filePath, String dsName) throws ESBException {
        // Returns null both when the file cannot be read and when no entry matches; with duplicate
        // names the first one in document order wins, compared ignoring case.
        List<DataSourceInfo> infos = getDsInfosFromXML(filePath);
        if (infos == null) {
            return null;
        }
        for (DataSourceInfo info : infos) {
            if (info.getName().equalsIgnoreCase(dsName)) {
                return info;
            }
        }
        return null;
    }

    /**
     * 将DataSource对象写入server.xml修改后的数据类型写入server.xml
     * 
     * @param file
     *            server.xml文件
     * @param dataSourceInfo
     *            数据源实例
     */
    public static void saveDsInfosAsXML(File file, DataSourceInfo dataSourceInfo) throws Exception {
        // Unlike getDsInfosFromXML, parse and feature errors are rethrown unchanged rather than
        // wrapped or turned into null.
        SAXReader saxReader = new SAXReader();
        saxReader.setValidation(false); // do not validate dtd
        
        
        Document doc = null;
        try {
            saxReader.setFeature(
                    "http://apache.org/xml/features/nonvalidating/load-external-dtd",
                    false); // do not load dtd
            // do not resolve external entities
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            doc = saxReader.read(file);
        } catch(SAXException e){
        	throw e;
        } catch (DocumentException e) {
            throw e;
        }
        Element datasources = doc.getRootElement();
        List<Element> datasourceList = datasources.elements("datasource");

        for (Element datasourceEle : datasourceList) {
            String dsName = datasourceEle.attributeValue("name");
            // Every datasource element whose name equals the given one ignoring case is updated,
            // so duplicates all receive the same values; if none match, the file is still
            // rewritten below with new formatting.
            if (!dsName.equalsIgnoreCase(dataSourceInfo.getName())) {
                continue; // 只针对相同数据源更新内容
            }
            // driver-class and url are changed in place and are expected to exist already, unlike
            // the pool attributes below, which are created when absent.
            datasourceEle.attribute("driver-class").setText(
                    dataSourceInfo.getDriverClassName());
            // A null classpath is stored as an empty attribute, which convert2DsConfig treats the
            // same as null and keeps its generated driver path.
            String driverClassPath = dataSourceInfo.getDriverClassPath() == null ? ""
            		: dataSourceInfo.getDriverClassPath();
            Attribute dcAttr = null;
            if ((dcAttr = datasourceEle.attribute("driver-classpath")) == null) {
                datasourceEle.addAttribute("driver-classpath", driverClassPath);
            } else {
            	dcAttr.setValue(driverClassPath);
            }
            // Each numeric setting is written as decimal text, e.g. an initial pool size of 5
            // becomes initial-connections="5"; an existing attribute keeps its place and only its
            // value changes.
            if ((dcAttr = datasourceEle.attribute("initial-connections")) == null) {
                datasourceEle.addAttribute("initial-connections", String.valueOf(dataSourceInfo
                        .getInitialPoolSize()));
            } else {
            	dcAttr.setValue(String.valueOf(dataSourceInfo.getInitialPoolSize()));
            }
            if ((dcAttr = datasourceEle.attribute("max-connections")) == null) {
                datasourceEle.addAttribute("max-connections", String.valueOf(dataSourceInfo
                        .getMaxPoolSize()));
            } else {
            	dcAttr.setValue(String.valueOf(dataSourceInfo.getMaxPoolSize()));
            }
            if ((dcAttr = datasourceEle.attribute("max-spare-connections")) == null) {
                datasourceEle.addAttribute("max-spare-connections", String.valueOf(dataSourceInfo
                        .getMaxFreePoolSize()));
            } else {
            	dcAttr.setValue(String.valueOf(dataSourceInfo.getMaxFreePoolSize()));
            }
            if ((dcAttr = datasourceEle.attribute("min-spare-connections")) == null) {
                datasourceEle.addAttribute("min-spare-connections", String.valueOf(dataSourceInfo
                        .getMinFreePoolSize()));
            } else {
            	dcAttr.setValue(String.valueOf(dataSourceInfo.getMinFreePoolSize()));
            }
            if ((dcAttr = datasourceEle.attribute("max-wait-time")) == null) {
                datasourceEle.addAttribute("max-wait-time", String.valueOf(dataSourceInfo
                        .getMaxWaitTime()));
            } else {
            	dcAttr.setValue(String.valueOf(dataSourceInfo.getMaxWaitTime()));
            }
            if ((dcAttr = datasourceEle.attribute("min-wait-time")) == null) {
                datasourceEle.addAttribute("min-wait-time", String.valueOf(dataSourceInfo
                        .getMinWaitTime()));
            } else {
            	dcAttr.setValue(String.valueOf(dataSourceInfo.getMinWaitTime()));
            }
            if ((dcAttr = datasourceEle.attribute("idle-timeout")) == null) {
                datasourceEle.addAttribute("idle-timeout", String.valueOf(dataSourceInfo
                        .getIdleTimeout()));
            } else {
            	dcAttr.setValue(String.valueOf(dataSourceInfo.getIdleTimeout()));
            }

            datasourceEle.attribute("url").setText(dataSourceInfo.getConnectionURL());

            // Only property elements already in the file are updated; a user, password or other
            // property that is missing is not added.
            List propertyList = datasourceEle.elements("property");
            for (Iterator it = propertyList.iterator(); it.hasNext();) {
                Element property = (Element) it.next();
                String nameValue = property.attributeValue("name");
                if (nameValue == null) {
                    continue;
                }
                if (nameValue.equalsIgnoreCase("user")) {
                    property.attribute("value").setText(dataSourceInfo.getUserName());
                } else if (nameValue.equalsIgnoreCase("password")) {
                    // The password is encrypted on every save and prefixed with ENCRYPT*, the
                    // marker the reader strips, so a plain-text password in the file becomes
                    // encrypted after the first save.
                    CryptUtil cryptUtil = new CryptUtil();
                    String pswOfEncrypt = cryptUtil.getEncryptString(dataSourceInfo
                            .getUserPass());
                    property.attribute("value").setText("ENCRYPT*" + pswOfEncrypt);
                } else if (nameValue.equalsIgnoreCase("test-before-reused")) {
                    property.attribute("value").setText(
                            String.valueOf(dataSourceInfo.isTestBeforeReuse()));
                } else if (nameValue.equalsIgnoreCase("test-command")) {
                    property.attribute("value").setText(dataSourceInfo.getTestCommand());
                } else if (nameValue.equalsIgnoreCase("db-type")) {
                    property.attribute("value").setText(dataSourceInfo.getDbType().getType());
                }
            }
        }

        XMLWriter writer = null;
        try {
            OutputFormat format = OutputFormat.createPrettyPrint();
            // The file is overwritten in UTF-8 with pretty-print formatting, which can change
            // whitespace and layout across the whole document, not just the updated entry.
            writer = new XMLWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"), format);
            writer.write(doc);
            writer.close();
        }catch(IOException e){
        	throw e;
        } finally {
            if (writer != null) {
                try {
                    // A failure while closing after an earlier error is ignored.
                    writer.close();
                } catch (IOException e) {
                }
            }
        }

    }
    
    /**
     * 使用jdbc连接测试配置是否正取
     * @param dsInfo
     * @return
     */
    public static boolean isDSConnectableByDriver(DataSourceInfo dsInfo) {
    	// Same check with no parent driver path, which is passed unchanged to
    	// DBDriverHelper.getDriver.
    	return isDSConnectableByDriver(dsInfo, null);
    }

    public static boolean isDSConnectableByDriver(DataSourceInfo dsInfo, String parentDriverPath) {
    	// Connectable means a live Connection was obtained; it is closed at once, so the check
    	// leaves no open connection behind.
    	Connection conn = getConnectionByDriver(dsInfo, parentDriverPath);
    	if(conn == null) {
    		return false;
    	}else {
    		JDBCUtil.close(conn);
    		return true;
    	}
    }
    
    /**
     * 获取加载外部驱动的Connection
     * @param dataSourceInfo
     */
    public static Connection getConnectionByDriver(DataSourceInfo dataSourceInfo, String parentDriverPath) {
    	
    	// 先ping地址
    	String ipAndPort = JDBCUtil.getIpAndPortFromJdbcUrl(dataSourceInfo.getConnectionURL());
    	// The socket probe runs only when an ip and port can be taken from the URL; an unreachable
    	// host returns null within about 5000 ms without touching any driver, while a URL with no
    	// address goes straight to the driver.
    	if(ipAndPort != null && !pingDBServer(ipAndPort, 5000)) {
    		return null;
    	}
    	
    	//如果是Access数据库，则使用JdbcOdbcDriver的获取连接方式
        if (DBType.ACCESS.equals(dataSourceInfo.getDbType())) {
            // Access connections bypass DBDriverHelper and go through DriverManager with the
            // JDBC-ODBC bridge.
            return getConnectionOfAccess(dataSourceInfo);
        }
    	Connection conn = null;
    	try{
            Properties pro = new Properties();
            pro.put("user", dataSourceInfo.getUserName());
            pro.put("password", dataSourceInfo.getUserPass());

			// The driver is picked by db type, driver class name and parent path; under the JDBC
			// Driver contract connect returns null when the driver does not accept the URL, so a
			// null result can also come without any exception.
			conn = DBDriverHelper.getInstance().getDriver(
					dataSourceInfo.getDbType(),
					dataSourceInfo.getDriverClassName(), parentDriverPath)
					.connect(dataSourceInfo.getConnectionURL(), pro);

        }catch(Throwable e){
        	// Any Throwable, including class loading errors from the driver lookup, is logged
        	// here; conn is returned as it stands, which is null when connect did not complete.
        	JDBCUtil.close(conn);
            logger.error("can NOT get Connection", e);
        }
		return conn;
    }

    /**
     * 获取ACCESS的Connection，用于Connection的获取
     * @param dataSourceInfo
     */
    public static Connection getConnectionOfAccess(DataSourceInfo dataSourceInfo) {
        Connection conn = null;
        try {
			// Loading the bridge class registers it with DriverManager; when the class is not
			// present in the running JVM, ClassNotFoundException is logged and null is returned.
			Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
			Properties pro = new Properties();
			pro.put("user", dataSourceInfo.getUserName());
			pro.put("password", dataSourceInfo.getUserPass());
			// The URL first passes through compareOldAccessVersion so an older driver name that
			// only lists .mdb files also matches .accdb files.
			conn = DriverManager.getConnection(compareOldAccessVersion(dataSourceInfo
					.getConnectionURL()), pro);
        }  catch (SQLException e) {
            logger.error("can NOT get Connection", e);
        } catch (ClassNotFoundException e) {
        	logger.error("can NOT get Connection", e);
		}
        return conn;
    }

    /**
     * Replaces the first "(*.mdb)" with "(*.mdb, *.accdb)"; 7 is the length of "(*.mdb)". Example:
     * "Driver={Microsoft Access Driver (*.mdb)};DBQ=x" becomes "Driver={Microsoft Access Driver
     * (*.mdb, *.accdb)};DBQ=x", while a URL already naming both types contains no "(*.mdb)" and is
     * returned unchanged.
     */
    public static String compareOldAccessVersion(String accessURL) {
    	int index = -1;
    	if((index = accessURL.indexOf("(*.mdb)")) != -1) {
    		StringBuilder builder = new StringBuilder(accessURL.substring(0, index));
    		builder.append("(*.mdb, *.accdb)").append(accessURL.substring(index + 7));
    		return builder.toString();
    	}
    	return accessURL;
    }
    
    /**
     * ping地址，判断数据库是否能联通
     * @param ipAndPort
     * @param timeout 超时时间（毫秒）
     * @return
     */
    public static boolean pingDBServer(String ipAndPort, int timeout) {
    	// Null or empty input means there is nothing to probe and counts as unreachable.
    	if(StringUtil.isNullOrEmpty(ipAndPort)) {
    		return false;
    	}
    	
    	// "dbhost:1521" splits into host "dbhost" and port "1521"; text after a second colon is
    	// ignored, and a port that is not a number makes Integer.valueOf throw
    	// NumberFormatException, which is not caught here.
    	String[] array = ipAndPort.split(":");
		if(array.length == 1) {
			// ipAndPort中没有包含":"，此时需要处理格式存在的问题
			array = new String[]{array[0], "0"};
		}
		
    	// InetSocketAddress(0) is the wildcard local address with port 0, so the system picks the
    	// local port before the connect.
    	SocketAddress address = new InetSocketAddress(0);
    	InetSocketAddress remoteAddress = new InetSocketAddress(array[0], 
    			Integer.valueOf(array[1]));
    	Socket socket = new Socket();
    	
    	try {
			socket.bind(address);
			// Success only means a TCP connection was accepted within timeout milliseconds; no
			// database protocol is exchanged, and the socket is closed in the finally block either
			// way.
			socket.connect(remoteAddress, timeout);
			return true;
		} catch (IOException e) {
			logger.error("Can't ping the db server.", e);
			return false;
		} finally{
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
    }
    
    /**
     * 转换为底层数据源内部实现DataSourceConfig（com/fensalor/jdbc/DataSourceConfig.java）
     * @param dsInfo
     * @return
     * @throws ESBException
     */
    public static DataSourceConfig convert2DsConfig(DataSourceInfo dsInfo) throws ESBException {
        DataSourceConfig dsConfig = null;
        //数据源的名称一定要写！jndiname用来取jndi的名字（不同于数据源的名称）
        if(dsInfo.getDbType() == null) {
        	// A DBType is required because both the db-type property and the driver path choice
        	// below depend on it.
        	throw new ESBException(ExceptionCode.CONF_DS, "DBType should NOT be null");
        }
        dsConfig = new DataSourceConfig(dsInfo.getName());

        //连接属性中设置数据源类型
        if (dsInfo.getDbType() != null) {
            String dbType = dsInfo.getDbType().getType();
            dsConfig.setConnectionProperty("db-type", dbType);
        }
        
        //外部驱动路径
        String cp = null;
        DBType dbType = dsInfo.getDbType();
        // Access uses "." as its classpath, custom types get a path for an external driver, and
        // built-in types get the default driver path; a null or empty result stops the conversion
        // with CONF_DS.
        if(dbType.getType().equals(DBType.ACCESS.getType())){
        	cp = ".";
        }else if(dbType.isCustom()) {
        	cp = DBDriverHelper.getInstance().genExternalDriverCP(dbType);
        }else{
        	cp = DBDriverHelper.getInstance().genDefaultDriverCP(dbType);
        }
        
        if(StringUtil.isNullOrEmpty(cp)) {
        	logger.error("Fail to generate driver path");
        	throw new ESBException(ExceptionCode.CONF_DS);
        }
        
        dsConfig.setDriverClassPath(cp);
        
        // StringUtils.defaultString keeps the DataSourceConfig value only when the info value is
        // null; an empty string from the info still overwrites it.
        dsConfig.setJndiName(StringUtils.defaultString(dsInfo.getJndiName(), dsConfig
                .getJndiName()));
        dsConfig.setDriverClassName(StringUtils.defaultString(dsInfo.getDriverClassName(),
                dsConfig.getDriverClassName()));
        dsConfig.setConnectionURL(StringUtils.defaultString(dsInfo.getConnectionURL(), dsConfig
                .getConnectionURL()));
        // User and password are set only when non-empty, so an empty password is never passed on
        // as a connection property.
        if (!StringUtil.isNullOrEmpty(dsInfo.getUserName())) {
            dsConfig.setConnectionProperty("user", dsInfo.getUserName());
        }

        if (!StringUtil.isNullOrEmpty(dsInfo.getUserPass())) {
            dsConfig.setConnectionProperty("password", dsInfo.getUserPass());
        }
        // test-before-reused is always set, as "true" or "false"; test-command only when
        // non-empty.
        dsConfig.setConnectionProperty("test-before-reused", String.valueOf(dsInfo.isTestBeforeReuse()));
        if(!StringUtil.isNullOrEmpty(dsInfo.getTestCommand())) {
        	dsConfig.setConnectionProperty("test-command", dsInfo.getTestCommand());
        }

        // This overrides the path chosen above whenever dsInfo carries a non-empty driver
        // classpath. Null or an empty string keeps the generated path; saveDsInfosAsXML can
        // write an empty string to server.xml.
        dsConfig.setDriverClassPath(StringUtil.isNullOrEmpty(dsInfo.getDriverClassPath())
                ? dsConfig.getDriverClassPath() : dsInfo.getDriverClassPath());
		// The fallback read from dsConfig is whatever its constructor set, since none of these
		// pool or wait fields has been changed earlier in this method.
		dsConfig.setMinFreePoolSize(NumberUtil.defaultInt(dsInfo.getMinFreePoolSize(),
				dsConfig.getMinFreePoolSize()));
		dsConfig.setMaxFreePoolSize(NumberUtil.defaultInt(dsInfo.getMaxFreePoolSize(),
		        dsConfig.getMaxFreePoolSize()));
		dsConfig.setInitialPoolSize(NumberUtil.defaultInt(dsInfo.getInitialPoolSize(),
		        dsConfig.getInitialPoolSize()));
		dsConfig.setMaxPoolSize(NumberUtil.defaultInt(dsInfo.getMaxPoolSize(), dsConfig
		        .getMaxPoolSize()));
		dsConfig.setMinWaitTime(NumberUtil.defaultInt(dsInfo.getMinWaitTime(),
		        dsConfig.getMinWaitTime()));
		dsConfig.setMaxWaitTime(NumberUtil.defaultInt(dsInfo.getMaxWaitTime(),
		        dsConfig.getMaxWaitTime()));

		// When the info came from getDsInfosFromXML, a missing idle-timeout arrives here as 0.
		dsConfig.setIdleTimeout(NumberUtil.defaultInt(dsInfo.getIdleTimeout(), 
				dsConfig.getIdleTimeout()));
		return dsConfig;
    }
    
    /**
     * 获取数据库配置信息
     * @param url 如：jdbc:mysql://10.1.21.221:3306/testSF_0
     * @param template 如：jdbc:mysql://#ip#:#port#/#dbname#_
     * @return
     */
    public static DSUrlInfo getDSUrlInfo(String url, String template, DBType dbType){
    	// Null or empty url or template yields null, as does any exception thrown while matching
    	// below, which is only logged at debug level.
    	if(StringUtil.isNullOrEmpty(url)||StringUtil.isNullOrEmpty(template)) 
    		return null;
    	try{
    		DSUrlInfo result = new DSUrlInfo();
        	Map<Integer,String> replacements = new HashMap<Integer, String>();
        	// A marker's index is -1 when it is absent; the map is keyed by these indexes, so two
        	// absent markers share the key -1.
        	int ip_index = template.indexOf("#ip#");
        	int port_index = template.indexOf("#port#");
        	int dbname_index = template.indexOf("#dbname#");
        	replacements.put(ip_index, "#ip#");
        	replacements.put(port_index, "#port#");
        	replacements.put(dbname_index, "#dbname#");
        	
        	
        	List<Integer> order = new ArrayList<Integer>();
        	
        	int min = Math.min(Math.min(ip_index, port_index), dbname_index);
        	int max = Math.max(Math.max(ip_index, port_index), dbname_index);
        	int mid = ip_index + port_index + dbname_index - min - max;
        	
        	// A marker that is missing (-1) or at index 0 is left out of the order, and fewer than
        	// three entries mark the result as incomplete.
        	if(min > 0)
        		order.add(min);
        	if(mid > 0)
        		order.add(mid);
        	if(max > 0) 
        		order.add(max);
        	
        	if(order.size() <3){
        		result.setComplateInfo(false);
        	}
        	
        	int items = order.size();
        	String[] commons = new String[items+1];
        	String[] splits = null;
        	String str = template;
        	for(int i=0;i<items;i++){
        		splits = str.split(Pattern.quote(replacements.get(order.get(i))));
        		commons[i] = splits[0];
        		if(splits.length >1)
        			str = splits[1];
        	}
        	if(splits != null && 1 < splits.length){
        		commons[items] = splits[1];
        	}
        	
        	String[] resultStrs = new String[items];
        	String subfix=null;
        	// The template prefix is assumed to match the url and is skipped by length only,
        	// without comparing its text.
        	int prefixLength = commons[0].length();
        	for(int i=0;i<items-1;i++){
        		subfix=url.substring(prefixLength);
        		resultStrs[i]=subfix.substring(0, subfix.indexOf(commons[i+1]));
        		prefixLength += (subfix.indexOf(commons[i+1])+commons[i+1].length());
        	}
        	// Everything after the last separator goes to the last marker's value through the
        	// database-name rules, whichever marker comes last; here "testSF_0" is kept whole,
        	// because for MySQL the cut is only at "?".
        	subfix=url.substring(prefixLength);
        	if(!StringUtil.isNullOrEmpty(subfix)){
        		// An empty remainder leaves the last value null.
        		resultStrs[items-1] = getDataBaseNameFormURL(subfix, dbType);
        	}
        	
        	for(int i=0;i< items; i++){
        		// Values are mapped back to fields by comparing each position with the marker
        		// indexes; a port that is not a number throws here and ends in the null return
        		// above.
        		if(order.get(i) == ip_index){
        			result.setIp(resultStrs[i]);
        		}else if(order.get(i) == port_index){
        			result.setPort(Integer.parseInt(resultStrs[i]));
        		}else if(order.get(i) == dbname_index){
        			result.setDbName(resultStrs[i]);
        		}
        	}
        	
        	return result;
    	}catch(Exception e){
    		logger.debug("get ds items error: ", e);
    		return null;
    	}
    }
    
    // 根据数据库类型从url剩余部分中截取数据库名
    private static String getDataBaseNameFormURL(String partOfUrl,DBType dbType) {
    	// SQL Server URLs keep the whole remainder as the name, since it is returned unchanged;
    	// DB2, Oracle and any type not listed here also keep it whole, because getDataBaseName
    	// gets no separators.
    	if(dbType.equals(DBType.MSSQL)||dbType.equals(DBType.MSSQL2000)||dbType.equals(DBType.MSSQL2005)||dbType.equals(DBType.MSSQL2008)){
			return partOfUrl;
		}else if(dbType.equals(DBType.DB2)||dbType.equals(DBType.DB2V81)||dbType.equals(DBType.DB2AS400)){
			return getDataBaseName(partOfUrl,null,null);
		}else if(dbType.equals(DBType.ORACLE)||dbType.equals(DBType.ORACLE9i)||dbType.equals(DBType.ORACLE10g)||dbType.equals(DBType.ORACLE11g)){
			return getDataBaseName(partOfUrl,null,null);
		}else if(dbType.equals(DBType.SHENTONG71)){
			// The separators are regular expressions, hence the escaped question mark; for
			// ShenTong the name ends at the first ";", with "?" used only when the ";" split
			// leaves nothing.
			return getDataBaseName(partOfUrl,";","\\?");
		}else if(dbType.equals(DBType.MYSQL)){
			// The name ends at the first "?", e.g. "testdb?useUnicode=true" gives "testdb".
			return getDataBaseName(partOfUrl,"\\?",null);
		}else if(dbType.equals(DBType.DAMENG60)){
			return getDataBaseName(partOfUrl,"\\?",null);
		}else if(dbType.equals(DBType.KINGBASEES61)){
			return getDataBaseName(partOfUrl,"\\?",null);
		}else if(dbType.equals(DBType.SYBASE)||dbType.equals(DBType.SYBASE12)){
			return getDataBaseName(partOfUrl,"\\?",null);
		}else if(dbType.equals(DBType.INFORMIX)){
			// Informix names end at the first colon, e.g. "stores:INFORMIXSERVER=srv" gives
			// "stores".
			return getDataBaseName(partOfUrl,":",null);
		}
		
        return getDataBaseName(partOfUrl,null,null);
	}
	
    private static String getDataBaseName(String partOfUrl,String separator1,String separator2) {
    	// With no separators the input comes back unchanged.
    	if(StringUtil.isNullOrEmpty(separator1)&& StringUtil.isNullOrEmpty(separator2))
    		return partOfUrl;
    	String dataBaseName = "";
    	String[] strsByseparator1 = null;
    	String[] strsByseparator2 = null;
    	if(!StringUtil.isNullOrEmpty(separator1)){
    		strsByseparator1 = partOfUrl.split(separator1);
    	}
    	if(!StringUtil.isNullOrEmpty(separator2)){
    		strsByseparator2 = partOfUrl.split(separator2);
    	}
		// String.split drops trailing empty strings, so separator2 is consulted only when the text
		// is made up entirely of separator1 matches, e.g. ";;" split on ";" gives an empty array;
		// a leading separator gives an empty name, e.g. "?x" gives "".
		if(strsByseparator1!=null&&strsByseparator1.length>0){
			dataBaseName = strsByseparator1[0];
		}else if(strsByseparator2!=null&&strsByseparator2.length>0){
			dataBaseName = strsByseparator2[0];
		}else{
			dataBaseName = partOfUrl;
		}
		return dataBaseName;
	}
}
