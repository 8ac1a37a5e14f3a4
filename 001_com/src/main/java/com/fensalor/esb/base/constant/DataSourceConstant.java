/*
 * Gathers the names and defaults of the ESB data source setup: XML element and attribute keys for
 * the data source and driver manager files, replacement tokens, connection pool defaults, and file
 * paths under the server home. The paths are built step by step in declaration order, with the
 * driver folder feeding the built-in driver prefix, the external driver prefix and the driver
 * manager file path. Every path that starts from Config.getFensalorHome() is computed once, when
 * the class is first loaded.
 */
package com.fensalor.esb.base.constant;

import com.fensalor.server.Config;

import java.io.File;

/**
 * All members are public static final, but those built from File.separator or the server home are
 * not compile-time constants, so they are computed at class load and not inlined by the compiler.
 */
public class DataSourceConstant {

    public static final String SERVICE_NAME                          = "ESBDataSource";
    
    public static final String TRIGGER_SUFFIX                        = ".trigger";
    
    /**
     * A literal ${com.fensalor.home} token with a trailing slash; the home-based paths below call
     * Config.getFensalorHome() directly instead of using it.
     */
    public static final String FENSALOR_HOME_PATH                      = "${com.fensalor.home}/";
    
    //------------------ESB数据源驱动数据路径-------------------
    public static final String ESB_DRIVE_DIR                         = "driver";
    
    /**
     * Joined into DS_CONF_RELATIVE_PATH, giving /config/datasources.xml with Unix separators.
     */
    public static final String ESB_DS_FILE_NAME                      = "datasources.xml";
    
    /**
     * Appended straight onto DS_DRIVER_BASE_PATH, which already ends in a separator, so the
     * manager file sits inside the driver folder, e.g. /opt/fensalor/driver/driver_manager.xml.
     */
    public static final String DRIVE_MANAGER_FILE_NAME               = "driver_manager.xml";
    
    public static final String DRIVE_MANAGER_ROOT                    = "dataSourceDriveInfos";
    
    public static final String DRIVE_MANAGER_ITEM                    = "driverInfo";
    
    public static final String IP_REPLACEMENT                        = "#ip#";
    
    public static final String PORT_REPLACEMENT                      = "#port#";
    
    public static final String DBNAME_REPLACEMENT                    = "#dbname#";
    
    public static final String ESB_DS_PROPERTY_USER                  = "user";
    
    public static final String ESB_DS_PROPERTY_TEST_BEFORE_REUSED    = "test-before-reused";
    
    public static final String ESB_DS_PROPERTY_PASSWORD              = "password";
    
    public static final String ESB_DS_PROPERTY_TEST_COMMAND          = "test-command";
    
    public static final String ESB_DS_PROPERTY_DBTYPE                = "db-type";
    
    public static final String ESB_DS_ATTR_JNDI_NAME                 = "jndi-name";
    
    public static final String ESB_DS_ATTR_DRIVER_CLASS              = "driver-class";
    
    public static final String ESB_DS_ATTR_URL                       = "url";
    
    public static final String ESB_DS_ATTR_DRIVER_CLASSPATH          = "driver-classpath";
    
    public static final String ESB_DS_ATTR_IDLE_TIMEOUT              = "idle-timeout";
    
    public static final String ESB_DS_ATTR_MIN_WAIT_TIME             = "min-wait-time";
    
    public static final String ESB_DS_ATTR_MAX_WAIT_TIME             = "max-wait-time";
    
    public static final String ESB_DS_ATTR_MIN_SPARE_CONNECTIONS     = "min-spare-connections";
    
    public static final String ESB_DS_ATTR_MAX_SPARE_CONNECTIONS     = "max-spare-connections";
    
    public static final String ESB_DS_ATTR_MAX_CONNECTIONS           = "max-connections";
    
    public static final String ESB_DS_ATTR_INITIAL_CONNECTIONS       = "initial-connections";
    
    /**
     * Shared start of both driver prefixes below, so changing it renames every driver path built
     * from them.
     */
    public static final String ESB_DATA_SOURCE_PREFIX                = "__ESB_";
    
    /**
     * Compile-time constant __ESB_default_. DS_DEFAULT_DRIVER_BASE_PATH appends it with no
     * separator after, so with home /opt/fensalor that path is
     * /opt/fensalor/driver/__ESB_default_, a name prefix inside the driver folder rather than a
     * folder of its own.
     */
    public static final String ESB_DEFAULT_DATA_SOURCE_PREFIX        = ESB_DATA_SOURCE_PREFIX + "default_";
    
    /**
     * Likewise __ESB_external_, giving /opt/fensalor/driver/__ESB_external_ for the extended
     * driver path.
     */
    public static final String ESB_EXTERNAL_DATA_SOURCE_PREFIX       = ESB_DATA_SOURCE_PREFIX + "external_";
    
    //数据源驱动路径
    public static final String DS_DRIVER_RELATIVE_PATH = File.separator + ESB_DRIVE_DIR + File.separator;

    /**
     * Resolved once at class load from the server home, so a later change to the home is not seen.
     * With home "/opt/fensalor" on Unix this is "/opt/fensalor/driver/".
     */
    public static final String DS_DRIVER_BASE_PATH = Config.getFensalorHome() + DS_DRIVER_RELATIVE_PATH;
    
    //自带的数据源驱动路径
    public static final String DS_DEFAULT_DRIVER_BASE_PATH = DS_DRIVER_BASE_PATH + ESB_DEFAULT_DATA_SOURCE_PREFIX;
    
    //扩展数据源驱动路径
    public static final String DS_EXTEND_DRIVER_BASE_PATH =  DS_DRIVER_BASE_PATH + ESB_EXTERNAL_DATA_SOURCE_PREFIX;
    
    //管理数据源驱动信息的xml文件路径
    public static final String DS_DRIVER_MANAGER_XML_PATH = DataSourceConstant.DS_DRIVER_BASE_PATH + DataSourceConstant.DRIVE_MANAGER_FILE_NAME;
    
    //数据源配置文件路径（ESB_DS_FILE_NAME）
    public static final String DS_CONF_RELATIVE_PATH = File.separator + "config" + File.separator
            + ESB_DS_FILE_NAME;
    
    /**
     * Fixed at class load, for example "/opt/fensalor/config/datasources.xml".
     */
    public static final String DS_CONF_FILE_PATH = Config.getFensalorHome() + DS_CONF_RELATIVE_PATH;

    //------------------ESB数据源配置的常量------------------
    public static final int DEFAULT_INITIAL_CONNECTIONS = 0;

    /**
     * The only negative default here; every other pool default is zero or above.
     */
    public static final int DEFAULT_MAX_CONNECTIONS = -1;

    public static final int DEFAULT_MAX_SPARE_CONNECTIONS = 30;

    public static final int DEFAULT_MIN_SPARE_CONNECTIONS = 5;

    public static final int DEFAULT_MAX_WAIT_TIME = 60;

    public static final int DEFAULT_MIN_WAIT_TIME = 2;

    public static final int DEFAULT_IDLE_TIMEOUT = 300;
    
    //------------------ESB分布式文件传输的模块常量------------------
    /*数据源驱动的文件传输类型*/
    public static final String FILE_TRANS_TYPE_DS_DRIVER = "FILE_TRANS_TYPE_DS_DRIVER";
    
}
