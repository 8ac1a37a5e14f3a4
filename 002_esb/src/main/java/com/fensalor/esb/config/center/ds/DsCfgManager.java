/*
 * Loads the driver list and the esb_db data-source entry from two files and writes that entry
 * back. The constructor requires both files to exist, parses the driver file with JAXB and reads
 * esb_db. It builds a bare esb_db entry with a JNDI name when the file has none. Parse failures
 * are only logged. saveData2File normalizes the driver class path and writes the entry to the
 * data-source file given at construction. restoreProcessDB reads esb_db from another file and
 * saves it through saveData2File, and the cached entry is replaced only after a successful write.
 */
package com.fensalor.esb.config.center.ds;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.datasource.helper.DataSourceHelper;
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.base.util.xml.JAXBUtil;
import com.fensalor.esb.config.center.ds.DriverManagerModel.DriverInfo;
import com.fensalor.logging.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBException;

public class DsCfgManager {
	
	private static Logger logger = Logger.getLogger(DsCfgManager.class.getName());

	/**
	 * Quoted so the placeholder, with its $ and braces, is matched literally when used as a regex.
	 */
	public static final String ESB_DRIVERREPOSITORY = Pattern.quote("${esb.driverRepository}");
	
	/**
	 * A plain substring test in saveData2File decides whether the placeholder rewrite is applied
	 * at all.
	 */
	public static final String ESB_DRIVERREPOSITORY_KEY_WORD = "esb.driverRepository";
	
	/**
	 * Written with escapes so that, used as a regex replacement, it produces
	 * ${com.fensalor.home}/driver instead of a group reference.
	 */
	public static final String DRIVER_PATH = "\\$\\{com.apusic.home\\}/driver";
	
	private DriverManagerModel configDriverManagerModel;
	private DataSourceInfo syDSInfo;
	private File dsFile;
	
	public DsCfgManager(File driverFile, File dsFile) throws FileNotFoundException{
		
		if(!driverFile.exists()){
			throw new FileNotFoundException("can NOT find file:" + driverFile.getAbsolutePath());
		}
		if(!dsFile.exists()){
			throw new FileNotFoundException("can NOT find file:" + dsFile.getAbsolutePath());
		}
		try {
			//解析驱动配置文件
			this.configDriverManagerModel = JAXBUtil.unmarshToObjBinding(DriverManagerModel.class, driverFile);
		} catch (JAXBException e) {
			// Only logged, so the constructor can return with the driver model left null.
			logger.error("FAIL to parse file:"+ driverFile.getAbsolutePath(),e);
		}
		
		//初始化系统数据源
		this.dsFile = dsFile;
		try {
			syDSInfo = DataSourceHelper.getDSInfo(dsFile.getAbsolutePath(),"esb_db");
			if(syDSInfo == null){
				syDSInfo = new DataSourceInfo();
				syDSInfo.setName("esb_db");
				syDSInfo.setJndiName("JNDI/esb_db");
			}
		} catch (ESBException e) {
			// Only logged, so the constructor can return with the system entry left null.
			logger.error("FAIL to get System DataSource Info:"+ dsFile.getAbsolutePath(),e);
		}
	}
	
	/**
	 * 获取配置的驱动信息model
	 * @return
	 */
	public DriverManagerModel getConfigDriverManagerModel(){
		return this.configDriverManagerModel;
	}
	
	/**
	 * 获取系统数据库信息
	 * @return
	 */
	public DataSourceInfo getSysDBDSInfo(){
		return this.syDSInfo;
	}
	
	/**
	 * 恢复系统数据源
	 * @param tempDSFile
	 * @throws IOException
	 */
	public void restoreProcessDB(File tempDSFile)throws IOException{
		DataSourceInfo tempDSInfo;
		try {
			tempDSInfo = DataSourceHelper.getDSInfo(tempDSFile.getAbsolutePath(),"esb_db");
		} catch (ESBException e) {
			throw new IOException("can NOT get datasource info from file:"+tempDSFile.getAbsolutePath(),e);
		}
		this.saveData2File(tempDSInfo);
		this.syDSInfo = tempDSInfo;
	}
	
	/**
	 * 将数据保存到数据源配置
	 * @param dsInfo
	 * @throws IOException
	 */
	public void saveData2File(DataSourceInfo dsInfo)throws IOException{
		
		String driverCp = dsInfo.getDriverClassPath();
		if (!StringUtil.isNullOrEmpty(driverCp)) {// 对驱动包的路径进行转换
			if (driverCp.indexOf(ESB_DRIVERREPOSITORY_KEY_WORD) != -1) {// 处理驱动包路径变量
				// Separators are switched to the platform's before transPath and every backslash
				// becomes / afterwards, so the saved path uses / on any platform.
				driverCp = driverCp.replace("/", File.separator);
				driverCp = StringUtil.transPath(driverCp, ESB_DRIVERREPOSITORY, DRIVER_PATH);
			}
			
			// 统一使用/作为路径分隔符
			driverCp = driverCp.replaceAll("\\\\", "/");
			dsInfo.setDriverClassPath(driverCp);
		} else {
			// A null or empty class path is stored as an empty string, not null.
			dsInfo.setDriverClassPath("");
		}
		
		try {
			DataSourceHelper.saveDsInfosAsXML(dsFile,dsInfo);
		} catch (Exception e) {
			throw new IOException("FAIL to save File"+dsFile.getAbsolutePath(),e);
		}
		// Reached only after a successful write; when saving throws, the previously cached entry
		// stays.
		this.syDSInfo = dsInfo;
		
		
	}
	
	/**
	 * 获取驱动名称
	 * @param dsInfo
	 * @return
	 */
	public String getDriverName(DataSourceInfo dsInfo){
		// Returns "" unless the class path contains __ESB_default. The text from __ESB_default up
		// to the last separator after it (or to the end if there is none) is then matched against
		// each driver's first class path entry.
		String driverClassPath = dsInfo.getDriverClassPath();
		String default_placeholder = "__ESB_default";
		if(StringUtil.isNullOrEmpty(driverClassPath) || driverClassPath.indexOf(default_placeholder) == -1)
			return "";
		
		// Keeps only the first entry of a multi-entry class path; File.pathSeparator is ";" on
		// Windows and ":" elsewhere.
		if(driverClassPath.indexOf(File.pathSeparator)!= -1){
			driverClassPath = driverClassPath.substring(0,driverClassPath.indexOf(File.pathSeparator));
		}
		int _index = driverClassPath.indexOf(default_placeholder);
		
		int lastSeparator = Math.max(driverClassPath.lastIndexOf("/"),driverClassPath.lastIndexOf("\\"));
		// E.g. "lib/__ESB_default/oracle/ojdbc.jar": _index is 4 and the last "/" is at 24, so the
		// flag is "__ESB_default/oracle"; for "lib/__ESB_default.jar" the last "/" (3) precedes
		// _index, so the flag runs to the end: "__ESB_default.jar".
		String compareFlag = driverClassPath.substring(_index, lastSeparator > _index ? lastSeparator : driverClassPath.length());
		List<DriverInfo> driverInfoList = configDriverManagerModel.getDriverInfos();
		for(DriverInfo di :driverInfoList){
			// Drivers without class paths are skipped, and the first driver whose first entry
			// contains the flag wins, so list order decides between several matches.
			if(di.getClassPaths().isEmpty())
				continue;
			if(di.getClassPaths().get(0).indexOf(compareFlag) != -1){
				return di.getDriverName();
			}
		}
		return "";
	}
}
