/*
 * Picks the database-specific TriggerManager for a DBType in three stages. It first looks for a
 * class registered through ServiceDiscovery under TriggerManager's class name whose attributes
 * match the type. Next it uses a fixed mapping of built-in types to the Oracle, SQL Server, MySQL,
 * Informix, Sybase, Dameng, KingbaseES and ShenTong managers. Last it uses the template type from
 * the loaded template SQL configuration. Every manager receives the same TriggerInfo, connection
 * and generator, and TriggerManager's single constructor runs, so table column types are read at
 * creation. A matching registered class therefore wins over the built-in mapping.
 */
package com.fensalor.esb.config.trigger;

import com.fensalor.esb.base.common.extensibility.ServiceDeclaration;
import com.fensalor.esb.base.common.extensibility.ServiceDiscovery;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.trigger.model.TriggerInfo;
import com.fensalor.esb.base.resource.trigger.template.LoadTemplateSqlConfig;
import com.fensalor.esb.base.resource.trigger.template.model.SQLGeneratorBean;
import com.fensalor.esb.config.trigger.dameng.DMTriggerManager;
import com.fensalor.esb.config.trigger.informix.InformixTriggerManager;
import com.fensalor.esb.config.trigger.kingbasees.KingBaseTriggerManager;
import com.fensalor.esb.config.trigger.mssql.MSSqlTriggerManager;
import com.fensalor.esb.config.trigger.mysql.MySqlTriggerManager;
import com.fensalor.esb.config.trigger.oracle.OracleTriggerManager;
import com.fensalor.esb.config.trigger.shentong.ShenTongTriggerManager;
import com.fensalor.esb.config.trigger.sybase.SybaseTriggerManager;
import com.fensalor.esb.config.trigger.templateone.TemplateoneTriggerManager;
import com.fensalor.esb.config.trigger.templatethree.TemplatethreeTriggerManager;
import com.fensalor.esb.config.trigger.templatetwo.TemplatetwoTriggerManager;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * 
 *	工厂：创建TriggerManager
 *
 */
public class TriggerManagerFactory {
	
	/**
	 * Names the declaration attribute that must equal dbType.getType() for a registered manager to
	 * be chosen.
	 */
	private static final String DBTYPE_TAG = "dbtype";
	/**
	 * Names the declaration attribute that is also compared with the type string, but only when
	 * the DBType is custom.
	 */
	private static final String  DBTYPE_CUSTOMIZED_TAG = "name";
	
	/**
	 * dbType must not be null because its type string is read immediately. The method returns a
	 * manager or throws; it never returns null.
	 */
	public static TriggerManager createTriggerManager(TriggerInfo triggerInfo,
			Connection conn, DBType dbType,ISQLGenerator gen) throws ESBException
	{
		TriggerManager mgr = _innerCreateTriggerManager(triggerInfo,conn,dbType,gen);
		if (mgr != null) {
			return mgr;
		}
		// Comparisons use type strings, so ORACLE, ORACLE9i, ORACLE10g and ORACLE11g all map to
		// OracleTriggerManager, and the MSSQL and SYBASE variants likewise share one manager each.
		if( DBType.ORACLE.getType().equals(dbType.getType()))
		{
			return new OracleTriggerManager(triggerInfo,conn,gen);
		}
		else if( DBType.ORACLE9i.getType().equals(dbType.getType()))
		{
			return new OracleTriggerManager(triggerInfo,conn,gen);
		}
		else if(DBType.ORACLE10g.getType().equals(dbType.getType()))
		{
			return new OracleTriggerManager(triggerInfo,conn,gen);
		}
		else if(DBType.ORACLE11g.getType().equals(dbType.getType()))
		{
			return new OracleTriggerManager(triggerInfo,conn,gen);
		}
		else if( DBType.MSSQL.getType().equals(dbType.getType()))
		{
			return new MSSqlTriggerManager(triggerInfo,conn,gen);
		}
		else if( DBType.MSSQL2000.getType().equals(dbType.getType()))
		{
			return new MSSqlTriggerManager(triggerInfo,conn,gen);
		}
		else if(DBType.MSSQL2005.getType().equals(dbType.getType()))
		{
			return new MSSqlTriggerManager(triggerInfo,conn,gen);
		}
		else if(DBType.MSSQL2008.getType().equals(dbType.getType()))
		{
			return new MSSqlTriggerManager(triggerInfo,conn,gen);
		}
        else if(DBType.MYSQL.getType().equals(dbType.getType()))
        {
            return new MySqlTriggerManager(triggerInfo,conn,gen);
        }
        else if(DBType.INFORMIX.getType().equals(dbType.getType()))
        {
            return new InformixTriggerManager(triggerInfo,conn,gen);
        }
        else if (DBType.SYBASE.getType().equals(dbType.getType()))
        {
        	return new SybaseTriggerManager(triggerInfo,conn,gen);
        }
        else if (DBType.SYBASE12.getType().equals(dbType.getType()))
        {
        	return new SybaseTriggerManager(triggerInfo,conn,gen);
        }else if(DBType.DAMENG60.getType().equals(dbType.getType())){
        	return new DMTriggerManager(triggerInfo, conn, gen);
        }else if(DBType.KINGBASEES61.getType().equals(dbType.getType())){
        	return new KingBaseTriggerManager(triggerInfo, conn, gen);
        }else if(DBType.SHENTONG71.getType().equals(dbType.getType())){
        	return new ShenTongTriggerManager(triggerInfo, conn, gen);
        }
		//根据配置文件创建
		return findTriggerManager(triggerInfo, conn, dbType, gen);
	}
	
	
	
	/**
	 * Returns null when no declaration matches or no matching class loads. A matching class that
	 * loads but cannot be built throws at once, without trying later declarations.
	 */
	private static TriggerManager _innerCreateTriggerManager(TriggerInfo triggerInfo,
			Connection conn, DBType dbType,ISQLGenerator gen) throws ESBException
	{
		Set<ServiceDeclaration> deltaGenSet = ServiceDiscovery.getInstance().getServiceDeclarations(
				   TriggerManager.class.getName());
		for(ServiceDeclaration sd : deltaGenSet)
		{
			String type = sd.getAttribute(DBTYPE_TAG);
			String cName=sd.getAttribute(DBTYPE_CUSTOMIZED_TAG);
			// A non-custom type needs only the dbtype match. A custom type also needs the name
			// attribute equal to its type string; for example, custom type X matches only a
			// declaration with dbtype=X and name=X.
			if(dbType.getType().equals(type) &&
					(((!dbType.isCustom()) || dbType.isCustom()&& StringUtils.equals(dbType.getType(), cName))))
			{
				Class cls = loadClass(TriggerManagerFactory.class.getClassLoader() ,sd.getClassName());
				if( cls == null )
				{
					// An unloadable class is skipped, so another declaration for the same type can
					// still apply.
					continue;
				}
				try{
					// The class must expose a public constructor taking exactly these three
					// parameter types, in this order.
					Constructor constructor = cls.getConstructor(new Class[]
					                                            {TriggerInfo.class,Connection.class,ISQLGenerator.class});
					return (TriggerManager) constructor.newInstance(new Object[]{triggerInfo,conn,gen});
				}
				catch(Exception e)
				{
					throw new ESBException(ExceptionCode.CONF_TRIGGER,"Get TriggerManager instance fail.",e);
				}
			}
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	private static Class loadClass(ClassLoader loader, String name) {
		Class cls = null;
		try {
			if( loader != null )
			{
				cls = loader.loadClass(name);
			}
		} catch (ClassNotFoundException e) {
		}
		if (cls == null) {
			try {
				cls = Thread.currentThread().getContextClassLoader()
						.loadClass(name);
			} catch (ClassNotFoundException e) {
			}
		}
		return cls;
	}

	 /* 
	         * 根据模板SQL配置中的模板类型创建对应的TriggerManager：
	         *      templateone、templatetwo、templatethree
	         */
		public static TriggerManager findTriggerManager(TriggerInfo triggerInfo,Connection conn, DBType dbType,ISQLGenerator gen)throws ESBException {
			// Looks up the template configuration by type string; a null result means this type
			// has no template.
			SQLGeneratorBean sqlGeneratorBean = LoadTemplateSqlConfig
					.getSQLGenerator(dbType.getType());
			if (sqlGeneratorBean == null) {
				throw new ESBException(ExceptionCode.CONF_TRIGGER,
						"Not support this DBType:" + dbType.getType());
			}
			// Only templateone, templatetwo and templatethree are accepted, matched
			// case-sensitively. Any other value falls through to the same unsupported-type error.
			if (sqlGeneratorBean.getTemplateType().equals("templateone")) {
				return new TemplateoneTriggerManager( triggerInfo,conn, gen);
			} else if (sqlGeneratorBean.getTemplateType().equals("templatetwo")) {
				return new TemplatetwoTriggerManager( triggerInfo,conn, gen);
			} else if (sqlGeneratorBean.getTemplateType().equals("templatethree")) {
				return new TemplatethreeTriggerManager( triggerInfo,conn, gen);
			}
			throw new ESBException(ExceptionCode.CONF_TRIGGER,
					"Not support this DBType:" + dbType.getType());
		}

}
