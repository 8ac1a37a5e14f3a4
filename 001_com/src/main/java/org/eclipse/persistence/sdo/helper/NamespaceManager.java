package org.eclipse.persistence.sdo.helper;

import java.util.Hashtable;

/**
 * 按命名空间保存元素和属性是否为qualified的信息
 */

public class NamespaceManager {
	/**
	 * This is one static table shared by all callers. Hashtable throws NullPointerException on a
	 * null uri or info.
	 */
	private static Hashtable<String,NamespaceInfo> namespaceInfos=new Hashtable<String,NamespaceInfo>();

	//add namespace info to namespaceInfos, keyed by namespace uri
	public static void putNamespaceInfo(String uri,NamespaceInfo namespaceInfo){
		namespaceInfos.put(uri, namespaceInfo);
	}
	public static NamespaceInfo getNamespaceInfo(String uri){
		return namespaceInfos.get(uri);
	}		
}
