/*
 * Recognises a fixed set of configuration files during an upgrade and writes each of them to its
 * destination in its own way. A file matches when its parent folder name plus "/" plus its own
 * name is a key of the static map. The mapped HandlerType then chooses a method. Three of the
 * types do a plain copy, category.properties is rewritten through Properties, and eda.xml has
 * class names replaced. The class is used through a lazily created singleton.
 */
package com.fensalor.esb.upgrade;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.util.io.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SpecialFileHandler {
	
	private enum HandlerType{
		ESBCONF,VMOPTIONS,SERVERLIFECYCLEXML,CATEGORIES,EDA
	}
	
	/**
	 * Only the direct parent folder name is checked, so esb.conf in any folder named config
	 * matches at any depth.
	 */
	private static Map<String, HandlerType> map = new HashMap<String, HandlerType>();

	static{
		map.put("config/esb.conf", HandlerType.ESBCONF);
		map.put("config/vm.options", HandlerType.VMOPTIONS);
		map.put("config/serverlifecycle.xml", HandlerType.SERVERLIFECYCLEXML);
		map.put("config/category.properties", HandlerType.CATEGORIES);
		map.put("config/eda.xml", HandlerType.EDA);
	}
	
	private static SpecialFileHandler handler;
	
	private SpecialFileHandler(){}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized SpecialFileHandler getInstance(){
		if(handler == null){
			handler = new SpecialFileHandler();
		}
		return handler;
	}
	
	/**
	 * @return true is a special file ,and copy it to dest folder.
	 */
	public boolean handler(File source, File destFile) throws ESBException{
		// A null argument, a directory or a name not in the map returns false, which means the
		// file is not special.
		if(source == null || destFile == null){
			return false;
		}
		if(source.isDirectory()){
			return false;
		}
		// For example /opt/esb/config/vm.options gives config/vm.options. A source with no parent
		// file makes getParentFile return null and throws NullPointerException.
		String filename = source.getParentFile().getName() + "/" + source.getName();
		if(!map.containsKey(filename)){
			return false;
		}
		HandlerType type = map.get(filename);
		boolean result = false;
		switch(type){
		case ESBCONF:
			result = handlerESBConf(source,destFile);
			break;
		case VMOPTIONS:
			result = handlerVMOptions(source,destFile);
			break;
		case SERVERLIFECYCLEXML:
			result = handlerServerlifeCycleXML(source,destFile);
			break;
		case CATEGORIES:
			result = handlerCategoryProperties(source,destFile);
			break;
		case EDA:
			result = handlerEDAXml(source,destFile);
			break;
		default:
			break;
		}
		return result;
	}
	
	/**
	 * Reads the source and replaces every literal occurrence of the three event persistence class
	 * names ending in Impl with the same name without that suffix. An IOException while reading
	 * becomes a RuntimeException.
	 */
	private boolean handlerEDAXml(File source, File destFile) throws ESBException{
		String fileContent = "";
		try {
			fileContent = FileUtil.readFileToString(source);
			fileContent = fileContent.replace("WSInvokeLogEventPersistenceImpl", "WSInvokeLogEventPersistence");
			fileContent = fileContent.replace("FileTransportEventPersistenceImpl", "FileTransportEventPersistence");
			fileContent = fileContent.replace("ScheduleEventPersistenceImpl", "ScheduleEventPersistence");
			
			//TODO write the content.
			return true;
		} catch (IOException e) {
			throw new RuntimeException("handlerEDAXml occurs exception while read the source file.");
		} 
		
	}
	
	/**
	 * Rewrites the category file through Properties: load from source, then store into destFile.
	 * Only key/value pairs plus a date comment are written, so the original comments and order are
	 * lost. A missing source or a read failure throws RuntimeException. A write failure also
	 * throws RuntimeException.
	 */
	public boolean handlerCategoryProperties(File source,File destFile) throws ESBException {
		Properties categoryProperties = new Properties();
		FileInputStream categoryFileInput = null;
		FileOutputStream categoryFileOutput = null;
		// The input stream is closed before the output is opened, so the load has finished before
		// destFile is truncated.
		if(source.exists()){
			try {
				categoryFileInput = new FileInputStream(source);
				categoryProperties.load(categoryFileInput);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}finally{
				if(categoryFileInput != null){
					try {
						categoryFileInput.close();
					} catch (IOException e) {
					}
				}
			}
			
			try {
				
				categoryFileOutput = new FileOutputStream(destFile);
				categoryProperties.store(categoryFileOutput, null);
				
			} catch (IOException e) {
				throw new RuntimeException(e);
			}finally{
				if(categoryFileOutput != null){
					try {
						categoryFileOutput.close();
					} catch (IOException e) {
					}
				}
			}
			return true;
		}else{
			throw new RuntimeException("Source category file doesn't exist!");
		}
	}
	
	/**
	 * esb.conf, vm.options and serverlifecycle.xml are copied unchanged, and each of these methods
	 * returns true once the copy does not throw.
	 */
	public boolean handlerESBConf(File sourceFile, File destFile) throws ESBException{
		copy(sourceFile, destFile);
		return true;
	}
	
	public boolean handlerVMOptions(File sourceFile, File destFile) throws ESBException{
		copy(sourceFile, destFile);
		return true;
	}
	
	public boolean handlerServerlifeCycleXML(File sourceFile, File destFile) throws ESBException{
		copy(sourceFile, destFile);
		return true;
	}
	
	/**
	 * An IOException from FileUtil.copyFile is wrapped in an unchecked RuntimeException, so
	 * callers see that exception rather than ESBException.
	 */
	public void copy(File sourceFile, File destFile) throws ESBException{
		try {
			FileUtil.copyFile(sourceFile, destFile);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
