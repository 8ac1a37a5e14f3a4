package com.fensalor.esb.base.util.xml.schema;

import com.fensalor.esb.base.communication.MuxerAdapter;
import com.fensalor.esb.base.constant.WebServiceConstant;
import com.fensalor.esb.base.util.lang.StringUtil;

import commonj.sdo.helper.HelperContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class SchemaLoader {
	
	static final String WSDL_1_1_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/";

	static final String WSDL_2_0_NAMESPACE = "http://www.w3.org/ns/wsdl";

	/** saxreader */
	private static SAXReader reader;

	/** include or import schema map*/
	private static HashMap<String, File> mergedURLs;
	
	private static File tempDir;
	
	private static String mainFileName;
	
	private static int referenceIndex;

	private static String dirName;

	/**
	 * load URI location
	 * @param url the URL of the main file
	 * @return the SchemaInfo which contains files and main file
	 * @throws Exception
	 */
	public synchronized static SchemaInfo load(URL url) throws Exception {
		tempDir = new File(System.getProperty("java.io.tmpdir"), UUID.randomUUID().toString());
		tempDir.mkdir();
		tempDir.deleteOnExit();
		dirName = null;
		return load(url, tempDir);
	}

	/**
	 * First, use SAX parsing URL get document, get root node and find file type.
	 * If it is .wsdl or .xsd, it complete the parsing documents and save the class property in mainFile
	 * @param url the URL of the main file,tempDir the File of the cache directory
	 * @param dirName the dirName of directory
	 * @return the SchemaInfo which contains files and main file
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked"})
	public synchronized static SchemaInfo load(URL url,File dir,String dirName) throws Exception {
		SchemaLoader.dirName=dirName;
		reader = new SAXReader();
		// the documents come from remote URLs, so external entities are not resolved
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		mergedURLs = new HashMap<String, File>();
		tempDir = dir;
		tempDir.mkdir();
		referenceIndex = 1;
		try {
			Document doc = reader.read(url);
			Element root = doc.getRootElement();
			SchemaInfo schemaInfo = new SchemaInfo();
			File mainFile = null;
			if (WSDL_1_1_NAMESPACE.equals(root.getNamespaceURI()) || WSDL_2_0_NAMESPACE.equals(root.getNamespaceURI())) {
				mainFileName = getFileName(url.toString(), ".wsdl");
				// merge the schema and save as the mainFileName, deleteOnExit
				mainFile = new File(tempDir, mainFileName + ".wsdl");
				mainFile.deleteOnExit();
				//do not add self url for rewrite the wsdl using the mainFile.getName();
				schemaInfo.setXSD(false);
				List<File> referenceFiles = loadWSDL(url, root,dirName);
				schemaInfo.setReferenceFiles(referenceFiles);
			} else {
				mainFileName = getFileName(url.toString(), ".xsd");
				// merge the schema and save as the mainFileName, deleteOnExit
				mainFile = new File(tempDir, mainFileName + ".xsd");
				mainFile.deleteOnExit();
				mergedURLs.put(url.toString(), mainFile);
				schemaInfo.setXSD(true);
				List<File> referenceFiles = loadXSD(url, root);
				schemaInfo.setReferenceFiles(referenceFiles);
			}
			// save using SAXReader
			saveElement(root, mainFile);
			schemaInfo.setMainFile(mainFile);
			if(!schemaInfo.isXSD()){
				mergeWSDLType(schemaInfo);
			}
			return schemaInfo;
		} finally {
			reader = null;
			mainFileName = null;
			tempDir = null;
			mergedURLs = null;
		}
	}
	
	/**
	 * First, use SAX parsing URL get document, get root node and find file type.
	 * If it is .wsdl or .xsd, it complete the parsing documents and save the class property in mainFile
	 * @param url the URL of the main file,tempDir the File of the cache directory
	 * @return the SchemaInfo which contains files and main file
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public synchronized static SchemaInfo load(URL url,File tempDir) throws Exception {
		dirName=null;
		return load( url, tempDir, dirName);
	}

	/**
	 * save as the subfile name by url
	 * 
	 * @param url
	 *            the url of include/import resource
	 * @param type
	 *            the extension of file
	 * @return the file name
	 */
	private static String getFileName(String url, String type) {
		int index = url.lastIndexOf('\\');
		if (index != -1) {
			url = url.substring(index);
		}
		index = url.lastIndexOf('/');
		if (index != -1) {
			url = url.substring(index);
		}
		index = url.lastIndexOf('?');
		if (index != -1) {
			url = url.substring(0, index);
		}
		url = url.replaceAll("[\\\\|/|?]", "");
		if (!url.endsWith(type)) {
			url = url.replaceAll("\\.", "_");
		} else {
			url = url.substring(0, url.lastIndexOf("."));
		}
		return url;
	}

	/**
	 * First, find nodes of import and types under root Node, and parse
	 * @param context the URL or URI,if URL,it need to be merged.if URI.it need to be suffix
	 * @param root the root node of wsdl
	 * @return the List of imported or included files
	 * @throws DocumentException
	 * @throws IOException
	 */
	private static List<File> loadWSDL(URL context, Element root,String dirName) throws DocumentException, IOException {
		List<Element> imports = root.elements("import");
		List<File> result = new ArrayList<File>();
		for (Element element : imports) {
			Attribute attr = element.attribute("location");
			String location = attr.getValue();
			URL url = new URL(context, location);
			File file = mergedURLs.get(url.toString());
			if (file == null) {
				Element importElement = reader.read(url).getRootElement();
				if (location.endsWith(".xsd")) {
					file = new File(tempDir, mainFileName + "_ref_esb" + (referenceIndex++) + ".xsd");
				} else {
					file = new File(tempDir, mainFileName + "_ref_esb" + (referenceIndex++) + ".wsdl");
				}
				file.deleteOnExit();
				mergedURLs.put(url.toString(), file);
				result.add(file);
				result.addAll(loadWSDL(url, importElement,null));//所以的wsdl中的import内容本地实现,不动态获取
				saveElement(importElement, file);
			}
			attr.setValue(!StringUtil.isNullOrEmpty(dirName)?MuxerAdapter.INSTANCE.getHttpURLPrefix()+"/wsdl"+"/"+dirName+"/"+file.getName():file.getName());
		}
		Element types = root.element("types");
		if(types!=null){
			List<Element> schemas = types.elements();
			for (Element schema : schemas) {
				if(schema.getName().equals("import")){
					parseIncludeImportSchema(schema,context,result);			
				}else if(schema.getName().equals("schema")){
					result.addAll(loadXSD(context, schema));
				}
			}		
		}
		return result;
	}

	/**
	 * 
	 * parse schemaLocation content of include or import node
	 * @param schema the document of include or import node
	 * @param context the URL or URI of document
	 * @param result the list of included or imported file
	 * @throws IOException
	 * @throws DocumentException
	 */
	private static void parseIncludeImportSchema(Element schema, URL context,
			List<File> result) throws IOException, DocumentException {
		Attribute attr = schema.attribute("schemaLocation");
		String location = attr.getValue();
		URL url = new URL(context, location);
		File file = mergedURLs.get(url.toString());
		if (file == null) {
			Element importSchema = reader.read(url).getRootElement();
			file = new File(tempDir, mainFileName + "_ref_esb" + (referenceIndex++)
					+ ".xsd");
			file.deleteOnExit();
			mergedURLs.put(url.toString(), file);
			result.add(file);
			result.addAll(loadXSD(url, importSchema));
			saveElement(importSchema, file);
		}
		attr.setValue(!StringUtil.isNullOrEmpty(dirName)?MuxerAdapter.INSTANCE.getHttpURLPrefix()+"/wsdl"+"/"+dirName+"/"+file.getName():file.getName());
	}

	/**
	 * get all include or import node 
	 * @param context  the URL or URI of docment 
	 * @param root the root node document
	 * @return the list of include or import File
	 * @throws DocumentException
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	private static List<File> loadXSD(URL context, Element root)
			throws DocumentException, IOException {
		List<File> result = new ArrayList<File>();
		List<Element>  includes = root.elements("include");
		for (Element includeSchema : includes) {
			parseIncludeImportSchema(includeSchema, context, result);
		}
		List<Element> imports = root.elements("import");
		for (Element importSchema : imports) {
			Attribute attr = importSchema.attribute("schemaLocation");
			if (attr == null) {
				root.remove(importSchema);
				continue;
			}
			parseIncludeImportSchema(importSchema, context, result);
		}
		return result;
	}
	
	/**
	 * save to local
	 * @param importElement  the node of Elment
	 * @param file the put instance
	 * @throws IOException
	 */
	public static void saveElement(Element importElement,File file) throws IOException {
		XMLWriter writer = new XMLWriter();
		try {
			importElement.detach();
			writer.setOutputStream(new FileOutputStream(file));
			writer.write( DocumentFactory.getInstance().createDocument(importElement));
		} finally {
			writer.close();
		}
	}
	
	/**
	   * WSDL地址生成xmlScope
	   * @param url WSDL地址
	   * @param scope xmlScope
	   * @throws Exception
	   */
	public static void initHelpContextByWsdlURL(URL url,HelperContext scope) throws Exception{
	    SchemaInfo schemaInfo=null;
	    try{
	      schemaInfo = load(url);
	      File mainFile=schemaInfo.getMainFile();
	      preHandlerWithAttachment(mainFile);
	      Schema2SDO.define(mainFile, scope);
	    }catch(Exception e){
	      throw e;
	    }finally{
	      if(schemaInfo!=null){
	        schemaInfo.deleteFile();
	      }
	    }
	  }
	
	private synchronized static File mergeWSDLType(SchemaInfo schemaInfo) throws Exception{
		File sourceFile = schemaInfo.getMainFile();
		File currentDir = sourceFile.getParentFile();//wsdl文件所在目录
		Element root = null;
		XMLWriter writer = null;
		File resultFile = null;
		try{
			root = res(sourceFile, currentDir,schemaInfo);
			writer = new XMLWriter(new FileOutputStream(sourceFile));
			writer.write(root);
		}catch(Exception e){
			throw e;
		}finally {
	        if (writer != null) {
	        	writer.close();
	        }
	    }
		return resultFile;
	}
	
	@SuppressWarnings("unchecked")
	private static Element res(File xsdPath, File currentDir,SchemaInfo schemaInfo) throws Exception{
		InputStream in = null;
		Reader reader = null;
		SAXReader saxReader = null;
		try {
			in = new FileInputStream(xsdPath);
			reader = new InputStreamReader(in, "utf-8");
			saxReader = new SAXReader();
			Document doc = saxReader.read(reader);
			Element root = doc.getRootElement();
			Element childNode = null;
			for(Iterator<Element> it = root.elementIterator(); it.hasNext();) {
				childNode = it.next();
				String name = childNode.getName();
				if(name.equals("import")) {
					String filePath = childNode.attributeValue("location");
					if(filePath == null){
						continue;
					}
					// with a directory name the location is the file's URL; its last part names the file
					File importFile = new File(currentDir, filePath.substring(filePath.lastIndexOf('/') + 1));
					if(filePath.endsWith(".xsd")){
						Element types = root.element("types");
						if(types == null){
							types = DocumentFactory.getInstance().createElement(new QName("types", root.getNamespace()));
							root.content().add(root.content().indexOf(childNode), types);
						}
						Element importRoot = res(importFile, currentDir,schemaInfo);
						types.add(importRoot);
						it.remove();
						importFile.delete();
						//修正引用文件列表中对应文件的删除
						for(Iterator<File> referenceFiles = schemaInfo.getReferenceFiles().iterator();referenceFiles.hasNext();){
							File file = referenceFiles.next();
							if(file.getAbsolutePath().equals(importFile.getAbsolutePath())){
								referenceFiles.remove();
							}
						}
					}
				}
			}
			return root;
		}finally {
			if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                    ;
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                    ;
                }
            }
		}
	}
	
	private static void preHandlerWithAttachment(File xsdFile) throws DocumentException,IOException{
	    SAXReader reader = new SAXReader();
	    Document doc = reader.read(xsdFile);
	    Element root = doc.getRootElement();
	    parseXsd(root,xsdFile);
	    writeBackXsdFile(doc, xsdFile);
	  }

	private static void writeBackXsdFile(Document doc, File Xsdfile) throws IOException {
		XMLWriter xmlWriter = null;
		try {
			OutputFormat xmlFormat = new OutputFormat();
			xmlFormat.setEncoding("UTF-8");
			xmlWriter = new XMLWriter(new FileOutputStream(Xsdfile), xmlFormat);
			xmlWriter.write(doc);
			xmlWriter.close();
		} finally {
			if (xmlWriter != null) {
				try {
					xmlWriter.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private static void parseXsd(Element element,File xsdFile){
		List<Element> elements = element.elements();
		if (elements.size() == 0) {// 只取xml节点
			QName mimeQName = new QName(WebServiceConstant.ESB_WS_EXPECTED_CONTENT_TYPES,new Namespace("", WebServiceConstant.ESB_WS_XML_MINE));
			Attribute mimeAttribute = element.attribute(mimeQName);
			Attribute typeAttribute = element.attribute("type");
			Namespace xmlmimeNameSpace = element.getNamespaceForURI(WebServiceConstant.ESB_WS_XML_MINE);
			if(mimeAttribute!=null){
				String attributeValue = mimeAttribute.getValue();
				if (!StringUtils.isEmpty(attributeValue)) {
					element.remove(mimeAttribute);
					element.remove(typeAttribute);
					element.remove(xmlmimeNameSpace);
					String typeValue = StringUtils.isEmpty(element.getNamespacePrefix()) ? "string": element.getNamespacePrefix() + ":string";
					element.addAttribute("type",typeValue);
					Element annotationElement = element.addElement(new QName(WebServiceConstant.ESB_WS_APPINFO_ANNOTATION,
							element.getNamespace()));
					Element appInfoElement = annotationElement.addElement(new QName(WebServiceConstant.ESB_WS_APPINFO_APPINFO,
							annotationElement.getNamespace()));
					String nameValue = element.attributeValue("name");
					appInfoElement.addAttribute(WebServiceConstant.ESB_WS_APPINFO_SOURCE,nameValue);
					appInfoElement.setText(attributeValue + WebServiceConstant.ESB_WS_APPINFO_SEPARATOR +
							WebServiceConstant.ESB_WS_TYPE_JAX_WS + WebServiceConstant.ESB_WS_APPINFO_SEPARATOR + nameValue);
				}
			}else if(typeAttribute!=null&&typeAttribute.getValue().contains(WebServiceConstant.ESB_WS_TYPE_SWAREF)){
				element.remove(typeAttribute);
				String typeValue = StringUtils.isEmpty(element.getNamespacePrefix()) ? "string": element.getNamespacePrefix() + ":string";
				element.addAttribute("type",typeValue);
				Element annotationElement = element.addElement(new QName(WebServiceConstant.ESB_WS_APPINFO_ANNOTATION,
						element.getNamespace()));
				Element appInfoElement = annotationElement.addElement(new QName(WebServiceConstant.ESB_WS_APPINFO_APPINFO,
						annotationElement.getNamespace()));
				String nameValue = element.attributeValue("name");
				appInfoElement.addAttribute(WebServiceConstant.ESB_WS_APPINFO_SOURCE,nameValue);
				appInfoElement.setText("application/octet-stream" + WebServiceConstant.ESB_WS_APPINFO_SEPARATOR +
						WebServiceConstant.ESB_WS_TYPE_SWAREF + WebServiceConstant.ESB_WS_APPINFO_SEPARATOR + nameValue);
			}
		} else {
			for (Element ele : elements) {
				parseXsd(ele,xsdFile);
			}
		}
	}
}
