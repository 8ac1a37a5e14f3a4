/*
 * Builds database object names for CDC configuration: change tables, subscription views and
 * subscriptions. A change-table name or subscription name that is already configured is returned
 * unchanged. Otherwise, and always for views, the name is a fixed prefix or suffix joined to a
 * digit string computed from the object's id hash code, so the same id always gives the same name.
 * All methods are static and keep no state.
 */
package com.fensalor.esb.base.resource.cdc;

import com.fensalor.esb.base.resource.cdc.model.CDCInfo;
import com.fensalor.esb.base.resource.cdc.model.CDCItemInfo;

import org.apache.commons.lang.StringUtils;

public class CDCNamingHelper {

    private static final String SUBFIX_CHANGE_TAB  = "_CT";

    private static final String PREFIX_SUB_VIEW    = "SUB_VIEW_";

    private static final String PREFIX_SUBSCRIPTION    = "SUB_";

    /**
     * 为每个{@link CDCItemInfo},生成一个变化表名称。规则是：
     * 1）如果变化表已经设置，则使用设置值。
     * 2）否则使用 模式名称_大写的原始表名称 加上由id生成的字符串和_CT 作为变化表的名称。
     * 3）如果长度超过23位，则使用CDC_加上由id生成的字符串和_CT 作为变化表的名称。
     *
     * @param cdcItemInfo
     * @return
     */
    public static String getCdcChangeTableName(CDCItemInfo cdcItemInfo) {
        if (!StringUtils.isEmpty(cdcItemInfo.getChangeTableName())) {
            return cdcItemInfo.getChangeTableName();
        } else {
            // Example: an id hashing to 12345 gives "012345_CT". This part is at most 14
            // characters, so the "CDC_" fallback below is never longer than 18.
            String tabNamePart = getRandomStr(cdcItemInfo.getId()) + SUBFIX_CHANGE_TAB;
            String tabName = cdcItemInfo.getSourceSchema() + "_" + cdcItemInfo.getSourceTable().toUpperCase()
                    + tabNamePart;
            // Example: schema "DB", table "orders" and hash 12345 give "DB_ORDERS012345_CT" (18
            // characters), which is kept. A name such as "SALES_CUSTOMER_ORDERS012345_CT" is too
            // long and becomes "CDC_012345_CT". Only the table part is upper-cased; the schema is
            // used as given.
            if (tabName.length() > 23) {
                tabName = "CDC_" + tabNamePart;
            }
            return tabName;
        }
    }

    /**
     * 为每个{@link CDCItemInfo},生成一个视图的名称。规则是：
     * 在前面加上SUB_VIEW_，后面加上由id生成的字符串来作为名称；
     * 
     * @param cdcItemInfo
     * @return
     */
    public static String getSubViewName(CDCItemInfo cdcItemInfo) {
        return PREFIX_SUB_VIEW + getRandomStr(cdcItemInfo.getId());
    }

    public static String getSubscriptionName(CDCInfo cdcInfo) {
        if (!StringUtils.isEmpty(cdcInfo.getSubscriptionName())) {
            return cdcInfo.getSubscriptionName();
        } else {
            return PREFIX_SUBSCRIPTION + getRandomStr(cdcInfo.getId());
        }
    }

    /**
     * 由id的hashCode生成字符串：负数以1开头并取绝对值，非负数以0开头。
     */
    private static String getRandomStr(String id) {
        // A null id throws NullPointerException here.
        int hashCode = id.hashCode();
        String randomStr = null;
        if (hashCode < 0) {
            // Multiplying by -1L widens to long, so Integer.MIN_VALUE becomes "12147483648" rather
            // than overflowing. The leading digit keeps opposite hashes apart: 5 gives "05" and -5
            // gives "15".
            randomStr = '1' + String.valueOf(hashCode * (-1L));
        } else {
            randomStr = '0' + String.valueOf(hashCode);
        }
        return randomStr;
    }
}
