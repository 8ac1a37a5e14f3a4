/*
 * Loads license information once from the server's MBean server and answers product-type, cluster,
 * module-permission and runtime-limit queries from it through a single eagerly created instance.
 * Every query reads the one static LicenseInfo that construction sets.
 */
package com.fensalor.esb.config.license;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.license.ILicenseConfigManager;
import com.fensalor.esb.base.license.LicenseHelper;
import com.fensalor.esb.base.license.model.LicenseInfo;
import com.fensalor.esb.base.license.model.PermissionModule;
import com.fensalor.esb.base.product.ProductType;
import com.fensalor.logging.Logger;
import com.fensalor.server.Config;

import java.util.Collection;

import javax.management.MBeanServer;

public class LicenseConfigManager implements ILicenseConfigManager {
  private static final Logger logger=Logger.getLogger(LicenseConfigManager.class.getName());
  private static LicenseInfo licenseInfo=null;

  /**
   * Must stay declared after licenseInfo: static fields initialise in textual order, so the
   * constructor's load runs after licenseInfo's null initialiser and is not overwritten by it.
   */
  private static LicenseConfigManager INSTANCE=new LicenseConfigManager();

  private LicenseConfigManager() {
    init();
  }

  public static LicenseConfigManager getInstance() {
    return INSTANCE;
  }

  private void init() {
    try {
      MBeanServer server= Config.getMBeanServer();
      licenseInfo= LicenseHelper.getLicenseInfoFromMBean(server);
    } catch (Exception e) {
      // A failure is only logged, leaving licenseInfo null, so getLicenseInfo then returns null.
      logger.error("从MBean中获取License信息出错", e);
    }
  }

  @Override
  public ProductType getProductType() {
    return licenseInfo.getType();
  }

  @Override
  public boolean isCluster() {
    return licenseInfo.isCluster();
  }

  @Override
  public boolean hasPermission(PermissionModule module) {
    return licenseInfo.getModules().contains(module);
  }

  @Override
  public Collection<PermissionModule> getPermissionModules() {
    return licenseInfo.getModules();
  }

  @Override
  public int getRuntimeLimit() {
    return licenseInfo.getRuntimes();
  }

  @Override
  public LicenseInfo getLicenseInfo() throws ESBException {
    return licenseInfo;
  }
}
