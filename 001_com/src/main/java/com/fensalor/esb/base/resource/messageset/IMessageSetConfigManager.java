/*
 * Contract for managing message sets by category and type: create one from a file name and model
 * bytes, list names, check existence, fetch content for a version, delete singly, on an action or
 * by whole category, and check a schema or WSDL URL. The ImplClass annotation names the
 * implementing class and an AOP listener class.
 */
package com.fensalor.esb.base.resource.messageset;

import com.fensalor.esb.base.category.CategoryInfo;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.common.wrapper.DTOWrapper;
import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.usermanager.ESBAopListener;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.List;

@ImplClass(className = "com.fensalor.esb.config.messageset.MessageSetConfigManager", aopListenerClass = ESBAopListener.class)
public interface IMessageSetConfigManager {

	/**
	 * Kind of source loadSchemaInfo checks; getName returns the lowercase label, such as "wsdl",
	 * while name() returns "WSDL".
	 */
	public static enum PROXY_TYPE {
		XSD("xsd"), WSDL("wsdl");

		private String name;

		private PROXY_TYPE(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Takes the category, resource type, a file name and the message set name with its raw model
	 * bytes.
	 */
	public boolean create(CategoryInfo cinfo, CategoryType type, String ifile,
			String messageSetName, byte[] modelData) throws ESBException;

	public List<String> listMessageSetNames(CategoryInfo cinfo,
			CategoryType type) throws ESBException;

	public boolean exists(String name, CategoryType type, String categoryName)
			throws ESBException;

	public byte[] getMessageSet(String name, CategoryType type,
			String categoryName, String version) throws ESBException;

	public boolean delete(String name, CategoryType type, String categoryName)
			throws ESBException;

	public boolean deleteIfCanAction(String name, CategoryType type,
			String categoryName, String action) throws ESBException;

	public boolean deleteCategory(CategoryInfo cinfo, CategoryType type)
			throws ESBException, IOException;
	/**
	 * 判断消息集合是否合法
	 * @param wsdlUrl  待判断的xml或wsdl文件，可以包含第二层依赖
	 * @param type 判断类型，xsd或者wsdl
	 * @return
	 * @throws ESBException
	 */
	public DTOWrapper<? extends Serializable> loadSchemaInfo(URL wsdlUrl,
			PROXY_TYPE type) throws ESBException;
}
