package com.fensalor.esb.config.messageset;

import com.fensalor.esb.base.common.wrapper.DTOWrapper;
import com.fensalor.esb.base.exception.ESBException;

import java.io.Serializable;
import java.net.URL;

/**
 * wsdl或xsd 的客户端 skeleton
 */
public interface DesignerNetProxy
{
	//xsd 解析器
	public static final XSDDesignerNetProxy 		xsdDesignerNetProxy		= new XSDDesignerNetProxy();
	//wsdl 解析器
	public static final WSDLDesignerNetProxy 	wsdlDesignerNetProxy 	= new WSDLDesignerNetProxy();
	
	/**
	 * 提供基于URL的解析
	 */
	public DTOWrapper<? extends Serializable> invoke(URL url)
			throws ESBException;
}
