/*
 * Registers and starts the applications found under the server home's applications directory as
 * MBeans when the service starts, and unregisters them when it stops. startService first derives
 * the applications and deploy directories from the home path, then walks the applications
 * directory as the Sequence attribute directs. Each application that starts is kept in a static
 * map keyed by its name, and stopService walks that map to unregister them.
 */
package com.fensalor.esb.base.common.mbean;

import com.fensalor.deploy.runtime.J2EEApplication;
import com.fensalor.esb.base.communication.MuxerAdapter;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.logging.Logger;
import com.fensalor.server.Config;
import com.fensalor.service.Service;
import com.fensalor.util.concurrent.ConcurrentHashMap;
import com.fensalor.web.WebService;

import java.io.File;
import java.util.Map;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;

public class ApplicationRegisterService extends Service implements ApplicationRegisterServiceMBean 
{
  private static final Logger logger = Logger.getLogger(ApplicationRegisterService.class.getName());
  /**
   * Holds the instance most recently constructed.
   */
  public static ApplicationRegisterService INSTANCE;

  /**
   * Taken once, when the class is loaded, from the WebService instance; every registration and
   * unregistration uses it.
   */
  private static MBeanServer MBEAN_SERVER = WebService.getInstance().getMBeanServer();
  /**
   * Holds only applications that registered and started without error, keyed by directory entry
   * name; a later put under the same name replaces the earlier entry.
   */
  private static Map<String, J2EEApplication> J2EE_APPS = new ConcurrentHashMap<String, J2EEApplication>();
  
  /**
   * Selects which applications start: "none" starts none, "*" starts every entry, and anything
   * else is read as a comma-separated list of names.
   */
  private String sequence = "*";
  
  private static File applicationsDir;
  private static File deployDir;

  public ApplicationRegisterService() {
    super("ApplicationRegisterService");
    INSTANCE = this;
  }

  @Override
  protected void startService() throws Exception {
    //注册应用至服务器
    initJ2EEApplication();
    // Must run after initJ2EEApplication, because registration reads applicationsDir and
    // deployDir, which that call sets.
    registerApplications();
  }

  @Override
  protected void stopService() throws Exception {
    //反注册应用
    unregisterApplications();
  }
  
  private void initJ2EEApplication() {
    String base = Config.getFensalorHome();
    applicationsDir = new File(base + File.separator + "applications");
    deployDir = new File(base + File.separator + "deploy");
  }
  
  //注册应用
  private void registerApplications() {
    
    if("none".equals(sequence)) {
      return;
    }
    
    // listFiles returns files and directories alike, or null when the path is not a readable
    // directory.
    File[] webappFiles = applicationsDir.listFiles();
    if(webappFiles == null) {
      logger.error("Applications directory " + applicationsDir + " cannot be read");
      return;
    }
    
    if("*".equals(sequence)) {
      for(File file : webappFiles) {
        registerApp(file);
      }
      
      return;
    }
    
    // Names are matched exactly and in list order: "b,a" starts b before a, " a" with a leading
    // space matches nothing, and a name with no matching entry is skipped without a log.
    String[] apps = sequence.split(",");
    for(String app : apps) {
      for(File file : webappFiles) {
        if(app.equals(file.getName())) {
          registerApp(file);
          break;
        }
      }
    }
  }
  
  /**
   * Any exception from the address lookup through start is caught, so one failing application does
   * not stop the rest; only a successful start adds the application to J2EE_APPS.
   */
  private void registerApp(File webappFile) {
    J2EEApplication j2eeApp = null;
    String appName = webappFile.getName();
    try {
      //获取服务器的IP和端口信息
      String ip = MuxerAdapter.INSTANCE.getBindAddress();
      // A null or empty bind address falls back to localhost before it is published.
      if(StringUtil.isNullOrEmpty(ip)) {
        ip = "localhost";
      }
      
      // These system properties are process-wide and are written again before each application is
      // registered.
      System.setProperty("center.ip", ip);
      System.setProperty("center.port", String.valueOf(MuxerAdapter.INSTANCE.getPort()));
      
      //创建应用对象, 设置安装目录及扩展目录
      j2eeApp = new J2EEApplication(appName, webappFile.getCanonicalPath(), null);
      // With home /h and entry app1, the install dir is /h/deploy/app1 and the extend dir is
      // /h/deploy/app1/.extends.
      File appDeployDir = new File(deployDir, appName);
      j2eeApp.setInstallDir(appDeployDir);
      j2eeApp.setExtendDir(new File(appDeployDir, ".extends"));
      
      //注册应用
      MBEAN_SERVER.registerMBean(j2eeApp, null);
      
      // start runs only after MBean registration, so a failed start leaves a registered MBean,
      // which the catch block then removes.
      j2eeApp.start();
      
      J2EE_APPS.put(appName, j2eeApp);
    } catch (Exception e) {
      logger.error("J2EEApplication " +appName + " start up failed...", e);
      // j2eeApp is still null if the failure came before construction; unregisterApp accepts that.
      unregisterApp(j2eeApp);
    }
  }
  
  /**
   * InstanceNotFound and MBeanRegistration failures are logged inside unregisterApp and do not end
   * the loop.
   */
  private void unregisterApplications() {
    //反注册应用
    for(Map.Entry<String, J2EEApplication> entry : J2EE_APPS.entrySet()) {
      unregisterApp(entry.getValue());
    }
  }
  
  private void unregisterApp(J2EEApplication j2eeApp) {

    if(j2eeApp != null) {
      try {
        // InstanceNotFoundException occurs when the MBean was never registered, for example when
        // registerMBean itself failed.
        MBEAN_SERVER.unregisterMBean(j2eeApp.objectName());
      } catch (InstanceNotFoundException ie) {
        logger.error(ie.getMessage());
      } catch (MBeanRegistrationException ie) {
        logger.error(ie.getMessage());
      }
    }
  }
  
  public String getSequence() {
    return sequence;
  }

  /**
   * Only registerApplications reads this value, and only during startService, so a change applies
   * at the next start; listeners receive the old and new values.
   */
  public void setSequence(String sequence) {
    String oldValue = this.sequence;
    this.sequence = sequence;
    sendAttributeChangeNotification("Sequence", "java.lang.String", oldValue, sequence);
  }
}
