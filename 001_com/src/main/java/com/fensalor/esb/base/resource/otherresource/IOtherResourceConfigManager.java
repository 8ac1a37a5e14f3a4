package com.fensalor.esb.base.resource.otherresource;

import com.fensalor.esb.base.category.CategoryInfo;
import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.usermanager.ESBAopListener;

import java.io.IOException;
import java.util.List;

/**
 * 用来管理其他资源的配置管理类
 * 
 */
@ImplClass(className = "com.fensalor.esb.config.otherresource.OtherResourceConfigManager", aopListenerClass = ESBAopListener.class)
public interface IOtherResourceConfigManager {

	/**
	 * 创建其他资源
	 * 
	 * @param categoryInfo
	 *            资源分类信息
	 * @param name
	 *            资源名称
	 * @param fileName
	 *            上传的文件名称
	 * @param content
	 *            资源内容
	 * @return 操作是否成功
	 * @throws ESBException
	 */
	public boolean create(CategoryInfo categoryInfo, String name,
			String fileName, byte[] content) throws ESBException;

	/**
	 * 返回特定分类中的其他资源的名称列表
	 * 
	 * @param categoryInfo
	 *            资源分类信息
	 * @return 某个分类下其他资源名称的列表
	 * @throws ESBException
	 */
	public List<String> listOtherResourceNames(CategoryInfo categoryInfo)
			throws ESBException;

	/**
	 * 某个其他资源是否已经存在
	 * 
	 * @param name
	 *            资源名称
	 * @param categoryName
	 *            分类名称
	 * @return 资源是否存在
	 * @throws ESBException
	 */
	public boolean exists(String name, String categoryName) throws ESBException;

	/**
	 * 删除一个其他资源
	 * 
	 * @param name
	 *            资源名称
	 * @param categoryName
	 *            分类名称
	 * @return 操作是否成功
	 * @throws ESBException
	 */
	public boolean delete(String name, String categoryName) throws ESBException;

	/**
	 * 在可以对特定其他资源进行某项操作时删除该资源
	 * 
	 * @param name
	 *            资源名称
	 * @param categoryName
	 *            所属分类的名称
	 * @param action
	 *            操作名称
	 * @return 操作是否成功
	 * @throws ESBException
	 */
	public boolean deleteIfCanAction(String name, String categoryName,
			String action) throws ESBException;

	/**
	 * 删除特定分类目录
	 * 
	 * @param categoryInfo
	 *            资源分类信息
	 * @return 操作是否成功
	 * @throws ESBException
	 *             , IOException
	 */
	public boolean deleteCategory(CategoryInfo categoryInfo)
			throws ESBException, IOException;

	/**
	 * 获得目录下的资源信息
	 * 
	 * @param name
	 *            文件名
	 * @param categoryName
	 *            分类名称
	 * @return 其他资源的内容
	 * @throws ESBException
	 */
	public byte[] getOtherResourceContent(String name, String categoryName)
			throws ESBException;
}
