/*
 * Picks the ISQLGenerator for a database type and keeps one shared instance per type in a static
 * map. On first use the map is filled from the ISQLGenerator service declarations; a type still
 * missing is looked up again with custom-name matching and then through the template SQL
 * configuration. Classes load through the thread's context class loader with the factory's own
 * loader as fallback, and a type nothing resolves raises ESBException.
 */
package com.fensalor.esb.config.trigger;

import com.fensalor.esb.base.common.extensibility.ServiceDeclaration;
import com.fensalor.esb.base.common.extensibility.ServiceDiscovery;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ESBRuntimeException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.datasource.helper.DBDriverHelper;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.trigger.template.LoadTemplateSqlConfig;
import com.fensalor.esb.base.resource.trigger.template.model.SQLGeneratorBean;
import com.fensalor.esb.config.trigger.templateone.TemplateoneSQLGenerator;
import com.fensalor.esb.config.trigger.templatethree.TemplatethreeSQLGenerator;
import com.fensalor.esb.config.trigger.templatetwo.TemplatetwoSQLGenerator;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

public class SQLGeneratorFactory {
    private static final String DBTYPE_TAG = "dbtype";
    private static final String DBTYPE_CUSTOMIZED_TAG = "name";
    private static final Logger logger = Logger.getLogger(SQLGeneratorFactory.class.getName());

    /**
     * Cache keyed by database type; getGenerator reads and writes it only while holding this map's
     * lock.
     */
    private static Map<DBType, ISQLGenerator> generators = new ConcurrentHashMap<DBType, ISQLGenerator>();

    public static ISQLGenerator getGenerator(DBType dbType) throws ESBException {
        // Holding the lock makes the empty check, the initial fill and the miss handling one step,
        // so two callers cannot both fill the map or both create a generator for one type.
        synchronized (generators) {
            // The map stays empty if discovery failed or the first declaration had an unknown
            // type, so the fill is retried on the next call.
            if (generators.isEmpty()) {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                initSQLGenerator(loader);
            }
            ISQLGenerator gen = generators.get(dbType);
            // A miss searches the declarations again and then the template configuration; the
            // result is cached so later calls skip the search.
            if (gen == null) {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                gen = getSQLGenerator(loader, dbType);
                if (gen == null) {
                    throw new ESBException(ExceptionCode.CONF_TRIGGER, "Not support db type : " + dbType);
                }
                generators.put(dbType, gen);

            }
            return gen;
        }
    }

    private static void initSQLGenerator(ClassLoader loader) throws ESBException {
        Set<ServiceDeclaration> deltaGenSet = null;
        try {
            // A discovery failure is swallowed here and leaves the map untouched; getSQLGenerator
            // rethrows the same kind of failure.
            deltaGenSet = ServiceDiscovery.getInstance().getServiceDeclarations(ISQLGenerator.class.getName());
        } catch (ESBRuntimeException e) {
            return;
        }

        // Declarations whose class cannot be loaded are skipped. One whose dbtype maps to no
        // DBType is logged and ends the loop, so later declarations are not registered in this
        // pass. A later declaration for the same type replaces an earlier one.
        for (ServiceDeclaration sd : deltaGenSet) {
            Class<?> cls = loadClass(loader, sd.getClassName());
            if (cls == null) {
                continue;
            }
            try {
                // Instantiation failures here abort the whole fill with ESBException, whereas
                // getSQLGenerator logs them and tries the next declaration.
                ISQLGenerator gen = (ISQLGenerator) cls.newInstance();
                String type = sd.getAttribute(DBTYPE_TAG);
                DBType dbType = DBDriverHelper.getInstance().getDBTypeFromAll(type);
                if (dbType != null) {
                    generators.put(dbType, gen);
                } else {
                    logger.error("Can not find DBType of key:" + type + ",please check your config");
                    return;
                }
            } catch (IllegalAccessException e) {
                throw new ESBException(ExceptionCode.CONF_TRIGGER, "Init SQLGenerator fail.", e);
            } catch (InstantiationException e) {
                throw new ESBException(ExceptionCode.CONF_TRIGGER, "Init SQLGenerator fail.", e);
            }
        }
    }

    private static ISQLGenerator getSQLGenerator(ClassLoader loader, DBType dbType) throws ESBException {
        Set<ServiceDeclaration> deltaGenSet = null;
        try {
            deltaGenSet = ServiceDiscovery.getInstance().getServiceDeclarations(ISQLGenerator.class.getName());
        } catch (ESBRuntimeException e) {
            logger.error("ServiceDefinationException", e);
            throw e;
        }

        for (ServiceDeclaration sd : deltaGenSet) {
            String type = sd.getAttribute(DBTYPE_TAG);
            String cName = sd.getAttribute(DBTYPE_CUSTOMIZED_TAG);
            // A declaration matches when its dbtype attribute equals the type string; for a custom
            // type its name attribute must also equal that string, while a non-custom type matches
            // whatever name is declared.
            if (dbType.getType().equals(type)
                    && (!dbType.isCustom() || StringUtils.equals(dbType.getType(), cName))) {
                Class<?> cls = loadClass(loader, sd.getClassName());
                if (cls == null) {
                    continue;
                }
                try {
                    return (ISQLGenerator) cls.newInstance();
                } catch (Exception e) {
                    if (logger.isLoggable(Level2.DEBUG)) {
                        logger.debug("Fail to create ISQLGenerator instance", e);
                    }
                }
            }
        }

        // Try to load dynamic generator
        return getDynamicGenerator(loader, dbType);
    }

    /**
     * Returns null when neither the given loader nor the factory's own loader finds the class; a
     * null loader goes straight to the fallback.
     */
    private static Class<?> loadClass(ClassLoader loader, String name) {
        Class<?> cls = null;
        try {
            if (loader != null) {
                cls = loader.loadClass(name);
            }
        } catch (ClassNotFoundException e) {
        }
        if (cls == null) {
            try {
                cls = SQLGeneratorFactory.class.getClassLoader().loadClass(name);
            } catch (ClassNotFoundException e) {
            }
        }
        return cls;
    }

    /**
     * 根据模板类型配置创建对应的 SQLGenerator，无配置或失败时返回 null
     */
    private static ISQLGenerator getDynamicGenerator(ClassLoader loader, DBType dbType) {
        SQLGeneratorBean sqlGenerator = LoadTemplateSqlConfig.getSQLGenerator(dbType.getType());
        if (sqlGenerator == null) {
            return null;
        }

        String classname = "";
        // The template type selects one of three built-in generator classes; any other value
        // leaves classname empty and the method returns null.
        if ("templateone".equals(sqlGenerator.getTemplateType())) {
            classname = TemplateoneSQLGenerator.class.getName();
        } else if ("templatetwo".equals(sqlGenerator.getTemplateType())) {
            classname = TemplatetwoSQLGenerator.class.getName();
        } else if ("templatethree".equals(sqlGenerator.getTemplateType())) {
            classname = TemplatethreeSQLGenerator.class.getName();
        }

        if (classname.length() > 0) {
            Class<?> cls = loadClass(loader, classname);
            if (cls == null) {
                return null;
            }
            try {
                return (ISQLGenerator) cls.newInstance();
            } catch (Exception e) {
                if (logger.isLoggable(Level2.DEBUG)) {
                    logger.debug("Fail to create ISQLGenerator instance", e);
                }
            }
        }
        return null;
    }

}
