/*
 * Maps the driver list file to objects through JAXB field access. The root holds a list of driver
 * entries, each a flat set of string elements plus a repeated classPath element. The values are
 * exposed through getters only.
 */
package com.fensalor.esb.config.center.ds;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 驱动管理文件 driver_manager.xml（&lt;dataSourceDriveInfos&gt;，每个驱动一个 &lt;driverInfo&gt;）的 JAXB 模型，
 * 配置工具只读取它。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "dataSourceDriveInfos")
public class DriverManagerModel {

	/**
	 * The initializer keeps the list non-null when the file has no driverInfo element, because
	 * JAXB creates the object through the no-argument constructor.
	 */
	@XmlElement(name = "driverInfo")
	private List<DriverInfo> driverInfos = new ArrayList<DriverInfo>();

	public List<DriverInfo> getDriverInfos() {
		return driverInfos;
	}

	/**
	 * 一个驱动模板：驱动类、URL 模板（#ip#、#port#、#dbname# 由配置工具填入）、默认端口、库名、用户、
	 * 驱动包路径和测试 SQL。文件中其余的元素（如 isBuildIn、ip）不读取。
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class DriverInfo {

		@XmlElement
		private String driverName;

		@XmlElement
		private String databaseName;

		@XmlElement
		private String port;

		@XmlElement
		private String dbtype;

		@XmlElement
		private String url;

		@XmlElement
		private String driveClassName;

		/**
		 * Each classPath element adds one entry in file order. The element name differs from the
		 * field name, so it is given explicitly.
		 */
		@XmlElement(name = "classPath")
		private List<String> classPaths = new ArrayList<String>();

		@XmlElement
		private String userName;

		@XmlElement
		private String sqlTestCommand;

		public String getDriverName() {
			return driverName;
		}

		public String getDatabaseName() {
			return databaseName;
		}

		public String getPort() {
			return port;
		}

		public String getDbtype() {
			return dbtype;
		}

		public String getUrl() {
			return url;
		}

		public String getDriveClassName() {
			return driveClassName;
		}

		public List<String> getClassPaths() {
			return classPaths;
		}

		public String getUserName() {
			return userName;
		}

		public String getSqlTestCommand() {
			return sqlTestCommand;
		}

		/**
		 * 驱动选择列表中显示驱动名称
		 */
		@Override
		public String toString() {
			// Returns null when the entry has no driverName element.
			return driverName;
		}
	}
}
