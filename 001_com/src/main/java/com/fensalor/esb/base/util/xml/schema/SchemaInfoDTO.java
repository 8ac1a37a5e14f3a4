/*
 * Serializable copy of a SchemaInfo that holds file names and contents read into memory instead of
 * File handles. convert copies the XSD flag, the main file and each reference file in order. Files
 * are read with the charset set beforehand, or UTF-8 if none is set yet; convert sets none, so it
 * reads UTF-8.
 */
package com.fensalor.esb.base.util.xml.schema;

import com.fensalor.esb.base.util.io.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SchemaInfoDTO implements Serializable {
	
	private static final long serialVersionUID = 6112942113350240436L;
	static final String refFileExt = "_ref_esb";
	
	private boolean xsd;				// 标记是xsd还是wsdl
	private String charset;				// 导入文件的字符集
	
	private XSDFileBean mainFileBean;	// 主文件的简化对象
	
	// 引用的xsd文件
	private List<XSDFileBean> referenceFileBeanList = 
			new ArrayList<SchemaInfoDTO.XSDFileBean>();
	
	public boolean isXsd() {
		return xsd;
	}

	public void setXsd(boolean xsd) {
		this.xsd = xsd;
	}

	public String getMainFileName(){
		return mainFileBean.fileName;
	}
	
	public static String getRefFileExt(){
		return refFileExt;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}
	
	public void setMainFile(File mainFile) {
		this.mainFileBean = unmarshall(mainFile);
	}
	
    /**
     * As a non-static inner class, each bean holds a reference to its enclosing DTO, which is
     * serialized along with it.
     */
    private class XSDFileBean implements Serializable{
		private static final long serialVersionUID = 1L;
		String fileName;
		String fileContent;
	}
	
	
	/**
	 * A null, missing or non-regular file is rejected with a RuntimeException, and a read failure
	 * is wrapped in one. An unset charset is fixed to UTF-8 for this read and all later ones.
	 */
	private XSDFileBean unmarshall(File file){
		if ( file == null || !file.exists() || !file.isFile() ) 
		    throw new RuntimeException("mainFile is illegal"); 
		
		XSDFileBean bean = new XSDFileBean();
		bean.fileName = file.getName();
		try {
			if ( getCharset() == null ) setCharset("UTF-8");
			bean.fileContent = FileUtil.readFileToString(file, getCharset());
		}catch (IOException e) {
			throw new RuntimeException("read mainFile fail", e);
		}
		
		return bean;
	}
	
	
	public void addReferenceFiles(File referenceFile) {
		XSDFileBean bean = unmarshall(referenceFile);
		referenceFileBeanList.add(bean);
	}
	
	
	public String getMainFileContent(){
		return mainFileBean.fileContent;	
	}
	
	
	/**
	 * Maps each file name to its content in the order the files were added. A repeated file name
	 * keeps its first position but takes the later content.
	 */
	public LinkedHashMap<String, String> getReferenceFiles(){
		if ( referenceFileBeanList == null ) return new LinkedHashMap<String, String>();
		LinkedHashMap<String, String> _map = 
				new LinkedHashMap<String, String>(referenceFileBeanList.size());
		for(XSDFileBean bean : referenceFileBeanList){
			_map.put(bean.fileName, bean.fileContent);
		}
		return _map;
	}
	
	
	public static SchemaInfoDTO convert(SchemaInfo schemaInfo){
		SchemaInfoDTO dto = new SchemaInfoDTO();
		dto.setXsd(schemaInfo.isXSD());
		dto.setMainFile(schemaInfo.getMainFile());
		for(File referenceFile : schemaInfo.getReferenceFiles()){
			dto.addReferenceFiles(referenceFile);
		}
		return dto;
	}
}
