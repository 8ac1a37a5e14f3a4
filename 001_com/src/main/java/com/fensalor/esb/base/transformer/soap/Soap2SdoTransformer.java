/*
 * Turns a SOAP message into an SDO DataObject. The element children of the SOAP body are collected
 * in document order and passed to a new Source2SdoTransformer that uses the stored helper context.
 * That transformer builds an object of the requested type from the first element and resolves href
 * references against the others.
 */
package com.fensalor.esb.base.transformer.soap;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;

import commonj.sdo.DataObject;
import commonj.sdo.Type;
import commonj.sdo.helper.HelperContext;

import java.util.ArrayList;
import java.util.List;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Soap2SdoTransformer {
	HelperContext helperScope;
	DataObject originalDO;
	
	public Soap2SdoTransformer(HelperContext helperScope,DataObject originalDO) {
		this.helperScope = helperScope;
		this.originalDO = originalDO;
	}
	
	public DataObject transform(SOAPMessage soapMessage,Type outType) throws ESBException{
		try{
			List<Element> bodyElements = resolveSoapBodyContent(soapMessage);
			// A new Source2SdoTransformer is made on each call, so its id-to-element map never
			// carries over from one message to the next.
			return new Source2SdoTransformer(helperScope).transform(bodyElements,outType);
		}catch (Exception e) {
			// Every exception is wrapped here, including the IndexOutOfBoundsException raised when
			// the body has no element children.
			throw new ESBException(ExceptionCode.BASE_UTIL_TRANSFORMER,"can NOT transform soapMessage to DataObject: ",e);
		}
	}

	public List<Element> resolveSoapBodyContent(SOAPMessage soapMessage)	throws SOAPException {
		try {
			SOAPBody requestBody = soapMessage.getSOAPBody();
			NodeList nodes = requestBody.getChildNodes();
			List<Element> result = new ArrayList<Element>();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				// Whitespace text, comments and other non-element nodes between body entries are
				// skipped.
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					result.add(((Element) node));
				}
			}
			return result;
		} catch (SOAPException e) {
			throw new SOAPException("can NOT resolve SOAPMessage request as a Node",e);
		}
	}

}
