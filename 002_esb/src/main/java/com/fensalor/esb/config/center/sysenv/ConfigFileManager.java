/*
 * Holds the service entries parsed from an XML service configuration file and lets callers read,
 * change and save single attributes of those entries. getInstance builds one shared instance that
 * parses its file once into a copy-on-write list. Later calls return that instance and ignore
 * their file argument until release clears it. Getters and setters find entries by comparing class
 * names and change only memory, so writeConfFile must be called to keep a change. reload parses
 * the file again and drops any unsaved change.
 */
package com.fensalor.esb.config.center.sysenv;

import com.fensalor.esb.base.util.io.FileUtil;
import com.fensalor.esb.base.util.io.IOUtil;
import com.fensalor.logging.Logger;
import com.fensalor.service.ServiceConfig;
import com.fensalor.service.ServiceConfigParser;
import com.fensalor.xml.reader.ScanException;
import com.fensalor.xml.writer.XmlWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 读取apusic-service.conf配置文件，并根据服务名、配置参数读取和设置对应的值。
 * 
 */
public class ConfigFileManager {
	/** 日志类 */
	private static Logger logger = Logger.getLogger(ConfigFileManager.class.getName());
	 /** 服务配置类存放列表 */
	private List<ServiceConfig> configList;
	/** fensalor-service.conf文件的file文件*/
	private File file;
	/**
	 * Set by getInstance under the class lock and set back to null by release.
	 */
	private static ConfigFileManager INSTANCE;

	/**
	 * 该类的构造函数，传入参数apusic-service.conf文件的file文件。如果该文件不存在，则直接抛出异常。
	 *
	 * @param file fensalor-service.conf文件
	 * @throws FileNotFoundException
	 */
	private ConfigFileManager(File file) throws FileNotFoundException {
		// A file that is missing, or that cannot be read or parsed, throws FileNotFoundException.
		if (file.exists()) {
			this.file = file;
			// The file must be assigned first, because readConfFile parses this.file.
			configList = readConfFile();
		} else {
			logger.info("Can not find esb.conf,in path:"+file.getAbsolutePath());
			throw new FileNotFoundException("can NOT find file:" + file.getAbsolutePath());
		}
	}

	/**
	 * 获得该类的实例
	 * @param file fensalor-service.conf文件
	 * @return 该类的实例
	 * @throws FileNotFoundException
	 */
	public static synchronized ConfigFileManager getInstance(File file) throws FileNotFoundException{
		// Only the first call builds the instance; a later call with another file still gets the
		// instance bound to the first file.
		if(INSTANCE == null){
			INSTANCE = new ConfigFileManager(file);
		}
		return INSTANCE;
	}

	/**重新加载本文件。*/
	public synchronized void reload() throws FileNotFoundException {
		// The file is read first: a failed read throws and keeps the list read before.
		List<ServiceConfig> list = readConfFile();
		if (configList != null){
			configList.clear();
		}
		// Swapping the reference drops every in-memory change that was not yet saved by
		// writeConfFile.
		configList = list;
	}

	/**修改apusic-service.conf文件时，将内存中的配置写入文件。*/
	public synchronized void writeConfFile() throws IOException {
		// 内存修改完毕后，将内容生成临时文件 temp;
		File temp = File.createTempFile("config", null, file.getParentFile());
		OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(temp),"UTF-8");
		// 创建配置文件的时使用的输出流
		XmlWriter out =  new XmlWriter(osw, 4);
		try {
			out.writeXmlDeclaration("UTF-8");
			out.writeln("<CONFIG>");
			out.writeln();
			for (ServiceConfig sc : configList) {
				writeServiceConfig(out, sc);
			}
			out.writeln("</CONFIG>");
		} catch (IOException ex) {
			// On a write failure the half-written temp file is removed and the original file is
			// left untouched.
			FileUtil.deleteFile(temp);
			throw ex;
		} finally {
			IOUtil.close(out);
		}
		// 删除 file，将temp改名为 file，生产新的配置文件
		if(FileUtil.deleteFile(file)){
			if(!temp.renameTo(file)){
				throw new IOException("can NOT rename " + temp.getAbsolutePath() + " to " + file.getAbsolutePath());
			}
		}else{
			FileUtil.deleteFile(temp);
			throw new IOException("can NOT delete file:" + file.getAbsolutePath());
		}
	}

	/**
	 * 读取apusic-service.conf文件。
	 * @return 配置文件的配置的列表
	 * @throws FileNotFoundException 文件读取或解析出错
	 */
	private List<ServiceConfig> readConfFile() throws FileNotFoundException {
		ServiceConfigParser parser = new ServiceConfigParser();
		try {
			List<ServiceConfig> list = parser.parse(file.toURI().toURL());
			// The parsed list is copied into a copy-on-write list, so loops in the setters walk a
			// snapshot that a concurrent change cannot disturb.
			CopyOnWriteArrayList< ServiceConfig > copyOnWriteArrayList = new CopyOnWriteArrayList<ServiceConfig>(list);
			return copyOnWriteArrayList;
		} catch (ScanException e) {
			logger.error("read esb.conf file ERROR!",e);
		} catch (IOException e) {
			logger.error("read esb.conf file ERROR!",e);
		}
		// Reached only after a ScanException or IOException has been logged; callers see both
		// kinds of failure as FileNotFoundException.
		throw new FileNotFoundException("can NOT read file:" + file.getAbsolutePath());
	}

	/**
	 * 在修改apusic-service.conf文件后重新组装并写入新的配置内容。
	 *
	 * @param writer 输出流xmlwriter
	 * @param config 该文件的某行，服务配置类
	 * @throws IOException
	 */
	private void writeServiceConfig(XmlWriter writer, ServiceConfig config) throws IOException {
		// Each non-null header field goes on its own line inside the SERVICE tag. ARG children
		// follow, then ATTRIBUTE children, one level deeper.
		writer.writeln("<SERVICE");
		if (config.getClassName() != null) {
			writer.writeAttribute("   CLASS", config.getClassName());
			writer.writeln();
		}
		if (config.getClassPath() != null) {
			writer.writeAttribute("   CLASSPATH", config.getClassPath());
			writer.writeln();
		}
		if (config.getName() != null) {
			writer.writeAttribute("   NAME", config.getName());
			writer.writeln();
		}
		if (config.getDescription() != null) {
			writer.writeAttribute("   DESCRIPTION", config.getDescription());
			writer.writeln();
		}
		writer.writeln("    >");
		writer.indentPlus();
		List<String> types = config.getArgumentTypes();
		List<Object> values = config.getArgumentValues();
		if (types != null) {
			// Types and values are paired by index, so values needs at least as many entries as
			// types.
			for (int i = 0; i < types.size(); i++) {
				String type = types.get(i);
				Object value = values.get(i);
				writer.write("<ARG");
				writer.writeAttribute("TYPE", type);
				// String.valueOf writes a null value as the text "null".
				writer.writeAttribute("VALUE", String.valueOf(value));
				writer.writeln("/>");
			}
		}
		Map<String, String> attrs = config.getAttributes();
		if (attrs != null) {
			for (Map.Entry<String, String> attr : attrs.entrySet()) {
				if (attr != null) {
					// An attribute that fails to write is logged and rethrown, which stops the
					// write.
					try {
						writer.write("<ATTRIBUTE");
						writer.writeAttribute("NAME",attr.getKey());
						writer.writeAttribute("VALUE", attr.getValue());
						writer.writeln("/>");
					} catch (Exception e) {
						logger.error("write attribute ERROR!",e);
						// The cause is wrapped in an IOException, so writeConfFile deletes its
						// temp file and keeps the old configuration.
						throw new IOException("write attribute ERROR!", e);
					}
				}
			}
		}
		writer.indentMinus();
		writer.writeln("</SERVICE>");
		writer.writeln();
	}

	/**
	 * 设置某个服务的名字。
	 * @param className 类名
	 * @param configName  配置文件名
	 * @param newConfigName 新设的配置文件名
	 */
	public void setConfigName(String className, String configName, String newConfigName){
		// Every entry whose class name equals className is renamed, not just the first one. A null
		// className throws NullPointerException.
		for(ServiceConfig config:configList){
			if(className.equals(config.getClassName())){
				config.setName(newConfigName);
			}
		}
	}

	/**
	 * 设置某个服务的某个属性的值attrName为属性名，value为其值。
	 * @param className 服务名
	 * @param attrName 属性名
	 * @param value 属性值
	 */
	public void setConfigAttribute(String className, String attrName, String value){
		for(ServiceConfig config:configList){
			if(className.equals(config.getClassName())) {
				// Applied to every matching entry; each one gets the same attribute.
				config.addAttribute(attrName,value);
			}
		}
	}

	/**
	 * 在某个服务的属性列表中去除属性attrName的。
	 * @param className 服务名
	 * @param attrName	 属性名
	 */
	public void removeConfigAttribute(String className,String attrName){
		for(ServiceConfig config:configList){
			if(className.equals(config.getClassName())) {
				// Removes the attribute from every entry with this class name.
				config.getAttributes().remove(attrName);
			}
		}
	}

	/**
	 * 返回某个服务的某个属性的值。
	 * @param className 服务名
	 * @param attrName	 属性名
	 * @return 属性值
	 */
	public String getConfigAttribute(String className,String attrName){
		for(ServiceConfig config:configList){
			// Returns from the first matching entry that has an attribute map. It returns null
			// when no entry matches or the attribute is absent.
			if(className.equals(config.getClassName()) && config.getAttributes()!=null) {
					return config.getAttributes().get(attrName);
			}
		}
		return null;
	}

	/**设置主机IP地址*/
	public void setServerAddress(String address){
		this.setConfigAttribute(SysEnvConstant.ESBBASE_SERVICE, "BindAddress", address);
	}
	
	/**获得主机IP地址*/
	public String getServerAddress(){
		 return this.getConfigAttribute(SysEnvConstant.ESBBASE_SERVICE, "BindAddress");
	}

	/**设置端口*/
	public void setServerPort(String port){
		// Port, SecurePort and MutualAuthPort are all stored on the NET_MUXER entry.
		this.setConfigAttribute(SysEnvConstant.NET_MUXER, "Port", port);
	}
	
	/**获得端口*/
	public String getServerPort(){
		 return this.getConfigAttribute(SysEnvConstant.NET_MUXER, "Port");
	}

	/**设置Secure端口*/
	public void setServerSecurePort(String port){
		this.setConfigAttribute(SysEnvConstant.NET_MUXER, "SecurePort", port);
	}
	
	/**获得Secure端口*/
	public String getServerSecurePort(){
		 return this.getConfigAttribute(SysEnvConstant.NET_MUXER, "SecurePort");
	}

	/**设置MutualAuth端口*/
	public void setMutualAuthPort(String port){
		this.setConfigAttribute(SysEnvConstant.NET_MUXER, "MutualAuthPort", port);
	}
	
	/**获得MutualAuth端口*/
	public String getMutualAuthPort(){
		 return this.getConfigAttribute(SysEnvConstant.NET_MUXER, "MutualAuthPort");
	}

	/**添加节点的路由配置*/
	public void setServerRouterName(String routerName){
		this.setConfigAttribute(SysEnvConstant.MQ_BOOT_SERVICE, "RouterName", routerName);
	}
	
	/**获得节点的路由配置*/
	public String getServerRouterName(){
		 return this.getConfigAttribute(SysEnvConstant.MQ_BOOT_SERVICE, "RouterName");
	}

	public String getDomainDestIp() {
		return this.getConfigAttribute(SysEnvConstant.DOMAIN_SERVICE, "DestIp");
	}

	public void setDomainDestIp(String DestIp) {
		this.setConfigAttribute(SysEnvConstant.DOMAIN_SERVICE, "DestIp",DestIp);
	}
	public void removeDomainDestIp() {
		this.removeConfigAttribute(SysEnvConstant.DOMAIN_SERVICE, "DestIp");
	}

	public String getDomainDestPort() {
		return this.getConfigAttribute(SysEnvConstant.DOMAIN_SERVICE, "DestPort");
	}

	public void setDomainDestPort(String DestIp) {
		this.setConfigAttribute(SysEnvConstant.DOMAIN_SERVICE, "DestPort",DestIp);
	}
	public void removeDomainDestPort() {
		this.removeConfigAttribute(SysEnvConstant.DOMAIN_SERVICE, "DestPort");
	}

	public void removeServerAddress(){
		this.removeConfigAttribute(SysEnvConstant.NET_MUXER, "Address");
	}

	/**设置当前Service Runtime Service为服务中心 */
	public void setSRServiceCenter(boolean isCenter){
		this.setConfigAttribute(SysEnvConstant.SR_SERVICE, "Center", String.valueOf(isCenter));
	}
	/**获取当前Service Runtime Service是否为服务中心 */
	public boolean isSRServiceCenter(){
		String isCenter = this.getConfigAttribute(SysEnvConstant.SR_SERVICE, "Center");
		// A missing or empty value counts as false. Otherwise parseBoolean is used, so only "true"
		// in any letter case gives true; for example "yes" gives false.
		if(isCenter!=null && isCenter.length()!=0){
			return Boolean.parseBoolean(isCenter);
		}
		return false;
	}
	/**设置当前Service Runtime Service是否启用 */
	public void setSRServiceEnable(boolean isEnable){
		this.setConfigAttribute(SysEnvConstant.SR_SERVICE, "Enable", String.valueOf(isEnable));
	}
	/**获取当前Service Runtime Service是否启用 */
	public boolean isSRServiceEnable(){
		String isEnable = this.getConfigAttribute(SysEnvConstant.SR_SERVICE, "Enable");
		if(isEnable!=null && isEnable.length()!=0){
			return Boolean.parseBoolean(isEnable);
		}
		return false;
	}
	
	/**设置远程要进行服务同步服务中心路由地址 */
	public void setSRServiceRemoteSRRouteName(String remoteSRRouteName){
		this.setConfigAttribute(SysEnvConstant.SR_SERVICE, "RemoteSRRouteName", remoteSRRouteName);
	}
	
	/**获取远程要进行服务同步服务中心路由地址 */
	public String getSRServiceRemoteSRRouteName(){
		return this.getConfigAttribute(SysEnvConstant.SR_SERVICE, "RemoteSRRouteName");
	}

	/** 获得是否开启历史日志*/
	public boolean isStoreLog(){
		String storeLog = this.getConfigAttribute(SysEnvConstant.PROCESS_RUNTIME_SERVICE, "StoreLog");
		// Boolean.valueOf(null) is false, so a missing StoreLog attribute reads as false without
		// an explicit check.
		return Boolean.valueOf(storeLog);
	}
	
	/** 设置是否开启历史日志*/
	public void setStoreLog(boolean value){
		this.setConfigAttribute(SysEnvConstant.PROCESS_RUNTIME_SERVICE, "StoreLog", String.valueOf(value));
	}
	
	/**
	 * 使用该类后，释放单例
	 */
	public void release(){
		if(INSTANCE != null){
			// Only the static reference is cleared; the next getInstance parses whatever file it
			// is given.
			INSTANCE = null;
		}
	}

}
