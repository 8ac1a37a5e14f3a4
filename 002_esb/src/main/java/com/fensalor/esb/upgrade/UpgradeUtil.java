/*
 * Looks up the upgrade tool's localised text in the Messages resource bundle, which is loaded once
 * on first use for the default locale.
 */
package com.fensalor.esb.upgrade;

import java.util.ResourceBundle;

/**
 * 升级工具使用的国际化工具类
 * 
 */
public class UpgradeUtil {

	private static final String RESOURCE_BUNDLE_NAME = "com.fensalor.esb.upgrade.Messages";
	private static ResourceBundle catalog = null;

	/**
	 * 根据属性key获取国际化文本
	 * 
	 * @param key
	 * @return 输出文本
	 */
	public static String getI18Txt(String key) {
		if (catalog == null) {
			catalog = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME);
		}
		try {
			return catalog.getString(key);
		} catch (Exception me) {
			// Any lookup failure, including a missing key, becomes an IllegalStateException that
			// names the key.
			throw new IllegalStateException("key not exit:" + key); 
		}
	}
}
