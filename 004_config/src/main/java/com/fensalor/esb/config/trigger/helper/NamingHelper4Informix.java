/*
 * Builds and caches the names of the insert, update and delete trigger procedures for a
 * TriggerItemInfo. Each getter returns the name already stored on the item, or builds it as prefix
 * plus upper-cased table name plus a digit string from the hash of the item id. When that is
 * longer than 30 characters, a shorter hashed form is used instead, and the result is stored back
 * so later calls return the same name. getRandomStr supplies the sign-free digit strings for both
 * forms.
 */
package com.fensalor.esb.config.trigger.helper;

import com.fensalor.esb.base.resource.trigger.model.TriggerItemInfo;
import com.fensalor.esb.base.util.lang.StringUtil;

public class NamingHelper4Informix {
    public static final String PROCEDURE_PREFIX_INSERT = "E_PRO_I_";
    public static final String PROCEDURE_PREFIX_UPDATE = "E_PRO_U_";
    public static final String PROCEDURE_PREFIX_DELETE = "E_PRO_D_";
    
    /**
     * 
     * 获取informix的插入的触发器procedure名称
     * @param info item info
     * @return Informix的触发器procedure的名称
     */
    public static String getInsertProcedureName(TriggerItemInfo info){
        // A stored non-empty name wins, so a name is generated once per item and stays stable
        // across calls.
        if(!StringUtil.isNullOrEmpty(info.getInsertProcedureName())){
            return info.getInsertProcedureName();
        }
        String procedureName = PROCEDURE_PREFIX_INSERT + info.getTableName().toUpperCase() +getRandomStr(info.getId().hashCode());
        // Over 30 characters, the table name and id digits are hashed again into one digit string;
        // the 8-character prefix plus at most 11 digits keeps the result at 19 characters or
        // fewer.
        if(procedureName.length() > 30){
            procedureName = PROCEDURE_PREFIX_INSERT + getRandomStr((info.getTableName().toUpperCase() +getRandomStr(info.getId().hashCode())).hashCode());
        }
        info.setInsertProcedureName(procedureName);
        return procedureName;
    }
    
    /**
     * 
     * 获取informix的更新的触发器procedure名称
     * @param info item info
     * @return Informix的触发器procedure的名称
     */
    public static String getUpdateProcedureName(TriggerItemInfo info){
        if(!StringUtil.isNullOrEmpty(info.getUpdateProcedureName())){
            return info.getUpdateProcedureName();
        }
        String procedureName = PROCEDURE_PREFIX_UPDATE + info.getTableName().toUpperCase() +getRandomStr(info.getId().hashCode());
        if(procedureName.length() > 30){
                procedureName = PROCEDURE_PREFIX_UPDATE + getRandomStr((info.getTableName().toUpperCase() +getRandomStr(info.getId().hashCode())).hashCode());
            }
        info.setUpdateProcedureName(procedureName);
        return procedureName;
    }
    
    /**
     * 
     * 获取informix的删除的触发器procedure名称
     * @param info item info
     * @return Informix的触发器procedure的名称
     */
    public static String getDeleteProcedureName(TriggerItemInfo info){
        if(!StringUtil.isNullOrEmpty(info.getDeleteProcedureName())){
            return info.getDeleteProcedureName();
        }
        String procedureName = PROCEDURE_PREFIX_DELETE + info.getTableName().toUpperCase() +getRandomStr(info.getId().hashCode());
        if(procedureName.length() > 30){
            procedureName = PROCEDURE_PREFIX_DELETE + getRandomStr((info.getTableName().toUpperCase() +getRandomStr(info.getId().hashCode())).hashCode());
        }
        info.setDeleteProcedureName(procedureName);
        return procedureName;
    }
    
    /**
     * 将hashCode转换为不含负号的数字字符串，负数以"1"开头，非负数以"0"开头
     * 
     * @param hashCode 哈希值
     * @return 不含负号的数字字符串
     */
    public static String getRandomStr(int hashCode){
        String randomStr = null;
        // The leading digit keeps opposite signs apart: -5 gives "15" and 5 gives "05".
        if(hashCode < 0) {
            randomStr ="1"+String.valueOf(hashCode * (-1));
        }else {
            randomStr = "0"+String.valueOf(hashCode);
        }
        return randomStr;
    }
}
