/*
 * Extracts the XSD schemas of a WSDL file via Schema2SDO.parseWSDLSchema and merges them into one
 * dom4j schema document. From each schema, the prefixes it declares are stripped from base and
 * type values, and its top-level import and include elements are removed. The first root becomes
 * the merged root, and the top-level children of later schemas move under it. Duplicate names are
 * then numbered, root attributes and namespaces are reset, and the result is optionally written
 * out.
 */
package com.fensalor.esb.base.util.xml.schema;

import com.fensalor.esb.base.util.lang.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Namespace;

public class WSDLSchemaParser {
	public static void main(String[] args) {
		

	}
	/**
	 * 解析Wsdl文件中的xsd元素为Document对象,合并后的schema在outputFilePath不为null时写出到该路径.
	 * @param wsdlFile
	 * @return Document
	 */
	public static Document parseWSDLSchema(File wsdlFile,String outputFilePath,String schemaNamespace) {
		Document doc=null;
		try{
			List<Document> schemas=Schema2SDO.parseWSDLSchema(wsdlFile);
			doc=mergeXSDsToOne(schemas,schemaNamespace,outputFilePath);
			return doc;
		}catch(Exception e){
			// Any failure is printed and turned into a null result.
			e.printStackTrace();
			return null;
		}
	}	
	/**
	 * 解析Wsdl文件中的xsd元素为Document对象,合并后的schema在outputFilePath不为null时写出到该路径.
	 * @param wsdlfile
	 * @return Document
	 */
	public static Document parseWSDLSchema(String wsdlfile,String outputFilePath,String schemaNamespace) {
		Document doc=null;
		File wsdlFile=new File(wsdlfile);
		
		doc=parseWSDLSchema(wsdlFile,outputFilePath,schemaNamespace);
		return doc;
	}
	public static Document mergeXSDsToOne(List<Document> schemas,String newNamespace,String outputFilePath) throws IOException {
		Document docnew=null;
		// At least one schema is required, since the steps after the loop use docnew's root.
		for(Document d:schemas){
			Element root=d.getRootElement();
			List<String> prefixList=new ArrayList<String>();
			removeAttributeValuePrefix(root,prefixList);
			removeImportOrIncludeElement(root);
			if(docnew==null){
				// Detached first because a dom4j node can have only one parent.
				root.detach();
				docnew=DocumentFactory.getInstance().createDocument(root);				
			}else{
				for(Object o:root.elements()){
					Element e=(Element)o;
					e.detach();
					docnew.getRootElement().add(e);
				}
			}
		}
		changeOverrideOperationType(docnew.getRootElement());
		setSchemaNamespaceAndClearAttribute(docnew.getRootElement(), newNamespace);
		if(outputFilePath!=null){
			File f=new File(outputFilePath);
			WSDLParser.writeBack(f, docnew);
		}
		return docnew;
	}	
	/**
	 * Appends a counter to later top-level elements of the same kind and name; three complexType
	 * elements named Op become Op, Op1 and Op2.
	 */
	private static void changeOverrideOperationType(Element rootElement) {
		for(Object o:rootElement.elements()){
			Element e=(Element)o;
			String elementName=e.getName();
			Attribute nameAttr=e.attribute("name");
			if(nameAttr==null)
				continue;
			int i=1;
			for(Object other:rootElement.elements()){
				Element otherElement=(Element)other;
				if(e.equals(otherElement))
					continue;
				String otherName=otherElement.getName();
				Attribute otherNameAttr=otherElement.attribute("name");				
				if(otherNameAttr==null)
					continue;
				if(otherName.equals(elementName) && otherNameAttr.getValue().equals(nameAttr.getValue())){
					otherNameAttr.setValue(otherNameAttr.getValue()+(i++));
				}
			}
		}
	}
	/**
	 * Keeps only targetNamespace, set to newNamespace, and elementFormDefault, forced to
	 * qualified. It then binds the default namespace to newNamespace and sdo to commonj.sdo, so
	 * unprefixed QName values resolve to the default namespace.
	 */
	private static void setSchemaNamespaceAndClearAttribute(Element root,String newNamespace){
		Iterator<Attribute> it=root.attributes().iterator();
		while(it.hasNext()){
			Attribute attr=it.next();
			if(attr.getName().equals("targetNamespace")){
				attr.setValue(newNamespace);
			}else if(attr.getName().equals("elementFormDefault")){
				attr.setValue("qualified");
			}else{
				it.remove();
			}
		}
		root.additionalNamespaces().clear();
		root.addNamespace("", newNamespace);
		root.addNamespace("sdo", "commonj.sdo");
	}
	@SuppressWarnings("unchecked")
	private static void removeImportOrIncludeElement(Element root){
		Iterator<Element> ei=root.elements().iterator();
		while(ei.hasNext()){
			Element e=ei.next();
			if(e.getName().equals("import")||(e.getName().equals("include"))){
				ei.remove();
			}
		}
	}
	@SuppressWarnings("unchecked")
	private static void fillPrefixToList(Element root,List<String> prefixList) {
		for(Object o:root.attributes()){
			Attribute a=(Attribute)o;
			if(a.getName().startsWith("xmlns:")&&!prefixList.contains(a.getName().replaceFirst("xmlns:", "")))
				prefixList.add(a.getName().replaceFirst("xmlns:", ""));
		}
		for(Object o:root.additionalNamespaces()){
			Namespace ns=(Namespace)o;
			if(!StringUtil.isNullOrEmpty(ns.getPrefix())&&!prefixList.contains(ns.getPrefix()))
				prefixList.add(ns.getPrefix());
		}
	}
	@SuppressWarnings("unchecked")
	private static void removeAttributeValuePrefix(Element root,List<String> prefixList){
		Attribute baseAttr=root.attribute("base");
		Attribute typeAttr=root.attribute("type");
		fillPrefixToList(root,prefixList);
		if(baseAttr!=null){
			baseAttr.setValue(removeStringPrefix(baseAttr.getValue(),prefixList));
		}
		if(typeAttr!=null){
			typeAttr.setValue(removeStringPrefix(typeAttr.getValue(),prefixList));
		}
		for(Object o:root.elements()){
			Element e=(Element)o;
			removeAttributeValuePrefix(e,prefixList);
		}
	}
	/**
	 * Strips only a declared prefix before the first colon: with tns listed, tns:Order becomes
	 * Order, while foo:Bar and :x stay unchanged.
	 */
	private static String removeStringPrefix(String str,List<String> prefixList){
		if(StringUtil.isNullOrEmpty(str))
			return str;
		if(str.indexOf(':')>0){
			String strPrefix=str.substring(0,str.indexOf(':'));
			if(prefixList.contains(strPrefix))
				return str.substring(str.indexOf(':')+1);
		}
		return str;
	}

	
}
