/*
 * Converts an XSD or WSDL file into SDO types defined in a given HelperContext, or, through
 * parseWSDLSchema, into standalone schema documents. Both public methods are synchronized because
 * they share the static reader, schemas map and parentDir, which init sets up and clear resets in
 * a finally block. For a document-style WSDL, parserWSDL gathers the inline and referenced schemas
 * into the map, and dealWithSchemaImportInclude links them by numbered file names. defineXSD then
 * writes them to a temporary directory and defines them, retrying failures. RPC-style WSDL goes to
 * WSDLParser, and other files go straight to the SDO XSD helper.
 */
package com.fensalor.esb.base.util.xml.schema;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.util.io.FileUtil;
import com.fensalor.esb.base.util.io.IOUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.base.util.sdo.SDOUtil;
import com.fensalor.esb.base.util.ws.WSDLUtil;

import commonj.sdo.DataObject;
import commonj.sdo.Type;
import commonj.sdo.helper.HelperContext;
import commonj.sdo.helper.TypeHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.xml.namespace.QName;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.io.SAXReader;
import org.eclipse.persistence.exceptions.SDOException;
import org.eclipse.persistence.sdo.SDOType;
import org.eclipse.persistence.sdo.helper.SDOTypeHelper;
import org.eclipse.persistence.sdo.types.SDOWrapperType;
import org.ow2.easywsdl.wsdl.api.Binding;
import org.ow2.easywsdl.wsdl.api.Description;
import org.ow2.easywsdl.wsdl.api.Endpoint;
import org.ow2.easywsdl.wsdl.api.Input;
import org.ow2.easywsdl.wsdl.api.Operation;
import org.ow2.easywsdl.wsdl.api.Output;
import org.ow2.easywsdl.wsdl.api.Part;
import org.ow2.easywsdl.wsdl.api.Service;
import org.ow2.easywsdl.wsdl.api.WSDLReader;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Schema2SDO {
	public static final String WRAPPED_TYPE_URI = "http://www.fensalor.com/esb/wrapped-type";
	
	/**
	 * Parse state shared by the private helpers. It is populated only between init and clear
	 * inside define or parseWSDLSchema, so the helpers must not be called outside those methods.
	 */
	private static SAXReader reader;
	private static HashMap<String, Element> schemas;
	private static File parentDir;
	
	private static void init(){
		// External general and parameter entities and external DTD loading are switched off before
		// any file is read. A reader that rejects one of these features makes init fail with
		// IllegalStateException.
		reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			throw new IllegalStateException(e);
		}
		schemas = new HashMap<String, Element>();
	}
	
	private static void clear(){
		reader = null;
		schemas = null;
		parentDir = null;
	}
	
	private static Element getXMLRoot(File xmlFile) throws DocumentException{
		Document doc = reader.read(xmlFile);
		Element root = doc.getRootElement();
		return root;
	}
	
	private static boolean isWSDL(Element root){
		if(!("http://schemas.xmlsoap.org/wsdl/".equals(root.getNamespaceURI()))
				&&(!"http://www.w3.org/ns/wsdl".equals(root.getNamespaceURI()))){
			return false;
		}
		return true;
	}
	
	/**
	 * Looks only at the first root child named binding and at that element's first child named
	 * binding; the lookup compares local names, so a prefixed soap:binding matches. A missing
	 * binding, a missing style, or a style of document after trimming counts as document style.
	 * Any other style, such as rpc, returns false.
	 */
	private static boolean isDocumentStyle(Element root){
		Element wsdlBinding = root.element("binding");
		Element binding = wsdlBinding == null ? null : wsdlBinding.element("binding");
		if(binding == null){
			return true;
		}
		String wsdlBindingStyle = binding.attributeValue("style");
		if(wsdlBindingStyle != null && !"document".equals(wsdlBindingStyle.trim())){
			return false;
		}
		return true;
	}
	
	/**
	 * Relative locations in the WSDL are resolved against the file's parent directory. The result
	 * holds the XSD-defined types and then the types for simple-typed message parts, with each
	 * data type swapped for its wrapper where one exists.
	 */
	public static synchronized List<Type> define(File file,	HelperContext scope) throws DocumentException, IOException, ESBException {
		init();
		Element root = getXMLRoot(file);
		try{
			if(isWSDL(root)){	//非wsdl直接用sdo框架的解析方式解析成type
				parentDir = file.getParentFile();
				if(isDocumentStyle(root)){
					parserWSDL(root);
					List<Element> schemaElements = dealWithSchemaImportInclude();
					List<Type> types = defineXSD(scope, schemaElements);
					// Re-reads the WSDL with the easywsdl reader to add types for message parts
					// whose type maps to an SDO data type.
					types.addAll(defineSimpleType(file, scope));			//处理简单类型
					types = transDataTypeToWrappedType(types, scope);		//处理基本类型
					return types;
				}else{	//RPC风格
					return new WSDLParser().parseWSDL(scope, file.toURI().toString());		
				}
			}else{
				FileInputStream fileInputStream = new FileInputStream(file);
				try{
					return scope.getXSDHelper().define(fileInputStream, file.toURI().toString());
				}finally{
					IOUtil.close(fileInputStream);
				}
			}
		}finally{
			clear();
		}
	}
	
	/**
	 * Same dispatch as define, but returns the schemas as separate dom4j documents instead of
	 * defining types. A non-WSDL root is rejected with an ESBException.
	 */
	public static synchronized List<Document> parseWSDLSchema(File wsdlFile) throws DocumentException, IOException, ESBException{
		init();
		Element root = getXMLRoot(wsdlFile);
		try{
			if(!isWSDL(root)){
				//非wsdl文件不解析
				throw new ESBException(ExceptionCode.BASE_WSDL_PARSE, "非WSDL文档");
			}else{
				parentDir = wsdlFile.getParentFile();
				
				if(isDocumentStyle(root)){
					parserWSDL(root);
					List<Element> schemaElements = dealWithSchemaImportInclude();
					return getDocsFromSchemasElement(schemaElements);
				}else{	//RPC风格
					return new WSDLParser().parseWSDLSchema(wsdlFile.toURI().toString());
				}
			}
		}finally{
			clear();
		}
	}
	
	/**
	 * Each schema element is detached from the tree it was read from, so it can become the root of
	 * a new Document.
	 */
	private static List<Document> getDocsFromSchemasElement(List<Element> schemaElements) {
		List<Document> docList = new ArrayList<Document>();
		for(Element e : schemaElements){
			e.detach();
			Document doc = DocumentFactory.getInstance().createDocument(e);
			docList.add(doc);
		}
		return docList;
	}

	/**
	 * Order and size are kept. A data type with an entry in the SDOTypeHelper wrapper map under
	 * its URI and name, and which is not already a wrapper type, is replaced by that wrapper; the
	 * wrapper is tagged with the original URI and name as app info. All other types pass through
	 * unchanged.
	 */
	private static List<Type> transDataTypeToWrappedType(List<Type> types, HelperContext scope) {
		List<Type> res = new ArrayList<Type>();
		SDOTypeHelper typeHelper = (SDOTypeHelper)scope.getTypeHelper();
		for(Type type : types){
			if(type.isDataType()){
				Type wrappedType = (Type)typeHelper.getWrappersHashMap().get(new QName(type.getURI(),type.getName()));
				if(wrappedType != null && !(type instanceof SDOWrapperType)){
					SDOUtil.setAppInfo(wrappedType, "wrapped_type_uri", type.getURI());
					SDOUtil.setAppInfo(wrappedType, "wrapped_type_name", type.getName());
					res.add(wrappedType);
				}else{
					res.add(type);
				}
			}else{
				res.add(type);
			}
		}
		return res;
	}

	/**
	 * Each service uses the operations of its first endpoint whose binding transport is SOAP over
	 * HTTP, and a service without one adds nothing. Only the first part of each input, and of the
	 * output if present, is examined. Any failure becomes an IllegalStateException, and the pooled
	 * reader is released and the stream closed either way.
	 */
	private static List<Type> defineSimpleType(File file, HelperContext scope) {
		InputStream in = null;
		WSDLReader reader = null;
		try {
			reader = WSDLUtil.getWSDLReaderInstance();
			in = new FileInputStream(file);
			// using InputSource version here for proper
			// handling of relative imports
			// in the WSDL
			InputSource inputSource = new InputSource(in);
			inputSource.setSystemId(file.toURL().toString());
			Description desc = reader.read(inputSource);
			List<Service> services = desc.getServices();
			
			List<Type> types = new ArrayList<Type>();
			for(Service service : services){
				List<Endpoint> endpoints = service.getEndpoints();
				List<Operation> operations = null;
				for(Endpoint endpoint : endpoints){
					Binding binding = endpoint.getBinding();
					if(binding.getTransportProtocol().equals("http://schemas.xmlsoap.org/soap/http")){
						operations = binding.getInterface().getOperations();
						break;
					}
				}
				if(operations != null){
					for(Operation operation : operations){
						Input input = operation.getInput();
						Type inputType = getPartType(input.getParts().get(0), scope);
						if(inputType != null)
							types.add(inputType);
						
						Output output = operation.getOutput();
						if(output != null){
							Type outputType = getPartType(output.getParts().get(0), scope);
							if(outputType != null)
								types.add(outputType);
						}
					}
				}
			}
			return types;
			
		} catch(Exception e) {
			throw new IllegalStateException(e);
		}finally{
			WSDLUtil.realeaseWSDLReaderInstance(reader);
			IOUtil.close(in);
		}
	}
	
	/**
	 * A part declared by element takes the element's type, and a part declared by type takes that
	 * type. The QName is mapped to an SDO type, and a part that maps to no type or to a non-data
	 * type yields null.
	 */
	private static Type getPartType(Part part, HelperContext scope){
		SDOTypeHelper typeHelper = (SDOTypeHelper)scope.getTypeHelper();
		org.ow2.easywsdl.schema.api.Element element = part.getElement();
		org.ow2.easywsdl.schema.api.Type partType = null;
    	if(element == null){
    		partType = part.getType();
    	}else{
    		partType = element.getType();
    	}
    	SDOType type = typeHelper.getSDOTypeFromXSDType(partType.getQName());
    	if(type != null && type.isDataType()){	//只需要处理基本类型的返回值(非基本类型在之前已经define了)
    		if(element == null){	//rpc风格，返回值类型不用包装
    			return typeHelper.getType("org.eclipse.persistence.sdo", type.getName());
    		}else{	//doc风格，返回值类型需要包装
    			return createWrappedType(scope, element.getQName(), type);
    		}
    	}
    	return null;
	}

	/**
	 * Defines a new data type named after the part's element QName, with the given SDO data type
	 * as its base, and registers it through the scope's TypeHelper.
	 */
	private static Type createWrappedType(HelperContext scope, QName qName, SDOType type) {
		TypeHelper typeHelper = scope.getTypeHelper();
		DataObject desc = SDOUtil.createTypeDescription(scope,qName.getNamespaceURI(), qName.getLocalPart());
		List<Type> types = new ArrayList<Type>();
		types.add(type);
		desc.set("dataType",true);
		desc.set("baseType",types);
		Type wrappertype = typeHelper.define(desc);
		return wrappertype;
	}

	/**
	 * Puts every reachable schema into the schemas map. That covers inline schemas under types,
	 * XSDs imported directly under types, and the schemas of WSDL files imported at the root,
	 * which are walked recursively.
	 */
	private static void parserWSDL(Element root) throws DocumentException{
		// 提取wsdl文件中的schema片段
		Element typesElement = root.element("types");
		if (typesElement != null) {
			List<Element> schemaElements = typesElement.elements();
			for (Element schemaElement : schemaElements) {
				if (schemaElement.getName().equals("schema")) {					
					// Prefixed declarations from the WSDL root and then from types are copied onto
					// the schema, so its QName references still resolve once it is saved as a
					// separate file. A prefix the schema already has, or one just added from the
					// root, is not overwritten.
					addNamespace(schemaElement, root.additionalNamespaces());  					
					addNamespace(schemaElement, typesElement.additionalNamespaces());  
					addSchema(schemaElement);
					//根据唯一标志处理schemaInfo
					parseSchemaInfo(schemaElement,schemaElement.getQualifiedName());
					// Inline schemas have no location, so a random key keeps several of them from
					// overwriting each other.
					schemas.put(UUID.randomUUID().toString(), schemaElement);
				} else if (schemaElement.getName().equals("import")) {
					// xsd文件直接在wsdl文件中import了进来，当做外部一个xsd来处理
					String location = schemaElement
							.attributeValue("schemaLocation");
					// The file is stored under its location, the key parseIncludeImportSchema
					// checks, so a later include of the same location is not loaded again.
					File xsdFile = new File(parentDir, location);
					Document doc1 = reader.read(xsdFile);
					addSchema(doc1.getRootElement());					
					schemas.put(location, doc1.getRootElement());
				}
			}
		}
		// 处理wsdl文件里的import外部wsdl文件的情况
		List<Element> imports = root.elements("import");
		// parentDir stays unchanged for the imported WSDL, so relative locations inside it are
		// resolved against the directory of the file passed in.
		for (Element element : imports) {
			String location = element.attributeValue("location");
			File wsdlFile = new File(parentDir, location);
			Document doc = reader.read(wsdlFile);
			Element importRoot = doc.getRootElement();
			parserWSDL(importRoot); 
		}
	}
	/**
	 * 预处理type对于一些ref类型对应的schemaInfo片段
	 * @param element 当前已经处理完毕的schemaInfo片段
	 * @param schemaName 要对比的schemaInfo
	 */
	private static void parseSchemaInfo(Element element ,String schemaName) {
		// Removes each child, at any depth, whose ref attribute equals the given name; the caller
		// passes the schema element's own qualified name. Children that have child elements are
		// searched recursively.
		List<Element> list = element.elements();
		for( Element subElement : list ){
			if( subElement.attribute("ref") != null && schemaName.equals( subElement.attributeValue("ref")) ){
				element.remove(subElement);
			}else{
				if( subElement.elements().size() > 0 ){
					parseSchemaInfo(subElement,schemaName);
				}
			}
		}
	}

	/**
	 * 处理schemaInfo import和include问题,对于没有targetNamespace的schema按照include处理
	 */
	private static List<Element> dealWithSchemaImportInclude() {
		List<Element> schemaElements = new ArrayList<Element>();
		schemaElements.addAll(schemas.values());
		List<Element> tempSchemaElements = new ArrayList<Element>();
		for ( int i = 0  ; i < schemaElements.size(); i++ ) {
			// 1.处理没有targetNamespace属性的xml
			if( schemaElements.get(i).attributeValue("targetNamespace") == null ){
				tempSchemaElements.add( schemaElements.remove(i) );
				i--;
			}
		}
		// Each ordered pair of namespaced schemas gets one link pointing at j.xsd, the name
		// defineXSD gives index j. For example, with A and B in ns1 and C in ns2, A gets include
		// 1.xsd plus import 2.xsd, and C gets imports of 0.xsd and 1.xsd with namespace ns1.
		for ( int i = 0  ; i < schemaElements.size(); i++ ) {
			Element e1 = schemaElements.get(i);
			for ( int j = 0; j < schemaElements.size() ; j ++ ) {
				//前提：外层循环依次取一个xsdInfo，内循环遍历其他xsdInfo同这个xsdInfo对应，
				// 如果是include(namespace相同) 往xsdInfo中追加include标签
				// 如果是import(namespace不同) 往xsdInfoimport标签中追加schemaLocation和namespace属性 
				if( i != j ){
					Element e2 = schemaElements.get(j);
					String namespace = e2.attributeValue("targetNamespace");
					String fileName = j + ".xsd";
					if( namespace.equals( e1.attributeValue("targetNamespace") ) ){
						// 相同的targetNamespace 直接include
						Element includeElement = e1.addElement("include","http://www.w3.org/2001/XMLSchema");
						includeElement.addAttribute("schemaLocation", fileName);
					}else{
						// 不同的 targetNamespace 构造import 关系
						Element importElement = e1.addElement("import","http://www.w3.org/2001/XMLSchema");
						importElement.addAttribute("schemaLocation", fileName);
						importElement.addAttribute("namespace", namespace);
					}
				}
			}			
		}
		// Schemas without a namespace take the highest indexes, so no generated link refers to
		// them.
		schemaElements.addAll( tempSchemaElements ); 
		return schemaElements;
	}

	private static List<Type> defineXSD(HelperContext scope, List<Element> schemaElements) throws IOException{
		// The schemas are saved as 0.xsd, 1.xsd and so on in list order, which matches the
		// generated links. The directory is deleted after definition, whether it succeeds or
		// fails.
		File tempDir = new File(System.getProperty("java.io.tmpdir"),UUID.randomUUID().toString());
		tempDir.mkdir();
		try{
			List<File> fileList = new ArrayList<File>();
			for(int i=0; i<schemaElements.size();i++){
				Element element = schemaElements.get(i);
				File file = new File(tempDir,i+".xsd");
				SchemaLoader.saveElement(element, file);
				fileList.add(file);
			}
		
			List<Type> types = new ArrayList<Type>();
			types.addAll(circulateDefine(scope,fileList));
			return types;
		}finally{
			FileUtil.deleteDirectory(tempDir);
		}
	}

	/**
	 * 递归在一个集合中定义xsd
	 * @param scope
	 * @param fileList
	 * @return
	 * @throws IOException
	 */
	private static List<Type> circulateDefine(HelperContext scope,
			List<File> fileList) throws IOException{
		// Files that throw SDOException are collected, and the first such exception is kept. If
		// only some files failed, just those are retried, so a file that needs types from another
		// file can succeed on the next pass. The list shrinks on every retry, so recursion ends
		// when a pass has no failures or when every file in it fails, which throws the kept
		// exception. Other exceptions propagate at once.
		List<Type> types = new ArrayList<Type>();
		List<File> errorList = new ArrayList<File>();
		SDOException ex = null;	
		for(int i=0; i<fileList.size();i++){
			FileInputStream fileInputStream = new FileInputStream(fileList.get(i));
			try{
				types.addAll( scope.getXSDHelper().define(
						fileInputStream, fileList.get(i).toURI().toString()) );
			}
			catch(SDOException e){ 
				// 解析过程中出现异常 保存这个异常 优先抛出这个异常
				if( null == ex ){
					ex = e;
				}
				errorList.add(fileList.get(i));
			}finally{
				IOUtil.close(fileInputStream);
			}
		}
		// 如果所有定义都没有出现异常 正常返回
		if(errorList.size() == 0){
			return types;
		}
		// 如果errorList中的文件发生变化 发生的异常类型不一样 回调递归出相关异常
		else if( errorList.size() < fileList.size()){
			types.addAll(circulateDefine(scope , errorList ));
		}
		else{ // 如果出现异常文件和原始文件数目相同 说明递归无法继续 抛出异常
			throw ex; 
		}
		return types;
	}

	/**
	 * 将schema标志的include、import添加进schemas集合中
	 * @param root
	 * @throws DocumentException 
	 */
	private static void addSchema(Element root) throws DocumentException {
		// Loads the file behind each include and then each import, and removes the element,
		// because the links between schemas are rebuilt later with generated file names.
		List<Element> includes = root.elements("include");
		for(Element includeSchema : includes){
			parseIncludeImportSchema(includeSchema);
			root.remove(includeSchema);
		}
		
		List<Element> imports = root.elements("import");
		for(Element importSchema : imports){
			parseIncludeImportSchema(importSchema);
			root.remove(importSchema);
		}
	}

	private static void parseIncludeImportSchema(Element schema) throws DocumentException {
		String location = schema
				.attributeValue("schemaLocation");
		if(location == null){
			return;
		}
		// Keyed by the location string as written, so each location is loaded once. The root is
		// stored before its own includes are followed, which stops a cycle of includes. Locations
		// resolve against parentDir, not against the directory of the including file.
		if(!schemas.containsKey(location)){	//如果已经处理过则不再处理
			File xsdFile = new File(parentDir, location);
			Document doc1 = reader.read(xsdFile);				
			Element schemaRoot = doc1.getRootElement();
			
			schemas.put(location, schemaRoot);
			addSchema(schemaRoot);	
		}
	}

	private static void addNamespace(Element schemaElement,
			List<Namespace> namespaces) {
		for(Namespace namespace : namespaces){
			if(StringUtil.isNullOrEmpty(namespace.getPrefix()))	//如果prefer为空则不处理
				continue;
			boolean hasNS = false;
			List<Namespace> additionalNamespaces = schemaElement.additionalNamespaces();
			for(Namespace ns : additionalNamespaces){
				if(ns.getPrefix().equals(namespace.getPrefix())){
					hasNS = true;
					break;
				}
			}
			if(!hasNS)
				schemaElement.add(namespace);
		}
	}
}
