package com.fensalor.esb.base.communication.file;

import java.io.File;

/**
 * 文件上传下载地址映射监听器
 */
public interface FileMappingListener<T, S> {
	/**
	 * 根据type查找保存文件的目录
	 * 
	 * @param type
	 * @param subType
	 * @return
	 */
	File getFileUploadFolder(T type, S subType);
	/**
	 * 根据type查找下载的文件
	 * @param type
	 * @param subType
	 * @return
	 */
	File[] listDownLoadFiles(T type, S subType);
}
