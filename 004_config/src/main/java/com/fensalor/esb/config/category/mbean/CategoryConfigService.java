/*
 * Maps each resource category type to its directory under the resources folder of the home
 * directory taken from Config, and looks those directories up by type. The constructor registers
 * the service under the name from CategoryConfigServiceMBean and stores itself in the static
 * INSTANCE, so other code can reach it without a lookup. The map is filled only when startService
 * runs, so lookups made before the service starts return null. stopService leaves the map as it
 * is.
 */
package com.fensalor.esb.config.category.mbean;

import com.fensalor.esb.base.category.Category;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.server.Config;
import com.fensalor.service.Service;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 资源分类配置信息
 */
public class CategoryConfigService extends Service implements CategoryConfigServiceMBean {
  /**
   * Plain HashMap written only by startService. Keys are enum constants, so each put replaces any
   * entry for that type, and a second start overwrites entries instead of adding new ones.
   */
  private Map<CategoryType, Category> categoryMap = new HashMap<CategoryType, Category>();
  /**
   * Holds the most recently constructed instance. It stays null until a constructor has run.
   */
  public static CategoryConfigService INSTANCE;
  public CategoryConfigService() {
    super(SERVICE_NAME);
    INSTANCE = this;
  }

  //根据APUSIC_HOME来初始化
  @Override
  protected void startService() throws Exception {
    File fensalorHome = new File(Config.getFensalorHome());

    // Every category directory is resolved under FENSALOR_HOME/resources; these paths are only built
    // here and are neither created nor checked for existence.
    File rootFile = new File(fensalorHome, "resources");
    // Types get one of two kinds of path: a single folder such as resources/cdc, or a nested one
    // built with File.separator.
    categoryMap.put(CategoryType.CDC, new Category(CategoryType.CDC, new File(rootFile, "cdc")));
    categoryMap.put(CategoryType.CERTIFICATE, new Category(CategoryType.CERTIFICATE,
        new File(rootFile, "certificates")));
    // Keystore and trust-list directories sit inside the CERTIFICATE directory. For example,
    // CLIENT_KEYSTORE resolves to home/resources/certificates/client_keystore.
    categoryMap.put(
        CategoryType.CLIENT_KEYSTORE,
        new Category(CategoryType.CLIENT_KEYSTORE,
            new File(rootFile, "certificates" + File.separator + "client_keystore")));
    categoryMap.put(
        CategoryType.CLIENT_TRUSTLIST,
        new Category(CategoryType.CLIENT_TRUSTLIST, new File(rootFile, "certificates"
            + File.separator + "client_trustlist")));
    categoryMap.put(
        CategoryType.SERVER_KEYSTORE,
        new Category(CategoryType.SERVER_KEYSTORE,
            new File(rootFile, "certificates" + File.separator + "server_keystore")));
    categoryMap.put(
        CategoryType.SERVER_TRUSTLIST,
        new Category(CategoryType.SERVER_TRUSTLIST, new File(rootFile, "certificates"
            + File.separator + "server_trustlist")));
    categoryMap.put(CategoryType.FLASHBACK,
        new Category(CategoryType.FLASHBACK, new File(rootFile, "flashback")));
    categoryMap.put(CategoryType.MESSAGEFLOW,
        new Category(CategoryType.MESSAGEFLOW, new File(rootFile, "messageflow")));
    categoryMap.put(CategoryType.MESSAGESET,
        new Category(CategoryType.MESSAGESET, new File(rootFile, "messageset")));
    // The schema, text-message and WSDL types all nest under the MESSAGESET directory. "EDI" and
    // "WSDL" are upper-case folder names, which matters on file systems that treat case as
    // significant.
    categoryMap.put(CategoryType.SCHEMAS, new Category(CategoryType.SCHEMAS, new File(rootFile,
        "messageset" + File.separator + "schemas")));
    categoryMap.put(CategoryType.CSV, new Category(CategoryType.CSV, new File(rootFile,
        "messageset" + File.separator + "txtmsgs" + File.separator + "csv")));
    categoryMap.put(CategoryType.EDI, new Category(CategoryType.EDI, new File(rootFile,
        "messageset" + File.separator + "txtmsgs" + File.separator + "EDI")));
    categoryMap.put(CategoryType.FIXLENGTH, new Category(CategoryType.FIXLENGTH, new File(rootFile,
        "messageset" + File.separator + "txtmsgs" + File.separator + "fixlength")));
    categoryMap.put(CategoryType.WSDL, new Category(CategoryType.WSDL,
        new File(rootFile, "messageset" + File.separator + "WSDL")));
    categoryMap.put(CategoryType.OTHER_RESOURCES, new Category(CategoryType.OTHER_RESOURCES,
        new File(rootFile, "otherresources")));
    categoryMap.put(CategoryType.SOCKETPROXY_SERVER,
        new Category(CategoryType.SOCKETPROXY_SERVER, new File(rootFile, "socketproxy"
            + File.separator + "server")));
    categoryMap.put(CategoryType.SOCKETPROXY_CLIENT,
        new Category(CategoryType.SOCKETPROXY_CLIENT, new File(rootFile, "socketproxy"
            + File.separator + "client")));
    categoryMap.put(CategoryType.TRIGGER,
        new Category(CategoryType.TRIGGER, new File(rootFile, "trigger")));
    categoryMap.put(CategoryType.ADAPTER,
        new Category(CategoryType.ADAPTER, new File(rootFile, "adapter")));
    // OPCADAPTER is a subfolder of the ADAPTER directory, so the two categories overlap on disk.
    categoryMap.put(
        CategoryType.OPCADAPTER,
        new Category(CategoryType.OPCADAPTER,
            new File(rootFile, "adapter" + File.separator + "opcadapter")));

    categoryMap.put(CategoryType.WS,
        new Category(CategoryType.WS, new File(rootFile, "ws")));
    // Both NoSQL data-source types share the nosqlds parent and differ only in the last folder.
    categoryMap.put(CategoryType.MONGODBDS,
        new Category(CategoryType.MONGODBDS, new File(rootFile, "nosqlds"
            + File.separator + "mongodb")));
    categoryMap.put(CategoryType.REDISDS,
        new Category(CategoryType.REDISDS, new File(rootFile, "nosqlds"
            + File.separator + "redis")));
  }

  /**
   * Returns null for a type not registered above, and for every type before startService has run.
   */
  public Category getCategory(CategoryType categoryType) {
    return categoryMap.get(categoryType);
  }

  @Override
  protected void stopService() throws Exception {
  }
}
