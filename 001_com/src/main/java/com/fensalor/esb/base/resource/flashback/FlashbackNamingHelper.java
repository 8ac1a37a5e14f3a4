/*
 * Builds database object names for a flashback configuration from fixed prefixes plus digits taken
 * from String hash codes, so equal inputs always give equal names. The sequence table, delta table
 * and procedure getters store the generated name on the FlashbackInfo or FlashbackTableItem and
 * return the stored value on later calls. The variable, cursor and index getters recompute the
 * name on every call. Any name that would exceed 30 characters falls back to its prefix plus hash
 * digits.
 */
package com.fensalor.esb.base.resource.flashback;

import com.fensalor.esb.base.resource.flashback.model.FlashbackInfo;
import com.fensalor.esb.base.resource.flashback.model.FlashbackTableItem;
import com.fensalor.esb.base.util.lang.StringUtil;

public class FlashbackNamingHelper {

    public static final String PREFIX_PROCEDURE = "ESB_PRO_INC_";

    public static final String PREFIX_ACTIONSEQ_TAB = "E_FB_AS_";

    public static final String PREFIX_DELTA_TAB = "E_FB_DT_";

    public static final String TIME_JOB_TABLE_NAME = "E_FB_JOB_TIME";

    public static final String TIME_JOB_PROCEDURE = PREFIX_PROCEDURE + "FLASHBACKSTORE";

    public static final String SEQUENCE_NAME = "ESB_INC_SEQUENCE";

    /**
     * Generates a name only while none is stored, then reads it back from info so the caller gets
     * the upper-cased form the setter keeps; prefix plus digits is at most 20 characters.
     */
    public static String getActionSequenceTableName(FlashbackInfo info) {
        if (StringUtil.isNullOrEmpty(info.getSequenceTableName())) {
            int hashCode = info.getId().hashCode();
            String tabName = PREFIX_ACTIONSEQ_TAB + FlashbackNamingHelper.getRandomStr(hashCode);
            info.setSequenceTableName(tabName);
        }
        return info.getSequenceTableName();
    }

    public static String getDeltaTableName(FlashbackTableItem itemInfo) {
        if (!StringUtil.isNullOrEmpty(itemInfo.getDeltaTableName())) {
            return itemInfo.getDeltaTableName();
        } else {
            String deltaTableName = getDeltaTableName(itemInfo.getTableName(), itemInfo.getId());
            itemInfo.setDeltaTableName(deltaTableName);
            return deltaTableName;
        }
    }

    /**
     * Example: table "orders" with an id hash of 42 gives "E_FB_DT_ORDERS042". When that is too
     * long, the upper-cased table name and the id digits are hashed again together, leaving only
     * the prefix and digits.
     */
    private static String getDeltaTableName(String tableName, String id) {
        String deltaTableName = PREFIX_DELTA_TAB + tableName.toUpperCase() + FlashbackNamingHelper.getRandomStr(id.hashCode());
        if (deltaTableName.length() > 30) {// Identifier length limit is 30 characters
            deltaTableName = PREFIX_DELTA_TAB + FlashbackNamingHelper.getRandomStr((tableName.toUpperCase() + FlashbackNamingHelper.getRandomStr(id.hashCode())).hashCode());
        }
        return deltaTableName;
    }

    public static String getProcedureName(FlashbackInfo info) {
        if (!StringUtil.isNullOrEmpty(info.getProcedureName())) {
            return info.getProcedureName();
        } else {
            int hashCode = info.getId().hashCode();
            String procedureName = PREFIX_PROCEDURE + getRandomStr(hashCode);
            info.setProcedureName(procedureName);
            return procedureName;
        }
    }

    /**
     * Joins schema, table and column with no separator and no case change.
     */
    public static String getVarName(FlashbackTableItem itemInfo, String colName) {
        String varName = "VAR_" + itemInfo.getSchemaName() + itemInfo.getTableName() + colName;
        if (varName.length() > 30) {// Identifier length limit is 30 characters
            int hash = varName.hashCode();
            varName = "VAR_" + getRandomStr(hash);
        }
        return varName;
    }

    public static String getCursorName(FlashbackTableItem itemInfo) {
        String cursorName = "CURSOR_" + itemInfo.getSchemaName() + itemInfo.getTableName();
        if (cursorName.length() > 30) {// Identifier length limit is 30 characters
            int hash = cursorName.hashCode();
            cursorName = "CURSOR_" + getRandomStr(hash);
        }
        return cursorName;
    }

    /**
     * Example: "orders" and "id" give "E_ORDERS_ID_IND". The fallback repeats getRandomStr's sign
     * handling, except that a zero hash yields "10" here instead of "00".
     */
    public static String getIndexName(String tableName, String key) {
        String indexName = new StringBuilder().append("E_").append(tableName.toUpperCase()).append("_").append(key.toUpperCase()).append("_IND").toString();
        if (indexName.length() > 30) {// Identifier length limit is 30 characters
            int hash = indexName.hashCode();
            indexName = "E_" + (hash > 0 ? "0" + hash : "1" + (-1 * hash)) + "_IND";
        }
        return indexName;
    }

    /**
     * Writes a non-negative hash after "0" and a negative one, negated, after "1". For example, 42
     * gives "042" and -42 gives "142", so hashes of opposite sign never give the same string.
     */
    public static String getRandomStr(int hashCode) {
        String randomStr = null;
        if (hashCode < 0) {
            randomStr = "1" + String.valueOf(hashCode * (-1));
        } else {
            randomStr = "0" + String.valueOf(hashCode);
        }
        return randomStr;
    }

}
