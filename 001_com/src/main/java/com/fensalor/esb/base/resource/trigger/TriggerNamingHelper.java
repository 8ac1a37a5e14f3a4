/*
 * Builds database object names for trigger resources: index names, the action sequence and post
 * tables, and for each monitored table its delta table, backup table and insert, update and delete
 * triggers. Each table or trigger getter returns the name already stored on the info object when
 * it is non-empty. Otherwise it joins a prefix, the upper-cased table name and getRandomStr of the
 * id's hash, stores the result back and returns it. Names over 30 characters are rebuilt from a
 * hash, and trigger names on DB2 are held to 18.
 */
package com.fensalor.esb.base.resource.trigger;

import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.resource.trigger.model.TriggerInfo;
import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.util.lang.StringUtil;

/**
 * handles the Naming generation of triggers.
 * 
 *
 */
public class TriggerNamingHelper {
	
	/** 触发器名称前缀用于插入操作 */
	public static final String TRIGGER_PREFIX_INSERT = "E_TRI_I_";
	/** 触发器名称前缀用于更新操作 */
	public static final String TRIGGER_PREFIX_UPDATE = "E_TRI_U_";
	/** 触发器名称前缀用于删除操作 */
	public static final String TRIGGER_PREFIX_DELETE = "E_TRI_D_";
	/** 序列号表名字的前缀 */
	public static final String PREFIX_ACTIONSEQ_TAB = "ESB_ACTION_SEQ";
	/** 动作前缀*/
	public static final String PREFIX_ACTIONPOST_TAB = "ESB_ACTION_POST";
	/** delta表的前缀, 监视表 */
	public static final String PREFIX_DELTA_TAB = "E_DT_";
	/**  表备份delta表*/
	public static final String PREFIX_BACKUP_TAB = "E_BT_";
	
	/**
	 * 根据表名和key属性，获取索引名称，超过30个字符时以hash代替
	 * @param tableName
	 * @param key
	 */
	public static String getIndexName(String tableName, String key){
		 // Example: table orders with key id gives E_ORDERS_ID_IND, 15 characters, which is kept
		 // as is.
		 String str = "E_" + tableName.toUpperCase() + "_"+ key.toUpperCase() + "_"+"IND";
		 if(str.length() > 30){
			 // The replacement is E_, a sign digit and the hash digits, then _IND, so it is at
			 // most 18 characters for any input; a hash of zero takes the second branch and gives
			 // E_10_IND.
			 int hash = str.hashCode();
			 str = "E_"+((hash>0)? "0"+hash : "1"+((-1)*hash)) + "_IND";
		 }
		 return str;
	}
	/**
	 * 根据表名和key属性，获取索引名称，DB2下超过18个字符、其他超过30个字符时以hash代替
	 * @param tableName
	 * @param key
	 * @param dbType
	 */
	public static String getIndexName(String tableName, String key,DBType dbType){
		 String str = "E_" + tableName.toUpperCase() + "_"+ key.toUpperCase() + "_"+"IND";
		
		 // DB2 and DB2V81 are matched by their type strings; for them the limit is 18 characters,
		 // for other types 30, and the replacement is built as in the two-argument overload.
		 if( (dbType.getType().equals(DBType.DB2V81.getType())||dbType.getType().equals(DBType.DB2.getType())) && str.length() > 18){
			 int hash = str.hashCode();
			 str = "E_"+((hash>0)? "0"+hash : "1"+((-1)*hash)) + "_IND";
		 }else if(str.length() > 30){
			 int hash = str.hashCode();
			 str = "E_"+((hash>0)? "0"+hash : "1"+((-1)*hash)) + "_IND";
		 }
		 return str;
	}
	/**
	 * 根据触发器对象信息，获取序列号表
	 * @param info
	 */
	public static String getActionSequenceTableName(TriggerInfo info){
		// A stored non-empty name is returned as is, so the name made on the first call stays with
		// info for later calls.
		if (!StringUtil.isNullOrEmpty(info.getActionSequenceTableName())) {
			return info.getActionSequenceTableName();
		}
		// Example: an id hashing to -5 gives ESB_ACTION_SEQ15, one hashing to 5 gives
		// ESB_ACTION_SEQ05; with no table name in it the result stays under 30 characters, so
		// there is no shortening step.
		String tabName = PREFIX_ACTIONSEQ_TAB + getRandomStr(info.getId().hashCode());
		info.setActionSequenceTableName(tabName);
		return info.getActionSequenceTableName();
	}
	
	/**
	 * 根据触发器对象信息，获取执行触发器的表
	 * @param info
	 */
	public static String getActionPostTableName(TriggerInfo info){
		if (!StringUtil.isNullOrEmpty(info.getActionPostTableName())) {
			return info.getActionPostTableName();
		}
		// Same scheme as the sequence table under the ESB_ACTION_POST prefix, again short enough
		// to need no length check.
		String tabName = PREFIX_ACTIONPOST_TAB + getRandomStr (info.getId().hashCode());
		info.setActionPostTableName(tabName);
		return info.getActionPostTableName() ;
	}
	
	/**
	 * 根据触发器对象信息，获取监视表
	 * @param info
	 */
	public static String getDeltaTableName(TriggerItemInfo info){
		if (!StringUtil.isNullOrEmpty(info.getDeltaTableName())) {
			return info.getDeltaTableName();
		}
		
		// Example: table orders and an id hashing to 42 give E_DT_ORDERS042.
		String deltaTableName = PREFIX_DELTA_TAB + info.getTableName().toUpperCase() + getRandomStr(info.getId()
				.hashCode());
		// When too long, the table-name-plus-suffix string is itself hashed, leaving E_DT_ and one
		// digit string, at most 17 characters in total.
		if(deltaTableName.length() > 30){
            deltaTableName = PREFIX_DELTA_TAB + getRandomStr((info.getTableName().toUpperCase() + getRandomStr(info.getId()
            		.hashCode()) ).hashCode());
        }
		info.setDeltaTableName(deltaTableName);
		return deltaTableName;
	}
	/**
	 * 根据触发器对象信息，获取备份表
	 * @param itemInfo
	 */
	public static String getBackupTableName(TriggerItemInfo itemInfo){
		if (!StringUtil.isNullOrEmpty(itemInfo.getBackupTableName())){
			return itemInfo.getBackupTableName();
		}
		// Same steps as getDeltaTableName under the E_BT_ prefix, with the same 30-character
		// fallback.
		String backupTableName = PREFIX_BACKUP_TAB + itemInfo.getTableName().toUpperCase() + getRandomStr(itemInfo.getId()
				.hashCode());
		if(backupTableName.length() > 30){
			backupTableName = PREFIX_BACKUP_TAB+  getRandomStr((itemInfo.getTableName().toUpperCase() +
					getRandomStr(itemInfo.getId().hashCode())).hashCode()) ;
		}
		itemInfo.setBackupTableName(backupTableName);
		return backupTableName;
	}
	/**
	 * 返回insert触发器名称.
	 * @param info
	 */
	public static String getInsertTriggerName(TriggerItemInfo info){
		if(!StringUtil.isNullOrEmpty(info.getInsertTrigerName())){
            return (info.getInsertTrigerName());
        }
		 String triggerName = TRIGGER_PREFIX_INSERT + info.getTableName().toUpperCase() + getRandomStr (info.getId()
				.hashCode());
	     // The shortened form, E_TRI_I_ followed by one digit string, is at most 20 characters.
	     if (triggerName.length()>30){
	    	 triggerName = TRIGGER_PREFIX_INSERT+ getRandomStr( (info.getTableName().toUpperCase()+
	    			 getRandomStr(info.getId().hashCode())).hashCode());
		 }
	     // Reached only when no name is stored, and then info must have a container whose data
	     // source info is set.
	     DBType dbType  =info.getContainer().getDataSourceInfo().getDbType();
	     // On DB2 a name over 18 characters is rebuilt in the shortened form even if it passed the
	     // 30 check; that form can still reach 20 characters, so it is cut to its first 18.
	     if( (dbType.getType().equals(DBType.DB2V81.getType())||dbType.getType().equals(DBType.DB2.getType())) && triggerName.length() > 18){
			 triggerName  = TRIGGER_PREFIX_INSERT + getRandomStr( (info.getTableName().toUpperCase() +
					   getRandomStr(info.getId().hashCode()) ).hashCode()) ;
			 if(triggerName.length()>18){
				 triggerName = triggerName.substring(0, 18);
			 }
		 }
	     info.setInsertTrigerName(triggerName);
		 return triggerName ;
	}

	
	/**
	 * 返回update触发器名称.
	 * @param info
	 */
	public static String getUpdateTriggerName(TriggerItemInfo info){
		// Same steps as getInsertTriggerName under the E_TRI_U_ prefix, including the DB2 cut to
		// 18 characters.
		if(!StringUtil.isNullOrEmpty(info.getUpdateTrigerName())){
            return (info.getUpdateTrigerName());
        }
		String triggerName = TRIGGER_PREFIX_UPDATE + info.getTableName().toUpperCase() + getRandomStr (info.getId()
				.hashCode());
		 if (triggerName.length()>30){
			 triggerName = TRIGGER_PREFIX_UPDATE+ getRandomStr( (info.getTableName().toUpperCase()+
					 getRandomStr(info.getId().hashCode()) ).hashCode());
		 }
		 DBType dbType  =info.getContainer().getDataSourceInfo().getDbType();
		 if( (dbType.getType().equals(DBType.DB2V81.getType())||dbType.getType().equals(DBType.DB2.getType())) && triggerName.length() > 18){
			 triggerName  =TRIGGER_PREFIX_UPDATE+ getRandomStr( (info.getTableName().toUpperCase()+
					 getRandomStr(info.getId().hashCode()) ).hashCode());
			 if(triggerName.length()>18){
				 triggerName = triggerName.substring(0, 18);
			 }
		 }
		 info.setUpdateTrigerName(triggerName);
		 return triggerName ;
	}
	
	/**
	 * 返回delete触发器名称.
	 * @param info
	 */
	public static String getDeleteTriggerName(TriggerItemInfo info){
		// Same steps as getInsertTriggerName under the E_TRI_D_ prefix.
		if(!StringUtil.isNullOrEmpty(info.getDeleteTrigerName())){
            return (info.getDeleteTrigerName());
        }
		String triggerName =   TRIGGER_PREFIX_DELETE + info.getTableName().toUpperCase() + getRandomStr (info.getId()
				.hashCode());
		 if (triggerName.length()>30){
			 triggerName = TRIGGER_PREFIX_DELETE+ getRandomStr( (info.getTableName().toUpperCase()+
					 getRandomStr(info.getId().hashCode()) ).hashCode());
		 }
		 DBType dbType  =info.getContainer().getDataSourceInfo().getDbType();
		 if( (dbType.getType().equals(DBType.DB2V81.getType())||dbType.getType().equals(DBType.DB2.getType())) && triggerName.length() > 18){
			 triggerName  =TRIGGER_PREFIX_DELETE+ getRandomStr( (info.getTableName().toUpperCase()+
					 getRandomStr(info.getId().hashCode()) ).hashCode());
			 if(triggerName.length()>18){
				 triggerName = triggerName.substring(0, 18);
			 }
		 }
		 info.setDeleteTrigerName(triggerName);
		 return triggerName ;
	}
	
	/**
	 * 将hashCode转为数字串，负数以"1"开头，非负数以"0"开头
	 * @param hashCode
	 * @return
	 */
	public static String getRandomStr(int hashCode){
		// Examples: -123 gives 1123, 123 gives 0123, and 0 gives 00.
		String randomStr = null;
		if(hashCode < 0){
			randomStr ="1"+String.valueOf(hashCode*-1);
		}else{
			randomStr = "0"+String.valueOf(hashCode);
		}
		return randomStr;
	}
}
