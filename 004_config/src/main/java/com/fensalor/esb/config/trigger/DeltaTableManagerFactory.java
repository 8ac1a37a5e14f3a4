/*
 * Picks the DeltaTableManager implementation for a DBType in three tiers, each later tier used
 * only when the earlier ones give nothing. First come service declarations registered with
 * ServiceDiscovery under the DeltaTableManager class name. Next is a built-in mapping of known
 * types to managers. Last is the template type that LoadTemplateSqlConfig returns for the type
 * string. Whatever is chosen is built with the caller's ISQLGenerator, and an ESBException is
 * thrown when no tier fits.
 */
package com.fensalor.esb.config.trigger;

import com.fensalor.esb.base.common.extensibility.ServiceDeclaration;
import com.fensalor.esb.base.common.extensibility.ServiceDiscovery;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.trigger.template.LoadTemplateSqlConfig;
import com.fensalor.esb.base.resource.trigger.template.model.SQLGeneratorBean;
import com.fensalor.esb.config.trigger.dameng.DMDeltaTableManager;
import com.fensalor.esb.config.trigger.informix.InformixDeltaTableManager;
import com.fensalor.esb.config.trigger.kingbasees.KingBaseDeltaTableManager;
import com.fensalor.esb.config.trigger.mssql.MSSqlDeltaTableManager;
import com.fensalor.esb.config.trigger.mysql.MySqlDeltaTableManager;
import com.fensalor.esb.config.trigger.oracle.OracleDeltaTableManager;
import com.fensalor.esb.config.trigger.shentong.ShenTongDeltaTableManager;
import com.fensalor.esb.config.trigger.sybase.SybaseDeltaTableManager;
import com.fensalor.esb.config.trigger.templateone.TemplateoneDeltaTableManager;
import com.fensalor.esb.config.trigger.templatethree.TemplatethreeDeltaTableManager;
import com.fensalor.esb.config.trigger.templatetwo.TemplatetwoDeltaTableManager;

import java.lang.reflect.Constructor;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class DeltaTableManagerFactory {
    /**
     * Attribute keys read from each service declaration: "dbtype" must equal the type string, and
     * for custom types "name" must equal it too.
     */
    private static final String DBTYPE_TAG = "dbtype";
    private static final String DBTYPE_CUSTOMIZED_TAG = "name";
    
    // delta table manager factory method
    public static DeltaTableManager createDeltaTableManager(DBType dbType, ISQLGenerator sqlGenerator)
            throws ESBException {
        // use spi firstly
        DeltaTableManager manager = _innerCreateDeltaTableManager(dbType, sqlGenerator);
        // A discovered implementation wins over the built-in mapping below, even for types listed
        // there.
        if (manager != null) {
            return manager;
        }
        // define the whole of offical supported versions for some kinds of databases.
        if (DBType.ORACLE.getType().equals(dbType.getType())) {
            return new OracleDeltaTableManager(sqlGenerator);
        }
        if (DBType.ORACLE11g.getType().equals(dbType.getType())) {
            return new OracleDeltaTableManager(sqlGenerator);
        }
        if (DBType.ORACLE9i.getType().equals(dbType.getType())) {
            return new OracleDeltaTableManager(sqlGenerator);
        }
        if (DBType.ORACLE10g.getType().equals(dbType.getType())) {
            return new OracleDeltaTableManager(sqlGenerator);
        }

        if (DBType.MSSQL.getType().equals(dbType.getType())) {
            return new MSSqlDeltaTableManager(sqlGenerator);
        }
        if (DBType.MSSQL2005.getType().equals(dbType.getType())) {
            return new MSSqlDeltaTableManager(sqlGenerator);
        }
        if (DBType.MSSQL2000.getType().equals(dbType.getType())) {
            return new MSSqlDeltaTableManager(sqlGenerator);
        }
        if (DBType.MSSQL2008.getType().equals(dbType.getType())) {
            return new MSSqlDeltaTableManager(sqlGenerator);
        }

        if (DBType.MYSQL.getType().equals(dbType.getType())) {
            return new MySqlDeltaTableManager(sqlGenerator);
        }
        if (DBType.INFORMIX.getType().equals(dbType.getType())) {
            return new InformixDeltaTableManager(sqlGenerator);
        }
        
        if (DBType.SYBASE.getType().equals(dbType.getType())) {
            return new SybaseDeltaTableManager(sqlGenerator);
        }
        
        
        if (DBType.SYBASE12.getType().equals(dbType.getType())) {
            return new SybaseDeltaTableManager(sqlGenerator);
        }
        if (DBType.DAMENG60.getType().equals(dbType.getType())) {
            return new DMDeltaTableManager(sqlGenerator);
        }
        
        if (DBType.KINGBASEES61.getType().equals(dbType.getType())) {
            return new KingBaseDeltaTableManager(sqlGenerator);
        }
        
        if (DBType.SHENTONG71.getType().equals(dbType.getType())) {
            return new ShenTongDeltaTableManager(sqlGenerator);
        }
        
        // Types not listed above fall through to the template configuration, which throws when
        // nothing fits.
        return findDeltaTableManager(dbType, sqlGenerator);
    }

    private static DeltaTableManager _innerCreateDeltaTableManager(DBType dbType,
                                                                   ISQLGenerator sqlGenerator)
            throws ESBException {
        Set<ServiceDeclaration> deltaGenSet = ServiceDiscovery.getInstance().getServiceDeclarations(
                DeltaTableManager.class.getName());

        // When several declarations match, the set's iteration order decides which one is tried
        // first, and the first whose class loads is returned.
        for (ServiceDeclaration sd : deltaGenSet) {
            String type = sd.getAttribute(DBTYPE_TAG);
            String cName = sd.getAttribute(DBTYPE_CUSTOMIZED_TAG);
            // Declarations whose dbtype attribute differs are skipped. For a custom type the name
            // attribute must also equal the type, so a declaration matching only on dbtype is
            // skipped.
            if (!dbType.getType().equals(type)) {
                continue;
            } else if (dbType.isCustom()) {
                if (StringUtils.equals(dbType.getType(), cName)) {
                    // ok
                } else {
                    // jump
                    continue;
                }
            }

            // initialize the current deltagenerator.
            Class cls = loadClass(DeltaTableManagerFactory.class.getClassLoader(), sd.getClassName());
            // A class that cannot be loaded moves the search on to the next declaration.
            if (cls == null)
                continue;// try again

            try {
                // Once a class loads, a missing public constructor taking ISQLGenerator or a
                // failure while instantiating throws at once, without trying later declarations.
                @SuppressWarnings("unchecked")
                Constructor constructor = cls.getConstructor(ISQLGenerator.class);
                return (DeltaTableManager) constructor.newInstance(sqlGenerator);
            } catch (Exception e) {
                throw new ESBException(ExceptionCode.CONF_TRIGGER,
                        "Get DeltaTableManager instance fail.", e);
            }
        }
        // Null tells createDeltaTableManager to go on to its built-in mapping.
        return null;
    }

    /**
     * Tries the factory's own class loader first, then the thread's context loader.
     * ClassNotFoundException from either is swallowed, and null is returned when neither finds the
     * class.
     */
    private static Class loadClass(ClassLoader loader, String name) {
        Class cls = null;
        try {
            if (loader != null) {
                cls = loader.loadClass(name);
            }
        } catch (ClassNotFoundException e) {
        }

        if (cls == null) {
            try {
                cls = Thread.currentThread().getContextClassLoader().loadClass(name);
            } catch (ClassNotFoundException e) {
            }
        }
        return cls;
    }

    private static DeltaTableManager findDeltaTableManager(DBType dbType, ISQLGenerator sqlGenerator) throws ESBException {
        SQLGeneratorBean object = LoadTemplateSqlConfig.getSQLGenerator(dbType.getType());
        // A type with no template configuration is unsupported.
        if(object==null){
            throw new ESBException(ExceptionCode.CONF_TRIGGER, "Not support this DBType:" + dbType.getType());
        }
        
        // The template type is compared exactly and case-sensitively. Any value other than the
        // three names below ends in the unsupported-type exception.
        if(object.getTemplateType().equals("templateone")){
            return new TemplateoneDeltaTableManager(sqlGenerator);
        }

        if(object.getTemplateType().equals("templatetwo")){
            return new TemplatetwoDeltaTableManager(sqlGenerator);
        }
        
        if(object.getTemplateType().equals("templatethree")){
            return new TemplatethreeDeltaTableManager(sqlGenerator);
        }
        
        throw new ESBException(ExceptionCode.CONF_TRIGGER, "Not support this DBType:" + dbType.getType());
        
    }
}
