/*
 * Builds the SR_WEB_SERVICE table name, prefixed with the configured schema and a dot when one is
 * set.
 */
package com.fensalor.esb.base.constant;

import com.fensalor.esb.base.util.lang.StringUtil;

public class SRWebServiceConstant {
	public static final String TABLE_NAME_SR_WEB_SERVICE = StringUtil.isNullOrEmpty(WebServiceConstant.TABLE_SCHEMA) ? "SR_WEB_SERVICE"
			: WebServiceConstant.TABLE_SCHEMA + ".SR_WEB_SERVICE";

}
