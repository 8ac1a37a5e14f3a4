/*
 * Reads and writes MBean attributes over a JMX connection, carrying values as strings.
 * getMBeanAttributes records each value's class name as the type, and modifyMBeanAttribute uses
 * that type to convert a string back before setting it.
 */
package com.fensalor.esb.base.util;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.monitor.model.mbean.MBeanAttribute;
import com.fensalor.esb.base.monitor.model.mbean.MBeanModel;
import com.fensalor.esb.base.transformer.TransformerHelper;
import com.fensalor.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

public class MBeanUtil {
	
	private final static Logger logger = Logger.getLogger(MBeanUtil.class.getName());
	
	public static List<MBeanAttribute> getMBeanAttributes(MBeanServerConnection connection,MBeanModel beanInfo){
		// A null model gives null rather than an empty list.
		if(beanInfo==null) return null;
		List<MBeanAttribute> mBeanValues=new ArrayList<MBeanAttribute>();
		
		List<MBeanAttribute> attributes = beanInfo.getAttributes();
		String[] atts = new String[attributes.size()];
		for(int i=0;i<attributes.size();i++){
			atts[i] = attributes.get(i).getName();
		}
		try {
			ObjectName objectName = new ObjectName(beanInfo.getObjectName());
			// The bulk read returns only the attributes the server could read, so the result may
			// hold fewer entries than were requested.
			AttributeList attributeList = connection.getAttributes(objectName, atts);
			MBeanAttribute mBeanAttr =null;
			for(Object o:attributeList){
				Attribute attr=(Attribute)o;
				// The value shown is fetched again one attribute at a time, while the type comes
				// from the bulk result; a null bulk value leaves the type unset.
				Object obj = connection.getAttribute(objectName, attr.getName());
				mBeanAttr=new MBeanAttribute();
				mBeanAttr.setName(attr.getName());
				if(attr.getValue()!=null)
					mBeanAttr.setType(attr.getValue().getClass().getName());
				
				if(obj!=null)
					mBeanAttr.setValue(obj.toString());
				else
					mBeanAttr.setValue("");
				mBeanValues.add(mBeanAttr);
			}
		} catch (Exception e) {
			logger.error("获取MBean列表出错",e);
		}
		
		return mBeanValues;
	}
	
	public static void modifyMBeanAttribute(MBeanServerConnection connection,String mBeanObjectName,MBeanAttribute newBeanAttribute) throws ESBException{
		Attribute attribute = null;
		Object o = null;
		// With a type, Class.forName loads it and TransformerHelper converts the string; a load or
		// conversion failure becomes an ESBException with the MONITOR code. Without a type, the
		// raw string is set.
		if(newBeanAttribute.getType()!=null){
			try {
				o = TransformerHelper.transform(newBeanAttribute.getValue(), Class.forName(newBeanAttribute.getType()));
			} catch (Exception e) {
				logger.error("加载MBean Type Class 出错："+newBeanAttribute.getType(),e);
				throw new ESBException(ExceptionCode.MONITOR,"加载MBean Type Class 出错："+newBeanAttribute.getType(),e);
			}
		}else{
			o =newBeanAttribute.getValue(); 
		}
		
		attribute = new Attribute(newBeanAttribute.getName(), o);
		try {
			ObjectName objectName = new ObjectName(mBeanObjectName);
			connection.setAttribute(objectName, attribute);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.MONITOR,"设置MBean属性时出错："+newBeanAttribute.getName(),e);
		}
	}
}
