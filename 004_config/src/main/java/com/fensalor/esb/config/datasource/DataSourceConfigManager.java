/*
 * Keeps a static cache of data source settings keyed by name, filled once when the singleton is
 * built by reading the JDBC resource MBeans that JDBCService reports. The public create, update
 * and delete methods validate the name and can check authorization. They then call _create or
 * _delete, which register or stop and remove JDBCResource MBeans, update the cache and notify the
 * control center's data source manager. After that, the public methods write an operation log and
 * broadcast an event. Query methods read only the cache, except getDataSourcesFromConf, which
 * reads the XML configuration file.
 */
package com.fensalor.esb.config.datasource;

import com.fensalor.esb.base.category.AuthIdTransformer;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.connector.InterfaceManager;
import com.fensalor.esb.base.constant.DataSourceConstant;
import com.fensalor.esb.base.control.IDataSourceControlManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.log.ESBLogger;
import com.fensalor.esb.base.log.OperationType;
import com.fensalor.esb.base.log.ResourceType;
import com.fensalor.esb.base.resource.datasource.IDataSourceConfigManager;
import com.fensalor.esb.base.resource.datasource.helper.DBDriverHelper;
import com.fensalor.esb.base.resource.datasource.helper.DataSourceHelper;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;
import com.fensalor.esb.base.resource.sync.ESBOPEnum;
import com.fensalor.esb.base.util.db.DBUtil;
import com.fensalor.esb.base.util.db.jdbc.JDBCUtil;
import com.fensalor.esb.base.util.db.jdbc.datasource.DataSourceUtil;
import com.fensalor.esb.base.util.lang.concurrent.ThreadPoolServiceUtil;
import com.fensalor.esb.config.helper.ESBEventHelper;
import com.fensalor.esb.config.resource.ResourceAuthHelper;
import com.fensalor.jdbc.DataSourceConfig;
import com.fensalor.jdbc.JDBCResource;
import com.fensalor.jdbc.JDBCService;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;
import com.fensalor.server.Config;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * 数据源配置管理类。
 *
 */
public class DataSourceConfigManager implements IDataSourceConfigManager {
    private static final Logger logger = Logger.getLogger(DataSourceConfigManager.class.getName());
    /**
     * Static and concurrent, so the singleton and the pool threads started by _create share it.
     * Keys keep the case they were stored with: exists compares without regard to case, while get
     * and containsKey need an exact match.
     */
    private static Map<String, DataSourceInfo> dsNameDataSourceInfoMap = new ConcurrentHashMap<String, DataSourceInfo>();
    private static DataSourceConfigManager INSTANCE;

    /**
     * Lazy singleton guarded by the class lock. If the constructor throws, INSTANCE stays null and
     * the next call tries the whole scan again.
     */
    public synchronized static DataSourceConfigManager getInstance() throws ESBException {
        if (INSTANCE == null) {
            INSTANCE = new DataSourceConfigManager();
        }
        return INSTANCE;
    }

    private DataSourceConfigManager() throws ESBException {
        initDataSources();
    }

    /**
     * A later resource with the same name replaces the earlier cache entry, so each name has
     * exactly one entry.
     */
    private void initDataSources() throws ESBException {
        JDBCService jdbcService = (JDBCService) Config.getService(JDBCService.OBJECT_NAME);
        ObjectName[] names = jdbcService.getJdbcResources();
        for (ObjectName objName : names) {
            DataSourceInfo dsInfo = getDataSourceInfo(objName);
            // Only the system data source is tested for connectivity at startup.
            if ("esb_db".equals(dsInfo.getName())) {
                checkSystemDB(dsInfo);
            }
            if (dsNameDataSourceInfoMap.containsKey(dsInfo.getName())) {
                dsNameDataSourceInfoMap.remove(dsInfo.getName());
            }
            dsNameDataSourceInfoMap.put(dsInfo.getName(), dsInfo);
        }
    }

    private void checkSystemDB(DataSourceInfo dsInfo) throws ESBException {
        if (!DataSourceUtil.isConnectable(dsInfo)) {
            logger.error("\n 连接系统数据源[" + dsInfo.getName() + "]失败，请检查数据源配置[config/datasources.xml]是否正确，以及数据库是否启动。");
            // Ends the whole process with status 1, so the server never keeps running without its
            // system database.
            System.exit(1);
        }
    }

    public void create(DataSourceInfo dsInfo, boolean sync)
            throws ESBException {
        create(dsInfo, sync, true);
    }

    /**
     * Steps run in this order: null check, duplicate check, optional "add" authorization, _create,
     * then log and broadcast. When sync is false, _create returns before the resource starts. The
     * log and ADD event are therefore written even if the background start fails later.
     */
    public void create(final DataSourceInfo dsInfo, final boolean sync, boolean isAuth)
            throws ESBException {
        if (logger.getLevel() == Level2.DEBUG) {
            logger.debug("come in create");
        }
        if (dsInfo == null) {
            logger.error("创建数据源出错，DataSourceInfo为空");
            throw new ESBException(ExceptionCode.CONF_DS, "创建数据源出错，DataSourceInfo为空");
        }
        // The check ignores case, so a cached "OrderDB" rejects a new "orderdb".
        if (exists(dsInfo.getName())) {
            throw new ESBException(ExceptionCode.CONF_DS, "数据源名[" + dsInfo.getName() + "]已存在");
        }
        if (isAuth) {
            ResourceAuthHelper.auth(CategoryType.DATASOURCE, dsInfo.getName(), "add");
        }

        _create(dsInfo, sync);

        ESBLogger.log(OperationType.COMMIT, dsInfo.getName(), dsInfo.getName(), ResourceType.DATASOURCE, "创建数据源，name：" + dsInfo.getName());
        // 广播事件
        ESBEventHelper.putEvent(AuthIdTransformer.transformDataSource(dsInfo.getName()), dsInfo.getName(), CategoryType.DATASOURCE, true, ESBOPEnum.ADD);

    }

    public void update(DataSourceInfo dsInfo, boolean sync) throws ESBException {
        update(dsInfo, sync, true);
    }

    /**
     * Update is done as a delete followed by a create under the same name. Authorization uses the
     * "add" action, and the ESBOPEnum.UPDATE event is broadcast only after both steps return.
     */
    public void update(DataSourceInfo dsInfo, boolean sync, boolean auth) throws ESBException {
        if (logger.getLevel() == Level2.DEBUG) {
            logger.debug("come in update");
        }
        if (!exists(dsInfo.getName())) {
            throw new ESBException(ExceptionCode.CONF_DS, "数据源[" + dsInfo.getName() + "]不存在");
        }
        if (auth) {
            ResourceAuthHelper.auth(CategoryType.DATASOURCE, dsInfo.getName(), "add");
        }

        // The old resource must be stopped and removed before the new one registers and starts
        // under the same name.
        _delete(dsInfo.getName());
        _create(dsInfo, sync);


        // Changing the system data source also resets the recorded system database type to the new
        // dbType.
        if ("esb_db".equals(dsInfo.getName())) {
            DataSourceUtil.resetSysDBType(dsInfo.getDbType());
        }


        ESBLogger.log(OperationType.COMMIT, dsInfo.getName(), dsInfo.getName(), ResourceType.DATASOURCE, "更新数据源，name：" + dsInfo.getName());
        // 广播事件
        ESBEventHelper.putEvent(AuthIdTransformer.transformDataSource(dsInfo.getName()), dsInfo.getName(), CategoryType.DATASOURCE, true, ESBOPEnum.UPDATE);

    }

    public void delete(String dsName) throws ESBException {
        delete(dsName, true);
    }

    public void delete(String dsName, boolean auth) throws ESBException {
        if (logger.getLevel() == Level2.DEBUG) {
            logger.debug("come in delete");
        }
        // The system data source is refused before the existence or authorization checks run.
        if ("esb_db".equals(dsName)) {
            throw new ESBException(ExceptionCode.CONF_DS, "系统数据源[" + dsName + "]不允许删除");
        }

        if (!exists(dsName)) {
            throw new ESBException(ExceptionCode.CONF_DS, "数据源[" + dsName + "]不存在");
        }
        if (auth) {
            ResourceAuthHelper.auth(CategoryType.DATASOURCE, dsName, "delete");
        }
        _delete(dsName);
        ESBLogger.log(OperationType.DELETE, dsName, dsName, ResourceType.DATASOURCE, "删除数据源，name：" + dsName);
        // 广播事件,本节点先删除后广播
        ESBEventHelper.putEvent(AuthIdTransformer.transformDataSource(dsName), dsName, CategoryType.DATASOURCE, true, ESBOPEnum.DELETE);

    }

    /**
     * 创建数据源
     *
     * @param dsInfo 数据源
     * @throws ESBException
     */
    private void _create(final DataSourceInfo dsInfo, final boolean sync) throws ESBException {
        // If sync is true, start runs on the caller's thread and its ESBException reaches the
        // caller. Otherwise it runs on the default thread pool, where failures are only logged.
        if (sync) {
            start(dsInfo, sync);
        } else {
            ThreadPoolServiceUtil.getDefaultThreadPool().run(new Runnable() {
                public void run() {
                    try {
                        start(dsInfo, sync);
                    } catch (ESBException e) {
                        logger.error("创建数据源出错", e);
                    }
                }
            });
        }
    }

    /**
     * Converts the settings to a DataSourceConfig and wraps them in a JDBCResource marked as
     * modified. That resource is registered, cached, started and then announced to the control
     * center. Each failure after registration undoes the earlier steps before throwing.
     */
    private void start(DataSourceInfo dsInfo, boolean sync) throws ESBException {
        JDBCService jdbcService = (JDBCService) Config.getService(JDBCService.OBJECT_NAME);
        DataSourceConfig config = DataSourceHelper.convert2DsConfig(dsInfo);

        JDBCResource jdbcRes = new JDBCResource(jdbcService, config);
        jdbcRes.setModified(true);

        try {
            // The ObjectName passed is null, so under JMX rules the resource itself must supply
            // its name while registering.
            Config.getMBeanServer().registerMBean(jdbcRes, null);
        } catch (Exception e) {
            logger.error("Fail to register JDBCResource with name:" + dsInfo.getName(), e);
            throw new ESBException(ExceptionCode.CONF_DS, "Fail to register JDBCResource", e);
        }
        try {
            // The entry is cached before start, so exists already reports the name while starting.
            // A start failure is undone by _delete, which also removes this entry.
            dsNameDataSourceInfoMap.put(dsInfo.getName(), dsInfo);
            jdbcRes.start();
        } catch (Exception e) {
            logger.error("Fail to start JDBCResource with name:" + dsInfo.getName(), e);
            // Rollback stops and removes the registered MBean, drops the cache entry and tells the
            // controller the data source is gone.
            _delete(dsInfo.getName());
            throw new ESBException(ExceptionCode.CONF_DS, "Fail to start JDBCResource", e);
        }

        try {
            IDataSourceControlManager dataSourceControlManager = InterfaceManager.getDefault().getControlCenter().getDataSourceManager();
            dataSourceControlManager.addDataSource(dsInfo.getName(), sync);
        } catch (IOException e) {
            // Rollback here goes through the public delete. It therefore also checks "delete"
            // authorization, writes a delete log and broadcasts a DELETE event.
            delete(dsInfo.getName());
            logger.error("增加数据源，通知控制器出错", e);
            throw new ESBException(ExceptionCode.CONF_DS, "增加数据源，通知控制器出错", e);
        }
    }

    /**
     * 删除数据源
     *
     * @param dsName 数据源名称
     * @throws ESBException
     */
    private void _delete(String dsName) throws ESBException {
        // Finds the resource MBean whose "name" key property equals dsName exactly, with case
        // counted, unlike exists.
        JDBCService jdbcService = (JDBCService) Config.getService(JDBCService.OBJECT_NAME);
        ObjectName[] names = jdbcService.getJdbcResources();
        ObjectName selected = null;
        for (ObjectName name : names) {
            if (dsName.equals(name.getKeyProperty("name"))) {
                selected = name;
                break;
            }
        }
        if (selected == null) {
            throw new ESBException(ExceptionCode.CONF_DS, "There is NOT a data source with name : " + dsName);
        }

        try {
            // The cache entry is removed only after both stop and remove succeed. If either fails,
            // the entry stays and an ESBException is thrown.
            Config.getMBeanServer().invoke(selected, "stop", new Object[0], new String[0]);
            Config.getMBeanServer().invoke(selected, "remove", new Object[0], new String[0]);
            dsNameDataSourceInfoMap.remove(dsName);
        } catch (Exception e) {
            logger.error("Delete dataSource fail", e);
            throw new ESBException(ExceptionCode.CONF_DS, "Delete dataSource fail", e);
        }

        // The controller is told only after local removal. If this fails, the MBean and cache
        // entry are already gone when the exception is thrown.
        try {
            IDataSourceControlManager dataSourceControlManager = InterfaceManager.getDefault().getControlCenter().getDataSourceManager();
            dataSourceControlManager.deleteDataSource(dsName);
        } catch (IOException e) {
            logger.error("删除数据源，通知控制器出错", e);
            throw new ESBException(ExceptionCode.CONF_DS, "删除数据源，通知控制器出错", e);
        }
        // The DataSourceUtil map is cleared last, so it is skipped when the controller
        // notification fails.
        DataSourceUtil.removeDataSourceMap(dsName);
    }

    /**
     * Linear scan of the cache keys. A null dsName returns false, because equalsIgnoreCase(null)
     * is false.
     */
    public boolean exists(String dsName) throws ESBException {
        for (String name : dsNameDataSourceInfoMap.keySet()) {
            if (name.equalsIgnoreCase(dsName))
                return true;
        }

        return false;
    }

    public List<DataSourceInfo> getDataSources() throws ESBException {
        return getDataSources(true);
    }

    /**
     * Each entry is checked for "query" authorization on its own. An entry whose check throws any
     * exception is left out without an error, so an unauthorized caller gets a shorter or empty
     * list. The order follows the map's iteration and is not fixed.
     */
    public List<DataSourceInfo> getDataSources(boolean auth) throws ESBException {
        List<DataSourceInfo> rtnList = new ArrayList<DataSourceInfo>();
        for (DataSourceInfo info : dsNameDataSourceInfoMap.values()) {
            try {
                if(auth){
                    ResourceAuthHelper.auth(CategoryType.DATASOURCE, info.getName(),"query");
                }
                rtnList.add(info);
            } catch (Exception e) {
                continue;
            }
        }
        return rtnList;
    }

    /**
     * 从数据源配置文件中获取数据源信息
     *
     * @return List<DataSourceInfo>
     * @throws ESBException
     */
    public List<DataSourceInfo> getDataSourcesFromConf() throws ESBException {
        // The result comes from the configuration file, so it can differ from the running cache
        // after changes made at runtime.
        return DataSourceHelper.getDsInfosFromXML(DataSourceConstant.DS_CONF_FILE_PATH);
    }

    @Override
    public DataSourceInfo getDataSource(String dsName) throws ESBException {
        return getDataSource(dsName, true);
    }

    /**
     * The auth flag is not consulted. Lookup needs an exact key, returns null for an unknown name
     * and, as ConcurrentHashMap does, throws NullPointerException for a null name.
     */
    public DataSourceInfo getDataSource(String dsName, boolean auth) throws ESBException {
        DataSourceInfo dsInfo = null;
        dsInfo = dsNameDataSourceInfoMap.get(dsName);
        return dsInfo;
    }

    public boolean isDSConnectable(String dsName) throws ESBException {
        if (logger.getLevel() == Level2.DEBUG) {
            logger.debug("come in isDSConnectable");
        }

        // An unknown name returns false rather than throwing, so the caller cannot tell it apart
        // from a failed connection.
        if (!dsNameDataSourceInfoMap.containsKey(dsName)) {
            logger.error("没有在缓存中找到数据源[" + dsName + "]");
            return false;
        }
        return DataSourceUtil.isConnectable(dsNameDataSourceInfoMap.get(dsName));
    }

    public boolean isDSConnectable(String driver, String url, String userName,
            String userPass, DBType dbType) throws ESBException {
        // Builds a temporary DataSourceInfo that is never cached, so connection settings can be
        // tested before a data source is created.
        DataSourceInfo dsInfo = new DataSourceInfo();
        dsInfo.setDbType(dbType);
        dsInfo.setDriverClassName(driver);
        dsInfo.setConnectionURL(url);
        dsInfo.setUserName(userName);
        dsInfo.setUserPass(userPass);

        return DataSourceHelper.isDSConnectableByDriver(dsInfo);
    }


    /**
     * Reads the resource's MBean attributes into a new DataSourceInfo. Any Throwable is logged,
     * and whatever exists at that point is returned. The result is null if the failure came before
     * construction, or a partly filled object if it came after.
     */
    private DataSourceInfo getDataSourceInfo(ObjectName objName) {
        DataSourceInfo dsInfo = null;
        MBeanServer mbs = Config.getMBeanServer();
        String name = null;
        try {
            name = (String) mbs.getAttribute(objName, "Name");
            Properties properties = (Properties) mbs.getAttribute(objName, "ConnectionProperties");
            String jndiName = (String) mbs.getAttribute(objName, "JndiName");
            String url = (String) mbs.getAttribute(objName, "ConnectionURL");
            String driverClassPath = (String) mbs.getAttribute(objName, "DriverClassPath");
            dsInfo = new DataSourceInfo();
            dsInfo.setName(name);
            dsInfo.setJndiName(jndiName);
            dsInfo.setConnectionURL(url);
            dsInfo.setDriverClassName((String) mbs.getAttribute(objName, "DriverClassName"));
            // User and password come from the ConnectionProperties entries, not from separate
            // MBean attributes.
            dsInfo.setUserName(properties.getProperty("user"));
            dsInfo.setUserPass(properties.getProperty("password"));

            // Boolean.valueOf yields false for a missing property, and true only for "true" in any
            // letter case.
            dsInfo.setTestBeforeReuse(Boolean.valueOf(properties.getProperty("test-before-reused")));
            dsInfo.setTestCommand(properties.getProperty("test-command"));

            dsInfo.setDriverClassPath(driverClassPath);
            dsInfo.setMinFreePoolSize((Integer) mbs.getAttribute(objName, "MinFreePoolSize"));
            dsInfo.setMaxFreePoolSize((Integer) mbs.getAttribute(objName, "MaxFreePoolSize"));
            dsInfo.setMinWaitTime((Integer) mbs.getAttribute(objName, "MinWaitTime"));
            dsInfo.setMaxWaitTime((Integer) mbs.getAttribute(objName, "MaxWaitTime"));
            dsInfo.setMaxPoolSize((Integer) mbs.getAttribute(objName, "MaxPoolSize"));
            dsInfo.setInitialPoolSize((Integer) mbs.getAttribute(objName, "InitialPoolSize"));
            dsInfo.setIdleTimeout((Integer) mbs.getAttribute(objName, "IdleTimeout"));

            // An explicit db-type property wins. Without it, the type is found by opening a real
            // connection through the JNDI name and inspecting it with the URL. If that gives null,
            // it is guessed from the connection and driver class path. If anything throws, it is
            // guessed from the URL alone.
            if (properties.getProperty("db-type") != null) {
                String typeKey = properties.getProperty("db-type");
                DBType typeTmp = DBDriverHelper.getInstance().getDBTypeFromAll(typeKey);
                dsInfo.setDbType(typeTmp);
            } else {
                InitialContext ctx = new InitialContext();
                Connection cn = null;
                try {
                    DataSource ds = (DataSource) ctx.lookup(jndiName);
                    cn = ds.getConnection();
                    DBType dbType = DBUtil.inspectDBType(cn, url);
                    if (dbType == null) {
                        dbType = DBUtil.guessDBType(cn, dsInfo.getDriverClassPath());
                    }
                    dsInfo.setDbType(dbType);
                } catch (Exception e) {
                    dsInfo.setDbType(DBUtil.guessDBType(url));
                    logger.error("Fail to get DB Type, DataSource Name :" + dsInfo.getName(), e);
                } finally {
                    // Closes the connection and the naming context whether detection succeeded or
                    // not.
                    JDBCUtil.close(cn);
                    ctx.close();
                }
            }
        } catch (Throwable t) {
            logger.error("Get dataSourceInfos fail, DataSource name: " + name, t);
        }
        return dsInfo;
    }
}
