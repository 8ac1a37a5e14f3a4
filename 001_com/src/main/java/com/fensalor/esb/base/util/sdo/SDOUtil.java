/*
 * Finds path expressions written as #{var/path} or ${var/path} in text and replaces each one with
 * the text form of the value it points to in a map of named SDO DataObjects. The main path is
 * parseSdoPaths → parsePath → SDOPath list → replaceTextWithSDOValue for each path →
 * transformObjectToText → a literal replaceFirst. It also builds SDO type and property
 * descriptions, walks a Type along a slash path, and appends xsd:appinfo elements to EclipseLink
 * types. genSampleXml uses createDo4Type and getSimpleType to fill an instance with sample values
 * from the static dataType map. The compiled patterns, dataType and the sdoPathMap cache are
 * static and shared by all callers.
 */
package com.fensalor.esb.base.util.sdo;

import com.fensalor.esb.base.common.PrimaryType;
import com.fensalor.esb.base.resource.process.model.common.MessageType;
import com.fensalor.esb.base.util.lang.StringUtil;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;
import commonj.sdo.helper.HelperContext;
import commonj.sdo.helper.TypeHelper;
import commonj.sdo.helper.XMLDocument;
import commonj.sdo.helper.XSDHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.persistence.sdo.SDOProperty;
import org.eclipse.persistence.sdo.SDOType;
import org.eclipse.persistence.sdo.helper.SDOHelperContext;
import org.w3c.dom.Element;

public class SDOUtil {
	/**
	 * The lookbehind and lookahead keep the braces out of the match, so m.group() returns only the
	 * path. Allowed characters are ASCII letters, digits, one fixed Unicode range and - _ / : @ [
	 * ] " ' . =. A path containing a space or other punctuation does not match. Example: "x
	 * #{msg/a.b} y" yields "msg/a.b".
	 */
	public static final String SDO_PATH_REGEX_SYSTEM = "(?<=#\\{)([a-zA-Z\u4e00-\u9fa5\\-_/:@0-9\\[\\]\"'\\.=]+)(?=})";	//#{xxx}内的path
	public static Pattern pathPatternSystem = Pattern.compile(SDO_PATH_REGEX_SYSTEM);	// 系统变量
	
	/**
	 * Uses the same character set as the system pattern, but the delimiters are "${" and "}".
	 */
	public static final String SDO_PATH_REGEX_TEMP = "(?<=\\$\\{)([a-zA-Z\u4e00-\u9fa5\\-_/:@0-9\\[\\]\"'\\.=]+)(?=})";	//${xxx}内的path
	public static Pattern pathPatternTemp = Pattern.compile(SDO_PATH_REGEX_TEMP);		// 临时变量
	
	/**
	 * Uses the same character set, delimited by "@{" and "}". Neither parseSdoPaths nor
	 * parseSdoPath applies it.
	 */
	public static final String TABLE_FIELD_VALUE_REGEX = "(?<=@\\{)([a-zA-Z\u4e00-\u9fa5\\-_/:@0-9\\[\\]\"'\\.=]+)(?=})";	//@{xxx}内的path
	public static Pattern pathPatternTableFieldValue = Pattern.compile(TABLE_FIELD_VALUE_REGEX);		// 表字段值
	
	/**
	 * getWrappedType looks up wrapper types in this namespace, and isBuiltInType compares a type's
	 * URI against it.
	 */
	public static final String BUILD_IN_TYPE_URI = "http://www.fensalor.com/esb/mf";
	
	/**
	 * genSampleXml returns null for a type with this name, and main skips such types.
	 */
	public final static String RootType = "DocumentRoot";
	
	/**
	 * Maps each commonj.sdo base type to a sample value that getSimpleType uses as filler. The map
	 * is mutable and shared. The Date entry holds the time at which the class was loaded.
	 */
	public static Map<QName, Object> dataType = new HashMap<QName, Object>();
	
	static {
		dataType.put(new QName("commonj.sdo", "Boolean"), true);
        dataType.put(new QName("commonj.sdo", "Byte"), (byte) 1);
        dataType.put(new QName("commonj.sdo", "Bytes"), "bytes".getBytes());
        dataType.put(new QName("commonj.sdo", "Character"), 'C');
        dataType.put(new QName("commonj.sdo", "Date"), new Date());
        dataType.put(new QName("commonj.sdo", "DateTime"), "2009-07-10T10:10:10");
        dataType.put(new QName("commonj.sdo", "Day"), "---10");
        dataType.put(new QName("commonj.sdo", "Decimal"), new BigDecimal(123));
        dataType.put(new QName("commonj.sdo", "Duration"), "P1998Y");
        dataType.put(new QName("commonj.sdo", "Double"), 123.123);
        dataType.put(new QName("commonj.sdo", "Float"), 12.12f);
        dataType.put(new QName("commonj.sdo", "Int"), 12);
        dataType.put(new QName("commonj.sdo", "Integer"), new BigInteger("123456789"));
        dataType.put(new QName("commonj.sdo", "Long"), 123456L);
        dataType.put(new QName("commonj.sdo", "MonthDay"), "--10-10");
        dataType.put(new QName("commonj.sdo", "Month"), "--10");
        dataType.put(new QName("commonj.sdo", "Short"), (short) 1);
        dataType.put(new QName("commonj.sdo", "String"), "String");
        dataType.put(new QName("commonj.sdo", "Strings"), "any characters seprated by whitespace");
        dataType.put(new QName("commonj.sdo", "Time"), "10:10:10");
        dataType.put(new QName("commonj.sdo", "Year"), "-1994");
        dataType.put(new QName("commonj.sdo", "YearMonth"), "-1994-10");
        dataType.put(new QName("commonj.sdo", "YearMonthDay"), "-1994-10-10");

        dataType.put(new QName("commonj.sdo", "URI"), "uri");
	}
	
	private SDOUtil() {
	}
	
	/**
	 * Maps a full input text to its parsed paths. Only the three-argument replaceTextWithSDOValue
	 * reads and writes it, and no code here removes entries, so each distinct text stays cached.
	 */
	private static ConcurrentHashMap<String, List<SDOPath>> sdoPathMap = new ConcurrentHashMap<String, List<SDOPath>>();	//用于缓存
	
	/**
	 * 解析文本得到内嵌的表达式的名称和表达式。如：${aaa/a.b.c} 或 #{bbb/c}
	 * @param text
	 * @return
	 */
	public static List<SDOPath> parseSdoPaths(String text) {
		// All #{} matches are added before any ${} matches. The list is therefore grouped by kind
		// and is not in text order. Example: "${a} #{b}" gives [#{b}, ${a}].
		List<SDOPath> sdoPaths = new ArrayList<SDOPath>();
		Matcher m = null;
		m = pathPatternSystem.matcher(text);
		while (m.find()) {
			String path = m.group();			//xxx/a.b
			sdoPaths.add(parsePath(path, "#"));	//得到某个# 或 $ 的SDOPath
		}
		
		m = pathPatternTemp.matcher(text);
		while (m.find()) {
			String path = m.group();			//xxx/a.b
			sdoPaths.add(parsePath(path, "$"));
		}
		return sdoPaths;
	}
	
	/**
	 * 给定文本，得到第一个#{}或${}中的SDOPath。如果没有，返回null;
	 * @param text
	 * @return
	 */
	public static SDOPath parseSdoPath(String text) {
		Matcher m = pathPatternSystem.matcher(text);
		if (m.find()) {
			String path = m.group();			//xxx/a.b
			return parsePath(path, "#");
		}
		m = pathPatternTemp.matcher(text);
		if (m.find()) {
			String path = m.group();			//xxx/a.b
			return parsePath(path, "$");
		}
		return null;
	}
	
	/**
	 * 根据path字符串得到某个${} or #{}中定义的SDOPath
	 * @param path
	 * @return
	 */
	public static SDOPath parsePath(String path, String startFlag) {
		// The test is > 0, so a path that starts with "/" is used whole as the variable name.
		// Example: "msg/a.b" gives variable "msg", child "a.b" and original "#{msg/a.b}". "msg//"
		// gives child "/".
		int indexOfSlash = path.indexOf('/');
		SDOPath sdoPath = new SDOPath();
		if (indexOfSlash > 0) {
			sdoPath.setVariableName(path.substring(0, indexOfSlash));
			sdoPath.setChildPath(path.substring(indexOfSlash + 1));
		} else {
			sdoPath.setVariableName(path);
		}
		// Rebuilds the exact expression text so that the replace step can find it again.
		sdoPath.setOriginalPath(startFlag + "{" + path + "}");
		return sdoPath;
	}
	
	/**
	 * 用path对应的值替换文本中第一处该path表达式
	 * @param msgs
	 * @param text
	 * @param scope
	 * @return
	 */
	public static String replaceTextWithSDOValue(Map<String, DataObject> msgs,
			String text, SDOPath path, HelperContext scope) {
		return replaceTextWithSDOValue(msgs, text, path, scope, null);
	}
	/**
	 * 用path对应的值替换文本中第一处该path表达式
	 * @param msgs
	 * @param text
	 * @param scope
	 * @param elementNames name为变量名，value为element name
	 * @return
	 */
	public static String replaceTextWithSDOValue(Map<String, DataObject> msgs,
			String text, SDOPath path, HelperContext scope, Map<String, String> elementNames) {
		DataObject dataObject = msgs.get(path.getVariableName());
		Object value = null;
		String elementName = null;
		// A child path of "/" means the whole DataObject is serialized as XML. elementNames is
		// consulted only in this case, so a caller can choose the root element name for each
		// variable.
		if (path.getChildPath().equals("/")) { // 若path中子路径为"/"，返回DataObject
			value = dataObject;
			if (elementNames != null) {
				elementName = elementNames.get(path.getVariableName());
			}
		} else {
			value = dataObject.get(path.getChildPath());
		}
		String textValue = transformObjectToText(value, scope, elementName);
		// Pattern.LITERAL stops brackets and dots in the expression from acting as regex syntax,
		// and quoteReplacement keeps $ and \ in the value literal. Only the first occurrence is
		// replaced. Because parsing produced one SDOPath per occurrence, "#{m/a}-#{m/a}" is fully
		// replaced by two passes.
		return Pattern.compile(path.getOriginalPath(), Pattern.LITERAL).matcher(text).replaceFirst(Matcher.quoteReplacement(textValue));
	}

	public static String replaceAllTextWithSDOValue(String text,
			Map<String, DataObject> msgs, HelperContext scope) {
		// Null or blank text is returned unchanged, without parsing.
		if (text == null || text.trim().equals("")) {
			return text;
		}
		List<SDOPath> fileSdoPaths = SDOUtil.parseSdoPaths(text);
		if (fileSdoPaths != null && fileSdoPaths.size() > 0) {
			text = replaceTextWithSDOValue(msgs, text, fileSdoPaths, scope);
		}
		return text;
	}

	public static String replaceTextWithSDOValue(Map<String, DataObject> msgs,
			String text, List<SDOPath> paths, HelperContext scope) {
		return replaceTextWithSDOValue(msgs, text, paths, scope, null);
	}


	/**
	 * 依次替换文本中所有给定的path表达式
	 * 
	 * @param msgs
	 * @param text
	 * @param scope
	 * @param elementNames name为变量名，value为element name
	 * @return
	 */
	public static String replaceTextWithSDOValue(Map<String, DataObject> msgs,
			String text, List<SDOPath> paths, HelperContext scope, Map<String, String> elementNames) {
		if (paths == null || paths.size() == 0) {
			return text;
		}
		// Each replacement works on the text left by the previous one, so the order of paths
		// determines which occurrence each pass consumes.
		for (SDOPath sdoPath : paths) {
			text = replaceTextWithSDOValue(msgs, text, sdoPath, scope, elementNames);
		}
		return text;
	}
	
	/** 根据给定的Object类型得到相应的字符串表示  */
	@SuppressWarnings("unchecked")
	public static String transformObjectToText(Object value, HelperContext scope){
		return transformObjectToText(value, scope, null);
	}

	/** 根据给定的Object类型得到相应的字符串表示  */
	@SuppressWarnings("unchecked")
	public static String transformObjectToText(Object value, HelperContext scope, String elementName){
		// A null value becomes "", so a missing child value leaves an empty gap in the text.
		if (value == null) {
			return "";
		}
		String text = null;
		if (value instanceof List) {
			// Each list element is followed by a space, including the last one. Example: [1, 2]
			// gives "1 2 ".
			elementName = null; // list的子对象不能用到父类的elementName
			List<?> list = (List<?>)value;
			StringBuffer buffer = new StringBuffer();
			for(Object object : list) {
				buffer.append(transformObjectToText(object, scope, elementName));
				buffer.append(" ");
			}
			text = buffer.toString();
		} else if (value instanceof DataObject) {
			DataObject dataObject = (DataObject) value;
			Type type = dataObject.getType();
			if (StringUtil.isNullOrEmpty(elementName)) {
				elementName = SDOUtil.getDefaultElementName(type);
			}
			// The element is saved in its type's namespace, under elementName or else the type's
			// default root element.
			text = scope.getXMLHelper().save(dataObject, type.getURI(),	elementName);
		} else if (value instanceof Date) {
			// A new formatter is created on each call, so no formatter instance is shared between
			// threads.
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			text = dateFormat.format((Date) value);
		} else if (value instanceof byte[]){
			// The bytes are decoded with the platform default charset. getValueAsBytes encodes
			// text as UTF-8.
			text = new String((byte[])value);
		} else {
			text = value.toString();
		}
		return text;
	}

	/** 将新的 AppInfo 追加到原来的 AppInfo 列表中 */
	@SuppressWarnings("unchecked")
	public static void setAppInfo(Type sdoType, String source, String content) {
		try {
			// The cast requires an EclipseLink SDOType. A different Type fails the cast, and the
			// catch below rethrows that failure as IllegalStateException. An existing list is
			// added to and then set back on the type.
			List<Element> appInfoElementsList = ((SDOType)sdoType).getAppInfoElements();
			if(appInfoElementsList == null){
				appInfoElementsList = new ArrayList<Element>();
			}
			// Builds a new DOM document for each call and creates the element in the XML Schema
			// namespace with the xsd prefix.
			Element appInfoElement = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()
					.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:appinfo");
			appInfoElement.setAttribute("source", source);
			appInfoElement.setTextContent(content);
			appInfoElementsList.add(appInfoElement);
			((SDOType)sdoType).setAppInfoElements(appInfoElementsList);
		} catch (Exception e) {
			// Wraps checked parser-configuration errors and cast failures in an unchecked
			// exception.
			throw new IllegalStateException(e);
		}
	}

	/** 将新的 AppInfo 追加到原来的 AppInfo 列表中 */
	@SuppressWarnings("unchecked")
	public static void setAppInfo(Property sdoProperty, String source, String content) {
		try {
			// Same steps as the Type overload, applied to an EclipseLink SDOProperty.
			List<Element> appInfoElementsList = ((SDOProperty)sdoProperty).getAppInfoElements();
			if(appInfoElementsList == null){
				appInfoElementsList = new ArrayList<Element>();
			}
			Element appInfoElement = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()
					.createElementNS("http://www.w3.org/2001/XMLSchema", "xsd:appinfo");
			appInfoElement.setAttribute("source", source);
			appInfoElement.setTextContent(content);
			appInfoElementsList.add(appInfoElement);
			((SDOProperty)sdoProperty).setAppInfoElements(appInfoElementsList);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
	
	public static String replaceTextWithSDOValue(Map<String, DataObject> msgs, String text, HelperContext scope) {
		// The get and the put are separate calls, so two threads may both parse the same text.
		// Both then store equal lists.
		List<SDOPath> paths = sdoPathMap.get(text);//从缓存里取
		if (paths == null) {
			paths = parseSdoPaths(text);
			sdoPathMap.put(text, paths);
		}
		for (SDOPath sdoPath : paths) {
			text = replaceTextWithSDOValue(msgs, text, sdoPath, scope, null);
		}
		return text;
	}
	
	/**
	 * A null value gives an empty array, and a DataObject gives its XML encoded as UTF-8. A Date
	 * is formatted and encoded with the platform charset. A byte[] is returned as the same array,
	 * and any other value is encoded from toString() as UTF-8.
	 */
	public static byte[] getValueAsBytes(Map<String, DataObject> msgs,SDOPath path, HelperContext scope){
		Object value = getValueAsObject(msgs, path);
		byte[] res = null;
		try{
			if (value == null) {
				res = new byte[0];
			} else if (value instanceof DataObject) {
				DataObject dataObject = (DataObject) value;
				Type type = dataObject.getType();
				res = scope.getXMLHelper().save(dataObject, type.getURI(),getDefaultElementName(type)).getBytes("UTF-8");
			} else if (value instanceof Date) {
				DateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				res = dateFormat
						.format((Date) value).getBytes();
			} else if (value instanceof byte[]) {
				res = (byte[])value;
			} else{
				res = value.toString().getBytes("UTF-8");
			}
		}catch(UnsupportedEncodingException e){
		}
		return res;
	}
	
	public static Object getValueAsObject(Map<String, DataObject> msgs,SDOPath path){
		// Unlike replaceTextWithSDOValue, a variable that is absent from msgs is reported by name.
		DataObject variable = msgs.get(path.getVariableName());
		if(variable == null){
			throw new IllegalArgumentException(
					"Cann't find variable:" + path.getVariableName());
		}
		
        Object value = null;
		if (path.getChildPath().equals("/")) {
			value = variable;
		} else {
			value = variable.get(path.getChildPath());
		}
		return value;
	}
	
	
	public static DataObject addPropertyDescription(DataObject containerTypeDescription, Object propertyType, String propertyName){
		// containerTypeDescription is a commonj.sdo Type DataObject such as createTypeDescription
		// returns. createDataObject("property") adds a new entry to its property list.
		DataObject property = containerTypeDescription.createDataObject("property");
		property.set("type", propertyType);
		property.setString("name", propertyName);
		return property;
	}
	
	public static void addPropertyByPrimaryType(HelperContext scope, DataObject dataDesc, String name, PrimaryType type){
		DataObject propDesc = null;
		// Each case maps one PrimaryType to the SDOTypes constant with the same name.
		switch(type){
		case BOOLEAN:
			propDesc = addPropertyDescription(dataDesc, SDOTypes.BOOLEAN, name);
			break;
		case BYTE:
			propDesc = addPropertyDescription(dataDesc, SDOTypes.BYTE, name);
			break;
		case DOUBLE:
			propDesc = addPropertyDescription(dataDesc, SDOTypes.DOUBLE, name);
			break;
		case FLOAT:
			propDesc = addPropertyDescription(dataDesc, SDOTypes.FLOAT, name);
			break;
		case INT:
			propDesc = addPropertyDescription(dataDesc, SDOTypes.INT, name);
			break;
		case LONG:
			propDesc = addPropertyDescription(dataDesc, SDOTypes.LONG, name);
			break;
		case SHORT:
			propDesc = addPropertyDescription(dataDesc, SDOTypes.SHORT, name);
			break;
		case STRING:
			propDesc = addPropertyDescription(dataDesc, SDOTypes.STRING, name);
			break;
		default:
			break;
		}
		// Sets the SDO xmlElement open-content property to true, so the property is serialized as
		// an XML element rather than an attribute.
		propDesc.set(getXmlElement(scope), true);
	}
	
	
	public static Property getXmlElement(HelperContext scope){
		return scope.getTypeHelper().getOpenContentProperty("commonj.sdo/xml", "xmlElement");
	}
	
	public static MessageType parseDataType(Type type, String path){
		// The result is BINARY only when the path resolves to the Bytes data type. Every other
		// type gives TEXT, including complex types.
		Type valueType = parseValueType(type, path);
		if(valueType.isDataType()){
			if (valueType.equals(SDOTypes.BYTES))
				return MessageType.BINARY;
		}
		
		return MessageType.TEXT;
	}
	private static String parseProperty(String childPath){
		// Cuts at the first '.' and then at the first '['. Example: "item[2].x" becomes "item[2]"
		// and then "item".
		int index = childPath.indexOf('.');
		if (index > 0)
			childPath = childPath.substring(0, index);
		index = childPath.indexOf('[');
		if (index > 0) {
			childPath = childPath.substring(0, index);
		}
		return childPath;
	}
	@SuppressWarnings("unchecked")
	public static <T> T createSDOObject(HelperContext scope, Class<T> clz) {
		return (T) scope.getDataFactory().create(clz);
	}
	
	public static Type parseValueType(Type type, String path){
		// The recursion stops at a data type or when the path is "" or "/".
		if(type.isDataType() || path.equals("") || path.equals("/")){
			return type;
		}
		//判断是否是文本节点
		if(type.isSequenced() && "_mixedTextValue".equals(path)) 
		{
			return SDOTypes.STRING;
		}
		// Splits at the first '/' and resolves one property per step. Example: "a/b[1]/c" looks up
		// "a" and then recurses with "b[1]/c".
		int index = path.indexOf('/');
		String property = null;
		if(index < 0){
			property = parseProperty(path);
			return parseValueType(type.getProperty(property).getType(), "");
		}
		property = parseProperty(path.substring(0, index));
		return parseValueType(type.getProperty(property).getType(), path.substring(index+1));
		
	}
	
	public static Type getWrappedType(HelperContext scope, Type valueType){
		// A complex type is returned unchanged. A data type T is looked up as "TObject" in the
		// built-in namespace, for example "Int" gives "IntObject", and StringObject is used when
		// no such type exists.
		if(!valueType.isDataType())
			return valueType;

		TypeHelper typeHelper = scope.getTypeHelper();
		Type wrappedType = typeHelper.getType(BUILD_IN_TYPE_URI, valueType.getName()+"Object");
		if(wrappedType == null)
			wrappedType = typeHelper.getType(BUILD_IN_TYPE_URI, "StringObject");
		return wrappedType;
	}
	
	public static DataObject createTypeDescription(HelperContext scope, String typeUri, String typeName){
		DataObject typeDesc = scope.getDataFactory().create("commonj.sdo", "Type");
		typeDesc.set("name", typeName);
		typeDesc.set("uri", typeUri);
		return typeDesc;
	}
	
	/**
	 * 该类型的默认根Element
	 * @param type 被load的类型
	 * @return Element的名称
	 */
	public static String getDefaultElementName(Type type){
		// The cast requires an EclipseLink SDOType. A null or blank default root element falls
		// back to the type name.
		String name = ((SDOType)type).getXmlDescriptor().getDefaultRootElement();
		if(name == null || name.trim().equals(""))
			name = type.getName();
		return name;
	}
	
	public static boolean isTypeEqual(Type leftType, Type rightType) {
		// The identity check also covers the case where both arguments are null.
		if (leftType == rightType) {
			return true;
		} else if (leftType == null || rightType == null) {
			return false;
		} else if (leftType.getName().equals(rightType.getName())
				&& leftType.getURI().equals(rightType.getURI())) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isBuiltInType(Type qryType) {
		if(qryType == null){
			return false;
		}
		return BUILD_IN_TYPE_URI.equals(qryType.getURI());
	}
	
	//由临时变量的值来表示使用变量的值的枚举变量
	public enum SDOVariableType implements java.io.Serializable {
		PROCESS_VARIABLE,TABLE_FIELD,TABLE_FIELD_VALUE,NO_VARIABLE
	}
	
	/**
	 * 生成对应type的解析xml
	 * @param type
	 * @return 解析出来的xml字符串
	 */
	public static String genSampleXml(HelperContext scope, Type type){
		return genSampleXml(scope, type, null);
	}
	/**
	 * 生成对应type的解析xml
	 * @param scope
	 * @param type
	 * @param elementName 指定解析出的xml的根Element Name
	 * @return 解析出来的xml字符串
	 */
	public static String genSampleXml(HelperContext scope, Type type, String elementName){
		// A data type gives the text of its sample value, not XML.
		if(type.isDataType()){
				return getSimpleType(type).toString();
		}else{
			if(RootType.equals(type.getName())){
				return null;
			}
			try{
				// An abstract type gives this marker text instead of XML.
				if(type.isAbstract()){
					return "Type is Abstract";
				}
				
						DataObject gp = scope.getDataFactory().create(type);
				
						// Each top-level property starts a new counter map that already holds 1
						// for itself. The expansion limit therefore applies within one top-level
						// branch and is not shared across branches.
						for(Object obj:type.getProperties()){
							Property p = (Property)obj;
							Map<Property, Integer> map = new HashMap<Property, Integer>();
							map.put(p, 1);
							createDo4Type(gp, scope, p, map);
						}

				if(elementName==null||elementName.equals("")){
					elementName= getDefaultElementName(gp.getType());
				}
				
				return scope.getXMLHelper().save(gp, gp.getType().getURI(), elementName);
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
		}
	}
	
	/**
	 * Fills parent recursively with sample values for pro. The times map counts how often each
	 * property has been expanded in the current branch.
	 */
	private static void createDo4Type(DataObject parent, HelperContext scope, Property pro, Map<Property, Integer> times){
		Type type = pro.getType();
        boolean isMany = pro.isMany();
        // A data-type property gets its sample value, wrapped in a one-element list when it is
        // many-valued. A type with no sample value is left unset.
        if(type.isDataType()){
        	Object obj = getSimpleType(type);
        	if (obj != null) {
        		if (isMany) {
        			List list = new ArrayList();
        			list.add(obj);
        			parent.set(pro, list);
        		} else {
        			parent.set(pro, obj);
        		}
          	}
        }else{
        	// An abstract complex type cannot be instantiated, so the property is left unset.
        	if(type.isAbstract()){
        		return ;
        	}
        	
        	DataObject dataobj = scope.getDataFactory().create(type);
        	List list = type.getProperties();
			for (Object obj : list) {
				Property property = (Property) obj;
				
				// 限制同一属性的展开次数，避免递归类型无限生成
				Integer time = times.get(property);
				// Example: a top-level property seeded at 1 that recurs inside itself is counted
				// 2, 3 and 4. Its next occurrence is skipped, so recursion ends.
				if(time != null && time >= 4){
					continue;
				}else{
					if(time == null){
						time = 0;
					}
					time++;
					times.put(property, time);
				}
				
        		createDo4Type(dataobj, scope, property, times);
        	}
			
			// A many-valued property receives a one-element list holding the new object.
			if(pro.isMany()){
        		List proList = new ArrayList();
        		proList.add(dataobj);
        		parent.setList(pro, proList);
        	}else{
        		parent.set(pro, dataobj);
        	}
        }
	}
	
	
	
	 private static Object getSimpleType(Type type) {
	        // Tries an exact QName match first. Otherwise it checks each base type directly and
	        // then, through recursion, that base type's own base types, returning the first match
	        // found.
	        Object obj = dataType.get(new QName(type.getURI(), type.getName()));
	        if (obj == null) {
	            List<Type> superTypes = type.getBaseTypes();
	            for (Type superType : superTypes) {
	                obj = dataType.get(new QName(superType.getURI(), superType.getName()));
	                if (obj != null) {
	                	// An XSD list type gets a two-element list of the same sample. Example: a
	                	// base of Int gives [12, 12].
	                	if (type instanceof SDOType && ((SDOType)type).isXsdList()) {
	    					ArrayList ls = new ArrayList();
	    					ls.add(obj);
	    					ls.add(obj);
	    					return ls;
	    				}
	                	return obj;
	                }
	                if (!superType.getBaseTypes().isEmpty()) {
	                	obj = getSimpleType(superType);
		                if (obj != null) {
		                	if (type instanceof SDOType && ((SDOType)type).isXsdList()) {
		    					ArrayList ls = new ArrayList();
		    					ls.add(obj);
		    					ls.add(obj);
		    					return ls;
		    				}
		                	return obj;
		                }
	                }
	            }
	        }
	        return obj;
	    }
	 
	/**
	 * Manual check: defines types from a local XSD file, prints each property's name and type
	 * name, and prints every non-root type as an empty UTF-8 XML document.
	 */
	public static void main(String[] args) {
		Class s=Integer.class;
		System.out.println(s);
		try {
			HelperContext scope = new SDOHelperContext();
			XSDHelper xsdHelper = scope.getXSDHelper();
			File f = new File("D:\\AESB\\runtime-New_configuration\\esbDomain7_2sfu0l_LiuCheng7\\xsd\\aaaa.xsd");
			URL url = f.toURL();
			List<Type> types = xsdHelper.define(url.openStream(), null);
			int size = types.size();
			 System.out.println(size+" (size)");
			 for (Type type : types) {
			    if(RootType.equals(type.getName())){
			    	continue;
			    } 
	
				DataObject gp = scope.getDataFactory().create(type);
				for(Object obj:type.getProperties()){
					Property p = (Property)obj;
					System.out.println(p.getName());
					System.out.println(p.getType().getName());
				}
				
		    	// Uses the type name as the root element. genSampleXml uses getDefaultElementName
		    	// instead.
		    	XMLDocument xmlDocument = scope.getXMLHelper().createDocument(gp, gp.getType().getURI(), gp.getType().getName());
		    	xmlDocument.setEncoding("UTF-8");
		    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
		    	scope.getXMLHelper().save(xmlDocument, bos, null);
		    	String xml = new String(bos.toByteArray(), "utf-8");
		    	System.out.println(xml);
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	 
}
