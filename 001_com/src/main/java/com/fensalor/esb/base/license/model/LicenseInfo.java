/*
 * Holds the terms of a license as a plain mutable bean: product identity and version, licensee,
 * start date and duration in days, bound IP and CPU count, product type, cluster support and role,
 * granted permission modules and a runtime count. Each field has its own getter and setter, with
 * no validation and no derived values. It implements Serializable so instances can be written out
 * with Java serialization.
 */
package com.fensalor.esb.base.license.model;

import com.fensalor.esb.base.product.ClusterRole;
import com.fensalor.esb.base.product.ProductType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * license授权信息
 */
public class LicenseInfo implements Serializable {
	/**
	 * Fixed serialization id. Changing it makes instances serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -3694485590479643653L;
	private String sn;
	private String cdkey;
	/** 产品名称 */
	private String productName;
	/**
	 * Numeric version, kept apart from the text productVersion below; it is 0 until set.
	 */
	private int version;
	/** 客户端连接数 */
	private int connections;
	/** 授权对象 */
	private String licensee;
	/**
	 * Start date. Together with durationDays it is raw data only, since no end date is computed in
	 * this class.
	 */
	private Date datefrom;
	/** 产品版本 */
	private String productVersion;
	/**
	 * edition and editionAlias are independent strings, and setting one leaves the other
	 * unchanged.
	 */
	private String edition;
	private String editionAlias;
	/** 授权时间, 以天为单位 */
	private int durationDays;
	/** 绑定服务器 IP */
	private String ip;
	/** 绑定服务器 CPU 个数 */
	private int CPUs;
	/** 授权产品 */
	private ProductType type;
	/** 是否支持集群 */
	private boolean cluster;
	/** 集群角色 */
	private ClusterRole clusterRole;
	/** 当前license拥有的权限模块列表 */
	private ArrayList<PermissionModule> modules;
	/** runtime拥有的权限 */
	private int runtimes;

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	/**
	 * @return the cdkey
	 */
	public String getCdkey() {
		return cdkey;
	}

	/**
	 * @param cdkey the cdkey to set
	 */
	public void setCdkey(String cdkey) {
		this.cdkey = cdkey;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getConnections() {
		return connections;
	}

	public void setConnections(int connections) {
		this.connections = connections;
	}

	public String getLicensee() {
		return licensee;
	}

	public void setLicensee(String licensee) {
		this.licensee = licensee;
	}

	public Date getDatefrom() {
		return datefrom;
	}

	public void setDatefrom(Date datefrom) {
		this.datefrom = datefrom;
	}

	public String getProductVersion() {
		return productVersion;
	}

	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
	}

	public String getEdition() {
		return edition;
	}

	public void setEdition(String edition) {
		this.edition = edition;
	}

	public String getEditionAlias() {
		return editionAlias;
	}

	public void setEditionAlias(String editionAlias) {
		this.editionAlias = editionAlias;
	}

	public int getDurationDays() {
		return durationDays;
	}

	public void setDurationDays(int durationDays) {
		this.durationDays = durationDays;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getCPUs() {
		return CPUs;
	}

	/**
	 * The parameter name differs from the field only by case, so the plain assignment targets the
	 * field CPUs.
	 */
	public void setCPUs(int cPUs) {
		CPUs = cPUs;
	}

	/**
	 * @return the modules
	 */
	public ArrayList<PermissionModule> getModules() {
		// Returns the stored list itself rather than a copy, so changes the caller makes are seen
		// by this object. It is null until setModules is called.
		return modules;
	}

	/**
	 * @param modules
	 *            the modules to set
	 */
	public void setModules(ArrayList<PermissionModule> modules) {
		this.modules = modules;
	}

	/**
	 * @return the runtimes
	 */
	public int getRuntimes() {
		return runtimes;
	}

	/**
	 * @param runtimes
	 *            the runtimes to set
	 */
	public void setRuntimes(int runtimes) {
		this.runtimes = runtimes;
	}

	public ProductType getType() {
		return type;
	}

	public void setType(ProductType type) {
		this.type = type;
	}

	/**
	 * @return the cluster
	 */
	public boolean isCluster() {
		// Defaults to false. clusterRole is stored separately and is not cleared when this is
		// false.
		return cluster;
	}

	/**
	 * @param cluster the cluster to set
	 */
	public void setCluster(boolean cluster) {
		this.cluster = cluster;
	}

	/**
	 * @return the clusterRole
	 */
	public ClusterRole getClusterRole() {
		return clusterRole;
	}

	/**
	 * @param clusterRole the clusterRole to set
	 */
	public void setClusterRole(ClusterRole clusterRole) {
		this.clusterRole = clusterRole;
	}
}
