/*
 * Enforces cluster licence rules for the control centre. The licence is fetched once from the
 * configuration server's licence manager and cached in a volatile static field, then used to cap
 * how many runtime servers are configured and to gate process modules and web service types.
 * checkRuntimeLimit returns early when the product is not a cluster; otherwise it counts the main
 * runtime config, if present, plus the standby configs and compares the total with the licence's
 * runtime count, using a stricter rule when a server is being added than when one is being
 * started. The module and web service checks do not look at cluster mode.
 */
package com.fensalor.esb.control.util;

import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.connector.config.ConnectorConfig;
import com.fensalor.esb.base.connector.config.RuntimeServerAddressConfig;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.license.ILicenseConfigManager;
import com.fensalor.esb.base.license.model.LicenseInfo;
import com.fensalor.esb.base.license.model.PermissionModule;
import com.fensalor.esb.base.product.Identify;
import com.fensalor.esb.base.resource.ws.model.WebServiceType;
import com.fensalor.esb.base.util.codec.digest.DESUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.logging.Logger;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

/**
 * 验证集群产品许可证
 *
 */
public class LicenseCheckUtil {

    private static Logger logger = Logger.getLogger(LicenseCheckUtil.class.getName());

    /**
     * Volatile so a value written inside the synchronized block is visible to threads that read it
     * without taking the lock.
     */
    private static volatile LicenseInfo licenseInfo;

    public static LicenseInfo getLicenseInfo() throws ESBException {
        // Lazy load: a caller that sees null fetches the licence while holding the class lock;
        // once set, the cached object is returned without contacting the configuration server
        // again.
        if (licenseInfo == null) {
            synchronized(LicenseCheckUtil.class) {
                ILicenseConfigManager licenseManager = null;
                licenseManager = getLicenseConfigManager();
                licenseInfo = licenseManager.getLicenseInfo();

            }
        }
        return licenseInfo;
    }

    /**
     * 鉴定当前产品是否为单机产品
     */
    public static boolean isStandaloneServer() {
        if (!Identify.INSTANCE.isCluster()) { return true; }
        return false;
    }

    /**
     * 验证运行服务器增加的合法性
     */
    public static void checkRuntimeLimitForAdd() throws ESBException {
        // Type 1: adding is refused as soon as the configured count already equals the limit.
        checkRuntimeLimit(1);
    }

    /**
     * 验证运行服务器启动的合法性
     */
    public static void checkRuntimeLimitForRun() throws ESBException {
        // Type 2: starting is refused only when the configured count exceeds the limit.
        checkRuntimeLimit(2);
    }

    public static void checkRuntimeLimit(int operateType) throws ESBException {
        if (!Identify.INSTANCE.isCluster()) { return; }
        RuntimeServerAddressConfig mainRuntime = ConnectorConfig.INSTANCE.getMainRuntimeServerConfig();
        // Example: a main runtime plus 2 standbys counts 3; with a limit of 3, type 1 fails
        // because 3 >= 3, while type 2 passes because 3 is not greater than 3.
        int currentRuntimeCount = (mainRuntime == null ? 0 : 1);
        List<RuntimeServerAddressConfig> standbyRuntime = ConnectorConfig.INSTANCE.getStandbyRuntimeServerConfigs();
        currentRuntimeCount += standbyRuntime.size();
        LicenseInfo info = getLicenseInfo();
        int runtimeLimit = info.getRuntimes();
        boolean illegal = false;
        String errorMsg = null;
        // Any operateType other than 1 or 2 leaves illegal false, so the call returns without
        // error.
        if (operateType == 1) {
            illegal = (currentRuntimeCount >= runtimeLimit);
            errorMsg =
                "运行服务器个数已经等于License限定个数，不允许再添加新的运行服务器，限定个数为" + runtimeLimit;
        } else if (operateType == 2) {
            illegal = (currentRuntimeCount > runtimeLimit);
            errorMsg =
                "运行服务器个数大于License限定个数，限定个数为" + runtimeLimit;
        }
        if (illegal) {
            logger.error(errorMsg);
            throw new ESBException(ExceptionCode.LICENSE_ILLEGAL, errorMsg);
        }
    }

    public static ILicenseConfigManager getLicenseConfigManager() throws ESBException {
        ILicenseConfigManager licenseManager = null;
        try {
            // Only IOException is mapped; its cause is logged here and the thrown exception
            // carries just the message.
            licenseManager = InterfaceManager.getDefault().getConfigurationServer().getLicenseConfigManager();
        } catch (IOException e) {
            logger.error("", e);
            throw new ESBException(ExceptionCode.CTRL_CENTER, "无法获取与控制器的连接");
        }
        return licenseManager;
    }

    /**
     * 校验License中的模块组件是否符合权限列表中的设置
     */
    public static void checkPermissionModule(String processModuleKey) throws ESBException {
        // A null or empty key is rejected before any decryption is tried.
        if (StringUtil.isNullOrEmpty(processModuleKey)) { throw new ESBException(
            ExceptionCode.LICENSE_ILLEGAL,
            "流程信息中未绑定受控模块信息串"); }
        // The key is decrypted with DESUtil and split on commas into module names.
        String processModuleStr = DESUtil.decrypt(processModuleKey);
        String[] processModuleArray = processModuleStr.split(",");

        LicenseInfo info = LicenseCheckUtil.getLicenseInfo();
        Collection<PermissionModule> permissionModules = info.getModules();
        boolean isValidate = false;
        // Each listed module must equal the toString of some licensed PermissionModule; the first
        // unmatched one throws, and the flag is reset before the next module is checked.
        for (String module : processModuleArray) {
            for (PermissionModule licenseModule : permissionModules) {
                if (module.equals(licenseModule.toString())) {
                    isValidate = true;
                    break;
                }
            }
            if (!isValidate) { throw new ESBException(ExceptionCode.LICENSE_ILLEGAL, "启动流程中包含未授权的组件"); }
            isValidate = false;
        }
    }

    /**
     * 当前license模块权限中是否包含该webservice类型所需的模块
     *
     * @return 是否验证通过
     */
    @SuppressWarnings("incomplete-switch")
    public static boolean checkWSPermission(WebServiceType serviceType) throws ESBException {
        LicenseInfo info = LicenseCheckUtil.getLicenseInfo();
        Collection<PermissionModule> permissionModules = info.getModules();
        boolean isPermited = true;
        // Only AGENT and DB need a module, SERVICE_MANAGER and ETL respectively; every other type
        // is permitted, though the licence is still loaded first.
        switch (serviceType) {
        case AGENT:
            isPermited = permissionModules.contains(PermissionModule.SERVICE_MANAGER);
            break;
        case DB:
            isPermited = permissionModules.contains(PermissionModule.ETL);
            break;
        default:
            isPermited = true;
            break;
        }
        return isPermited;
    }

}
