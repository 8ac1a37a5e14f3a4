/*
 * Describes an imported schema: its main file, flagged as XSD or WSDL, and the XSD files it
 * references. The setters are package-private.
 */
package com.fensalor.esb.base.util.xml.schema;

import java.io.File;
import java.util.List;

public class SchemaInfo {
	public final static String refFileExt = "_ref_esb";
	
	//标记是xsd还是wsdl
	private boolean xsd;	
	
	private File mainFile;
	//引用的xsd文件
	private List<File> referenceFiles;
	
	public boolean isXSD(){
		return xsd;
	}
	
	public boolean isWSDL(){
		return !xsd;
	}

	void setXSD(boolean xsd) {
		this.xsd = xsd;
	}

	public File getMainFile() {
		return mainFile;
	}

	void setMainFile(File mainFile) {
		this.mainFile = mainFile;
	}

	public List<File> getReferenceFiles() {
		return referenceFiles;
	}

	void setReferenceFiles(List<File> referenceFiles) {
		this.referenceFiles = referenceFiles;
	}
	
	/**
	 * Deletes the main file, each reference file, and then the main file's directory, which
	 * File.delete removes only once it is empty.
	 */
	public void deleteFile(){
		mainFile.delete();
		for(File file : referenceFiles){
			file.delete();
		}
		mainFile.getParentFile().delete();
	}

}
