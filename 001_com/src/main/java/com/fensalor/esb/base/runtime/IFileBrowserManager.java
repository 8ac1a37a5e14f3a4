package com.fensalor.esb.base.runtime;

import com.fensalor.esb.base.common.model.file.FileInfo;
import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;

import java.util.List;

/**
 * 运行环境中的文件夹浏览操作接口, 这里的操作在不同的操作系统上实现会有所区别；
 */
@ImplClass(className = "com.fensalor.esb.runtime.common.FileBrowserManager")
public interface IFileBrowserManager {
	
	/**
	 * 返回系统中所有的盘符；
	 * 
	 * @return
	 */
	public List<FileInfo> listRoots() throws ESBException;

	/**
	 * 列出给定父文件的所有子文件和文件夹
	 * 
	 * @param parent
	 *            父路径
	 * @param folderOnly
	 *            是否只显示文件夹
	 * @param filter
	 *            文件夹和文件名过滤器
	 * @return 子文件列表
	 * @throws ESBException
	 *             连接文件际异常
	 */
	public List<FileInfo> listChildren(String parent, boolean folderOnly, String filter) throws ESBException;
}
