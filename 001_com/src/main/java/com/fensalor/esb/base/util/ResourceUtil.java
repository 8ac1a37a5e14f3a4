/*
 * Looks up ResourceBundle text by key, keeping one cached instance per bundle name; a missing key
 * falls back to the key itself.
 */
package com.fensalor.esb.base.util;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class ResourceUtil {

	private ResourceBundle catalog;
	private static Map<String,ResourceUtil> cache = new HashMap<String,ResourceUtil>();
	
	private ResourceUtil(String bundleName){
		catalog = ResourceBundle.getBundle(bundleName);
	}
	
	/**
	 * Synchronized because the shared HashMap cache is not thread-safe; a bundle that cannot be
	 * found throws from the constructor and is not cached.
	 */
	public static synchronized ResourceUtil getInstance(String bundleName){
		if(cache.containsKey(bundleName))
			return cache.get(bundleName);
		
		ResourceUtil resources = new ResourceUtil(bundleName);
		cache.put(bundleName, resources);
		return resources;
	}
	
	public String getText(String key) {
		try {
			return catalog.getString(key);
		} catch (Exception e) {
			return key;
		}
	}
	
	public String getText(String key, Object... args) {
		try {
			String format = getText(key);
			// Fills placeholders, so the format 'Total {0}' with argument 3 gives 'Total 3'; a bad
			// pattern returns the key.
			return MessageFormat.format(format, args);

		} catch (Exception e) {
			
			return key;
		}
	}

	public String _T(String key) {
		return getText(key);
	}
	
	public String _T(String key, Object... args) {
		return getText(key, args);
	}
}
