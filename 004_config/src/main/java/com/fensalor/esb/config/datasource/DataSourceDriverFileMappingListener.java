package com.fensalor.esb.config.datasource;

import com.fensalor.esb.base.communication.file.FileMappingListener;
import com.fensalor.esb.base.constant.DataSourceConstant;
import com.fensalor.esb.base.util.io.FileUtil;
import com.fensalor.logging.Level2;
import com.fensalor.logging.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Maps a dbType to its driver folder under the extend base, for uploads and downloads.
 */
public class DataSourceDriverFileMappingListener implements FileMappingListener<String, String>{
	private static final Logger logger = Logger.getLogger(DataSourceDriverFileMappingListener.class.getName());

	public File getFileUploadFolder(String type, String dbType) {	
		if(logger .isLoggable(Level2.DEBUG)){
			logger .debug("come in getFileUploadFolder,type is:"+type +" dbType is:"+dbType);		
		}
		String dir = DataSourceConstant.DS_EXTEND_DRIVER_BASE_PATH + dbType;
			
		File dirFile = new File(dir);   //创建文件夹
		// Rejects a dbType such as "../x" that would resolve outside the base.
		if (!isInsideBase(dirFile)) {
			logger.error("数据源驱动目录不在驱动根目录内：" + dir);
			throw new IllegalArgumentException("数据源驱动目录不在驱动根目录内：" + dir);
		}
	    if(!dirFile.exists() || !dirFile.isDirectory()){   // clear whatever is there when it is not a usable directory
	       // Clears a plain file in the way so that mkdirs can create the directory.
	       FileUtil.deleteDirectory(dirFile);
		}
	    dirFile.mkdirs();
		return dirFile;
	}

	public File[] listDownLoadFiles(String type,  String dbType) {
		if(logger .isLoggable(Level2.DEBUG)){
			logger .debug("come in listDownLoadFiles,type is:"+type +" dbType is:"+dbType);		
		}

		String dir = DataSourceConstant.DS_EXTEND_DRIVER_BASE_PATH + dbType;
		File dirFile = new File(dir);
		// A folder that is outside the base or missing yields an empty array, not an exception.
		if (!isInsideBase(dirFile)) {
			logger.error("数据源驱动目录不在驱动根目录内：" + dir);
		} else if (dirFile.exists() && dirFile.isDirectory()) {
			return dirFile.listFiles();
		} else {
			logger.error("下载数据源驱动出错，驱动目录不存在：" + dir);
		}

		return new File[0];
	}

	/**
	 * Canonical paths resolve ".." and links. The extend base is a name prefix in the driver
	 * folder (driver/__ESB_external_), so a type's folder must lie directly in the driver folder
	 * and carry that prefix. An IOException counts as outside.
	 */
	private static boolean isInsideBase(File dirFile) {
		try {
			File base = new File(DataSourceConstant.DS_DRIVER_BASE_PATH).getCanonicalFile();
			File target = dirFile.getCanonicalFile();
			return base.equals(target.getParentFile())
					&& target.getName().startsWith(DataSourceConstant.ESB_EXTERNAL_DATA_SOURCE_PREFIX);
		} catch (IOException e) {
			return false;
		}
	}

}
