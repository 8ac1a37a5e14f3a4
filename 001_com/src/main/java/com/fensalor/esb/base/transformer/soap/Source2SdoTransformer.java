/*
 * Builds an SDO DataObject of a given type from the elements of a SOAP body by recursion.
 * Attributes and child elements are matched to the type's properties by local name. Simple values
 * are set from text, and complex values recurse. When there is more than one body element, the
 * elements are indexed by their id attribute. A child carrying an href such as #ref1 is then
 * replaced by the indexed element before it is converted. Only the first body element is converted
 * directly, and the index is kept in a field filled by transform.
 */
package com.fensalor.esb.base.transformer.soap;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.util.Base64;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;
import commonj.sdo.helper.HelperContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.persistence.sdo.SDOProperty;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * 将SOAP body中的元素转换成SDO DataObject，支持顺序型的sdo和base64Binary类型。
 * 多个body元素时按id属性解析href引用。
 */
public class Source2SdoTransformer{
	private HelperContext scope;
	/**
	 * Maps each id attribute to its body element. It stays null on a new instance given a single
	 * element, and that null turns off href resolution in getRealElement.
	 */
	private Map<String, Element> bodyElements;
	
	public Source2SdoTransformer(HelperContext scope) {
		this.scope = scope;
	}
	
	public DataObject transform(List<Element> bodyElements2,Type outType) throws ESBException{
		if(bodyElements2.size()>1){
			bodyElements = new HashMap<String, Element>(bodyElements2.size());
			for(Element el : bodyElements2){
				String id = el.getAttribute("id");
				// Elements with the same id value overwrite one another, and the last one wins.
				bodyElements.put(id,el);
			}
			bodyElements = bodyElements.isEmpty()?null:bodyElements;
		}
		// The first element is the root of the result; an empty list throws
		// IndexOutOfBoundsException.
		return transformNode2DO(scope, bodyElements2.get(0), outType);
	}
	
	private DataObject transformNode2DO(HelperContext scope,Element node,Type type) throws ESBException {
		DataObject obj = scope.getDataFactory().create(type);
		Property property;
		NodeList nodes;
		Node child;
		String name;
		Element element;
		
		// For types in the org.eclipse.persistence.sdo URI, the whole text content goes into the
		// value property, and no attributes or children are read.
		if(type.getURI().equals("org.eclipse.persistence.sdo") || obj.getType().getURI().equals("org.eclipse.persistence.sdo")){
			obj.set("value",node.getTextContent());
			return obj;
		}
		
		// An element named EncryptedData is refused, so its content must be decrypted before it
		// reaches this code.
		if(node.getLocalName().equals("EncryptedData")) throw new ESBException(ExceptionCode.BASE_UTIL_TRANSFORMER,"服务没有解密");
		// 处理属性
		for(int i=0,length=node.getAttributes().getLength(); i<length; i++){
			// Only attributes whose names match a property of the type are set, as plain strings;
			// the rest are ignored.
			Attr attr = (Attr)node.getAttributes().item(i);
			name = attr.getName();
			property = type.getProperty(name);
			if(property!=null)obj.set(name, attr.getValue());
		}
		// 处理子元素
		nodes = node.getChildNodes();
		for(int i=0,length=nodes.getLength(); i<length; i++){
			child = nodes.item(i);
			if(child instanceof Attr){
				Attr attr = (Attr)child;
				name = attr.getName();
				property = type.getProperty(name);
				if(property!=null)obj.set(name, attr.getValue());
				continue;
			}if(child instanceof Text){
				// Text is kept only when the object has a sequence, where it is added as mixed
				// text; otherwise it is dropped.
				if(obj.getSequence()!=null)obj.getSequence().addText(((Text)child).getWholeText());
			}else if(child instanceof Element){
				element = (Element)child;
				name = element.getLocalName();
				property = type.getProperty(name);
				if(property!=null){
					Type propertyType = property.getType();
					if( propertyType.isDataType() ){
						String textContent = element.getTextContent();
						if(property.isMany()){
							// A many-valued simple property appends each repeated element's text
							// to the current list, then sets the list back.
							List list = obj.getList(property);
							if(list==null) list = new ArrayList();
							list.add(textContent);
							obj.set(name, list);
						}else{
							// An empty text is ignored unless the property type is named String.
							// So an empty element leaves a number property unset, but gives a
							// String property an empty string.
							if(!StringUtil.isNullOrEmpty(textContent) || propertyType.getName().equals("String") ){
								if(property instanceof SDOProperty){
									SDOProperty sdoType = (SDOProperty) property;
									if(sdoType.getXsdType()!=null){
										String xsdType = sdoType.getXsdType().getLocalPart();
										// When the schema type is base64Binary and the instance
										// class is byte[], whose class name is [B, the text is
										// decoded to bytes. A decoding error becomes an
										// ESBException.
										if("base64Binary".equals(xsdType) && "[B".equals(sdoType.getType().getInstanceClassName())){
											byte[] content = null;
											try {
												content = Base64.decode(element.getTextContent());
												obj.set(name, content);
											} catch (Exception e) {
												throw new ESBException(ExceptionCode.RUNTIME_PROCESS,"base64 处理出错");
											}
										}else{
											// Every other simple value is set as the raw element
											// text.
											obj.set(name, element.getTextContent());
										}
									}else{
										obj.set(name, element.getTextContent());
									}
								}else{
									obj.set(name, element.getTextContent());
								}
							}
						}
					}else if(property.isMany()){
						List list = obj.getList(property);
						if(list==null) list = new ArrayList();
						// A many-valued complex property resolves href, converts the child
						// recursively with the property's type, and appends the result.
						list.add( transformNode2DO(scope, getRealElement(element), propertyType) );
						obj.set(name, list);
					}else{
						// A single complex property follows href in the same way and stores the
						// converted child.
						obj.set(name, transformNode2DO(scope, getRealElement(element), propertyType));
					}
				}else{
					// An element with no matching property falls back to the type's first
					// property. If that property is many-valued, the content is appended to it, so
					// array items whose element names differ from the property still fill the
					// list. Otherwise the element is dropped.
					Property prop = (Property)type.getProperties().get(0);
					if(prop!=null && prop.isMany()){
						List list = obj.getList(prop);
						if(list==null) list = new ArrayList();
						if(prop.getType().isDataType()){
							// A simple item is converted from its text to the property type by the
							// data helper.
							list.add(scope.getDataHelper().convert(prop.getType(), getRealElement((Element)child).getTextContent()));
						}else{
							DataObject tmpObj = transformNode2DO(scope, getRealElement(element), prop.getType());
							list.add(tmpObj);
						}
						obj.set(prop,list);
					}
				}
			}
		}
		return obj;
	}
	
	/**
	 * Follows an href reference by stripping one leading #, so #id1 becomes id1, then looks up
	 * that body element. It returns the element unchanged if there is no index, if href is empty,
	 * or if no element has that id.
	 */
	private Element getRealElement(Element element){
		if(bodyElements==null)return element;
		String id = element.getAttribute("href");
		if(StringUtil.isNullOrEmpty(id)) return element;
		id = id.replaceFirst("^#", "");
		Element result = bodyElements.get(id);
		if(result==null) return element;
		return result;
	}
	
}
