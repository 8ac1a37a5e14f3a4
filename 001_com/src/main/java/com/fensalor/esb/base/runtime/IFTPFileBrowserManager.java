package com.fensalor.esb.base.runtime;

import com.fensalor.esb.base.common.model.FTPInfo;
import com.fensalor.esb.base.common.model.file.FileInfo;
import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;

import java.util.List;

/**
 * 远程FTP浏览文件夹
 * 
 */
@ImplClass(className = "com.fensalor.esb.runtime.common.FTPFileBrowserManager")
public interface IFTPFileBrowserManager {

	/**
	 * 列出给定父文件的所有子文件和文件夹
	 * 
	 * @param ftpInfo
	 *            FTP地址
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
	public List<FileInfo> listChildren(FTPInfo ftpInfo, String parent, boolean folderOnly, String filter) throws ESBException;
}
