/*
 * Builds authorization ID strings of the form "/nodeId/engineFolder/..." for resources,
 * categories, drivers, data sources, MQ resources and schedules. Most methods fetch the local node
 * ID from the domain manager on each call, append a CategoryType's engine folder name, then append
 * a name or path. Designer paths already carry a node ID, so transformResourcePathOfDesigner
 * instead swaps the designer folder name for the engine one. Category paths use colons, which
 * become slashes, and double slashes are collapsed.
 */
package com.fensalor.esb.base.category;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.domain.IDomainManager;
import com.fensalor.esb.base.util.lang.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *授权ID转换器
 */
public class AuthIdTransformer  {
    /**
     * For a designer path "/n1/F/x.y", where F is the designer folder name and E the engine folder
     * name of the matched type, the result is "/n1/E/x".
     */
    public static String transformResourcePathOfDesigner(String resPath) {
	if (StringUtil.isNullOrEmpty(resPath))
	    throw new RuntimeException("资源路径为空!");

	// "*" is returned unchanged, with no node or folder lookup.
	if (resPath.equals("*"))
	    return resPath;
	
	// At least one slash is required, and a lone "/" is rejected.
	if (resPath.indexOf("/") < 0 || resPath.equals("/"))
	    throw new RuntimeException("资源路径格式不正确:" + resPath);
	
	//取第一级后，把剩余的作为资源路径进行转换
	
	//对设计器下发的授权ID进行处理
	if (resPath.lastIndexOf("/") == 0)
	    return resPath;
	
	//取第一级（节点ID）
	String nodeid = resPath.substring(1,resPath.indexOf("/",1));
	// Removes the leading "/nodeid/" so the rest starts with the designer folder name.
	String resPathWithoutNode = resPath.replaceFirst("/"+nodeid+"/", "");
	//获取剩余部分的资源类型
	CategoryType catType = getCategoryTypeByResPath(resPathWithoutNode);
	
	//把资源路径中设计器的资源类型名换成服务引擎的资源类型名
	String resPathNew = "/" + nodeid + "/" + catType.getFolderNameOfEngine()
		+ resPathWithoutNode.substring(catType.getFolderNameOfDesigner().length());
	//设计器下发的资源路径不带后缀，对于结构图要重新进行处理
	if (resPathNew.lastIndexOf(".")>= 0 
		&& !catType.equals(CategoryType.OTHER_RESOURCES)){ 
	    // The suffix is dropped for every type except OTHER_RESOURCES, which keeps it.
	    resPathNew = resPathNew.substring(0, resPathNew.lastIndexOf(".")); //去掉后缀
	}
	
	return resPathNew;
    }
    
    /**
     * 对设计器的资源路径进行同步转换，找到它所对应的资源类型(设计器的)
     * 
     * 对所有设计器的资源类型名字(String)进行由长到短的排序，取第一个匹配的
     * @param resPathWithoutNode,某资源路径去掉第一级之后的资源路径
     * @return - 设计器的对应的资源类型
     */
    private static CategoryType getCategoryTypeByResPath(String resPathWithoutNode) {
	//先获取设计器的资源类型名称列表
	List<String> pathList = new ArrayList<String>();
	// Gathers the designer folder name of every CategoryType as match candidates.
	for(CategoryType cat:CategoryType.values())	
		pathList.add(cat.getFolderNameOfDesigner());
	
	//根据长度（由长到短）进行排序
	Collections.sort(pathList, new LengthComparator());
	
	//对每个名字进行比较，如果资源路径以这个名字开头,则获取这个名字对应的资源类型
	for (String strdesi: pathList){
	    // Longest names are tried first, so for "abc/x" a candidate "abc" wins over its prefix
	    // "ab". The method returns null when no name prefixes the path.
	    if (resPathWithoutNode.startsWith(strdesi))
		return CategoryType.getCategoryTypeByFolderNameOfDesigner(strdesi);
	}
	
	//如果找不到返回null
	return null;
    }
    
    private static class LengthComparator implements Comparator<String>{
	public int compare(String s1,String s2){
	    // Sorts in descending length; the lengths are never negative, so the difference stays in
	    // int range.
	    return s2.length() - s1.length();
	}
    }
    
    //生成资源类型的授权ID
    public static String transformCategoryType(CategoryType catType) {
	
	String nodeID = getNodeId();
	// Category-level ID with no trailing path, used as the base by the other transforms.
	return "/" + nodeID + "/" + catType.getFolderNameOfEngine();
    }

    
    public static String transformResourceInfo(ResourceInfo resInfo) {
	String nodeID = getNodeId();
	CategoryType catType = resInfo.getCategory().getType();
	
	// A category path "a:b" becomes "a/b".
	String relatePath = resInfo.getCategory().getPath().replace(":", "/");
	String authId = "/" + nodeID + "/" + catType.getFolderNameOfEngine() + "/" + relatePath
		+ "/" + resInfo.getId();
	
	// An empty category path gives "/n/E//id", which becomes "/n/E/id".
	authId = authId.replaceAll("//", "/");
	
	return authId;
    }

    public static String transformCategory(Category cat) {
	String relatePath = cat.getPath().replace(":", "/");
	String authId = "/" + getNodeId() + "/" 
		+ cat.getType().getFolderNameOfEngine() + "/" + relatePath;
	
	// 合并重复的斜杠
	authId = authId.replaceAll("//", "/");
	
	return authId;
    }

    public static String transformCategoryInfo(CategoryInfo cat, CategoryType type) {
	String relatePath = cat.getPath().replace(":", "/");
	String authId = "/" + getNodeId() + "/" 
		+ type.getFolderNameOfEngine() + "/" + relatePath;
	
	// 合并重复的斜杠
	authId = authId.replaceAll("//", "/");
	
	return authId;
    }

    /**
     * 转换driver授权ID
     * @param dName - 可为null或者空字符串,null 或空字符串表示任意
     * @return - driver授权ID
     */
    public static String transformDriver(String dName) {
	getNodeId();
	// 传入的是null或者空字符串，表示任意
	if (StringUtil.isNullOrEmpty(dName))
	    return transformCategoryType(CategoryType.DRIVER);
	
	// Spaces become underscores, so "My Driver" gives ".../My_Driver".
	dName=dName.replaceAll(" ", "_");
	return transformCategoryType(CategoryType.DRIVER)+ "/"+dName;
    }

    /**
     * 转换DataSource授权ID
     * @param dsName -可为null或者空字符串,null 或空字符串表示任意
     * @return - datasorce授权ID
     */
    public static String transformDataSource(String dsName) {
	getNodeId();
	if (StringUtil.isNullOrEmpty(dsName))
	    return transformCategoryType(CategoryType.DATASOURCE);
	
	// Unlike driver names, data source names are appended without replacing spaces.
	return transformCategoryType(CategoryType.DATASOURCE)+ "/"+dsName;
    }
    
    public static String getNodeId(){
        // The domain manager is looked up on every call; nothing is cached.
        IDomainManager domainManager = CommInvoker
    	.getLocalService(IDomainManager.class);
        String nodeID =  domainManager.getLocalNodeInfo().getId();
        return nodeID;
    }
    

    public static String transformMQResource(String resourceName, CategoryType mqtype) {
	// A null or empty name gives the category-level ID for the given MQ type.
	if (StringUtil.isNullOrEmpty(resourceName))
	    return transformCategoryType(mqtype);
	
	return transformCategoryType(mqtype)+ "/"+resourceName;
    }
    
    public static String transformSchedule(String jobId){
	// Only null maps to the category ID; an empty jobId yields a trailing slash.
	if(jobId == null)
	    return transformCategoryType(CategoryType.SCHEDULE);
	return transformCategoryType(CategoryType.SCHEDULE)+ "/"+jobId;
    }
    
    public static void main(String[] args){
	// Prints a sample ID before and after double slashes are collapsed.
	String regstr = "/3ahepf3/ws//babf243f-e2eb-47e4-a72e-e0db3c4ef815";
	System.out.println("old: " + regstr);
	System.out.println("new: "+regstr.replaceAll("//", "/"));
	
    }
}
