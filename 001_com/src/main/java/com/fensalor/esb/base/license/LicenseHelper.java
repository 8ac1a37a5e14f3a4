/*
 * Static helpers tying license data to permission modules and components. getPermissionModuleKey
 * turns component keys into a DES-encrypted, comma-joined list of their distinct modules plus
 * CORE, and getComponentOfModule maps a module back to its components. getLicenseInfoFromMBean
 * reads license attributes from a JMX MBean and hands its ExtraAttrs JSON to resolveExtraAttrs for
 * product type, modules, cluster flag, role and runtime limit. checkLicenseWithIdentify compares
 * such a LicenseInfo with the node's Identify and throws on the first mismatch.
 */
package com.fensalor.esb.base.license;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.license.model.Component;
import com.fensalor.esb.base.license.model.LicenseInfo;
import com.fensalor.esb.base.license.model.PermissionModule;
import com.fensalor.esb.base.product.ClusterRole;
import com.fensalor.esb.base.product.Identify;
import com.fensalor.esb.base.product.ProductType;
import com.fensalor.esb.base.util.ValidateUtil;
import com.fensalor.esb.base.util.codec.digest.DESUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.logging.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import net.sf.json.JSONObject;

/**
 * 通过License类来获取License信息和权限等
 * 
 */
public class LicenseHelper {

    private static final Logger logger = Logger.getLogger(LicenseHelper.class.getName());

    /**
     * 权限模块彼此之间的连接符号
     */
    public static final String PERMISSION_MODULE_CONNECTOR = ",";

    /**
     * 从组件中得到组件中的所有模块组成的密钥
     * 
     * @param components
     * @return
     */
    public static String getPermissionModuleKey(Collection<String> components) {
        // A null collection fails at once. An empty one yields the key for CORE alone.
        if (components == null) {
            throw new IllegalArgumentException("component collection is null");
        }
        List<String> modules = new ArrayList<String>();
        for (String component : components) {
            // Modules are collected without duplicates, in the order components first bring them.
            Component c = Component.getComponentByKey(component);
            if (!modules.contains(c.getModule().toString())) {
                modules.add(c.getModule().toString());
            }
        }
        // 核心模块总是加上
        if (!modules.contains(PermissionModule.CORE.toString())) {
            // CORE is appended last unless a component already supplied it. For example,
            // components in modules A and B produce "A,B,CORE" before encryption.
            modules.add(PermissionModule.CORE.toString());
        }
        // Joined with the same comma that resolveExtraAttrs splits the license's modules string
        // on. Since the join order is preserved, a different component order gives a different
        // encrypted key.
        String moduleString = StringUtil.listToString(modules, PERMISSION_MODULE_CONNECTOR);
        moduleString = DESUtil.encrypt(moduleString);
        return moduleString;
    }

    /**
     * 获得该模块的组件
     * 
     * @param module
     * @return
     */
    public static Collection<Component> getComponentOfModule(PermissionModule module) {
        if (module == null) {
            throw new IllegalArgumentException("module is null");
        }
        Collection<Component> componentList = new ArrayList<Component>();
        // Scans every Component constant and keeps those whose module is the same constant. The
        // result follows declaration order and is empty if no component belongs to the module.
        Component[] components = Component.values();
        for (Component c : components) {
            if (module == c.getModule()) {
                componentList.add(c);
            }
        }
        return componentList;
    }

    /**
     * Returns null only when no MBean matches the name pattern. If any attribute read, cast or
     * unboxing fails, the error is logged and the partly filled LicenseInfo built so far is
     * returned instead of null.
     */
    public static LicenseInfo getLicenseInfoFromMBean(MBeanServer mbeanServer) {

        LicenseInfo licenseInfo = null;

        try {
            // A null query expression means every name matching the pattern is returned. If
            // several match, only the first from the set's iterator is used.
            Set<ObjectName> results = mbeanServer.queryNames(new ObjectName("fensalor:type=LicenseInfo"), null);
            if (results.size() == 0) {
                return null;
            }
            licenseInfo = new LicenseInfo();
            ObjectName license = results.iterator().next();
            // Unboxing a missing or null Integer attribute throws here, and the catch below
            // absorbs it.
            int CPUs = (Integer) mbeanServer.getAttribute(license, "CPUs");
            licenseInfo.setCPUs(CPUs);
            String cdkey = (String) mbeanServer.getAttribute(license, "Cdkey");
            licenseInfo.setCdkey(cdkey);
            int connections = (Integer) mbeanServer.getAttribute(license, "Connections");
            licenseInfo.setConnections(connections);
            Date datefrom = (Date) mbeanServer.getAttribute(license, "Datefrom");
            licenseInfo.setDatefrom(datefrom);
            int durationDays = (Integer) (Integer) mbeanServer.getAttribute(license, "DurationDays");
            licenseInfo.setDurationDays(durationDays);
            String edition = (String) mbeanServer.getAttribute(license, "Edition");
            licenseInfo.setEdition(edition);
            String editionAlias = (String) mbeanServer.getAttribute(license, "EditionAlias");
            licenseInfo.setEditionAlias(editionAlias);
            String ip = (String) mbeanServer.getAttribute(license, "Ip");
            licenseInfo.setIp(ip);
            String licensee = (String) mbeanServer.getAttribute(license, "Licensee");
            licenseInfo.setLicensee(licensee);
            String productName = (String) mbeanServer.getAttribute(license, "ProductName");
            licenseInfo.setProductName(productName);
            String productVersion = (String) mbeanServer.getAttribute(license, "ProductVersion");
            licenseInfo.setProductVersion(productVersion);
            String sn = (String) mbeanServer.getAttribute(license, "SerialNumber");
            licenseInfo.setSn(sn);
            int version = (Integer) (Integer) mbeanServer.getAttribute(license, "Version");
            licenseInfo.setVersion(version);

            // 针对ESB项目特殊处理
            String extraAttrs = (String) (String) mbeanServer.getAttribute(license, "ExtraAttrs");
            // A null or empty ExtraAttrs leaves type, modules, cluster settings and runtimes
            // unset.
            resolveExtraAttrs(licenseInfo, extraAttrs);
        } catch (Exception e) {
            logger.error("从MBean中获取License信息出错", e);
        }
        return licenseInfo;
    }

    /**
     * 解析ExtraAttrs的json字符串，填入LicenseInfo
     * 
     * @param licenseInfo
     * @param extraAttrs
     */
    static void resolveExtraAttrs(LicenseInfo licenseInfo, String extraAttrs) {
        if (StringUtil.isNullOrEmpty(extraAttrs)) {
            return;
        }
        // json-lib's getString and getBoolean throw when a key is missing, so "type", "modules",
        // "cluster" and "cluster-runtimes" must all be present. From the MBean path, such a
        // failure is caught and logged.
        JSONObject json = JSONObject.fromObject(extraAttrs);
        String type = json.getString("type");
        licenseInfo.setType(ProductType.getValue(type));

        String modules = json.getString("modules");
        // Splitting "A,B" gives two names, each passed unchanged (spaces included) to
        // PermissionModule.getValue, and the list keeps their order.
        String[] moduleArray = modules.split(PERMISSION_MODULE_CONNECTOR);
        ArrayList<PermissionModule> moduleList = new ArrayList<PermissionModule>(moduleArray.length);
        for (String moduleName : moduleArray) {
            moduleList.add(PermissionModule.getValue(moduleName));
        }
        licenseInfo.setModules(moduleList);

        boolean isCluster = json.getBoolean("cluster");
        licenseInfo.setCluster(isCluster);

        // The cluster role is read only for cluster licenses. Otherwise it keeps whatever value
        // LicenseInfo already held.
        if (isCluster == true) {
            String clusterRole = json.getString("cluster-role");
            licenseInfo.setClusterRole(ClusterRole.getValue(clusterRole));
        }  
        // Read even for non-cluster licenses. An empty or non-integer value leaves runtimes unset
        // rather than failing.
        String runtimeLimit = json.getString("cluster-runtimes");
        if (!StringUtil.isNullOrEmpty(runtimeLimit) && ValidateUtil.isInteger(runtimeLimit)) {
            licenseInfo.setRuntimes(Integer.parseInt(runtimeLimit));
        }
    }

    
    /**
     * 检测LicenseInfo和Identify是否一致，如果不一致则抛出异常
     * @param licenseInfo
     * @param identify
     * @throws ESBException
     */
    public static void checkLicenseWithIdentify(LicenseInfo licenseInfo, Identify identify) throws ESBException {
        
        // Checks run in a fixed order (product type, cluster flag, cluster role), and the first
        // mismatch throws LICENSE_CONFLICT with a message naming the required value from Identify
        // and the one found in the license.
        String errorInfo = null;
        
        // 检查ESB产品验证
        if (licenseInfo.getType() != identify.getProductType()) {
            errorInfo = "License Type Error: ExtraAttrs for '"
                    + "type:" + identify.getProductType().getKey()
                    + "' required, but the one for '"
                    + "type:" + licenseInfo.getType().getKey() + "' found.";
            throw new ESBException(ExceptionCode.LICENSE_CONFLICT, errorInfo);
        }
        // 检查集群验证
        if (licenseInfo.isCluster() != identify.isCluster()) {

            errorInfo = "License Type Error: ExtraAttrs for '"
                    + "cluster:" + identify.isCluster()
                    + "' required, but the one for '"
                    + "cluster:" + licenseInfo.isCluster() + "' found.";
            throw new ESBException(ExceptionCode.LICENSE_CONFLICT, errorInfo);
        }
        
        
        // 集群角色不是负载均衡时，检查集群角色是否一致
        if (identify.isCluster() && identify.getClusterRole() != ClusterRole.LB 
                && licenseInfo.getClusterRole() != identify.getClusterRole()) {
            // Applies only to cluster nodes whose role is not LB, so an LB node accepts any
            // licensed role. A non-cluster node skips this check because the cluster flags already
            // matched above.
            errorInfo = "License Type Error: ExtraAttrs for '"
                    + "cluster-role:" + identify.getClusterRole().getKey()
                    + "' required, but the one for '"
                    + "cluster-role:" + licenseInfo.getClusterRole().getKey()+ "' found.";
            throw new ESBException(ExceptionCode.LICENSE_CONFLICT, errorInfo);
        }
    }

}
