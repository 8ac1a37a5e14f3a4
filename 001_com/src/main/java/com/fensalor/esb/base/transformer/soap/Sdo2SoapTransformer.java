/*
 * Builds a SOAP message whose body holds the XML form of an SDO DataObject. transform makes an
 * empty message and then takes one of two paths. It can write the whole object as one element
 * named by a type, through appendDataObject. Or it can walk the object's set properties and write
 * each value as its own body element through appendValue, which hands any DataObject value back to
 * appendDataObject. The HelperContext given to the constructor supplies the XSD names, the date
 * text and the XML marshalling for every step, and any SOAP, IO or runtime failure comes out as an
 * ESBException.
 */
package com.fensalor.esb.base.transformer.soap;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;
import commonj.sdo.helper.HelperContext;
import commonj.sdo.helper.XMLDocument;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 将SDO DataObject转换成SOAP 1.1请求消息，与Soap2SdoTransformer相反。
 */
public class Sdo2SoapTransformer {

	/**
	 * Supplies the XSD element names, the date formatting and the XML marshaller that every append
	 * step uses.
	 */
	private HelperContext scope;

	public Sdo2SoapTransformer(HelperContext scope) {
		this.scope = scope;
	}

	/**
	 * 生成SOAP消息。
	 * 
	 * @param in 请求数据，null时生成空的body
	 * @param rpcOrWrapped true时in本身是body中唯一的元素（RPC或document/literal wrapped的包装元素），
	 *            元素名和命名空间取自类型；false时in的每个已设置的属性各成为body中的一个元素
	 * @param type 包装元素的类型，null时用in的类型
	 * @return SOAP消息
	 * @throws ESBException 转换失败
	 */
	public SOAPMessage transform(DataObject in, boolean rpcOrWrapped, Type type) throws ESBException {
		try {
			SOAPMessage message = MessageFactory.newInstance().createMessage();
			SOAPBody body = message.getSOAPBody();
			if (in != null) {
				if (rpcOrWrapped) {
					// The wrapper element takes its namespace and local name from the type: a type
					// with URI "urn:x" and name "Req" gives a body element Req in urn:x.
					Type wrapperType = type != null ? type : in.getType();
					appendDataObject(body, in, wrapperType.getURI(), wrapperType.getName());
				} else {
					appendParts(body, in);
				}
			}
			// Brings the message up to date with the body just built before it is returned.
			message.saveChanges();
			return message;
		} catch (SOAPException e) {
			throw new ESBException(ExceptionCode.BASE_UTIL_TRANSFORMER, "can NOT transform DataObject to soapMessage: ", e);
		} catch (IOException e) {
			throw new ESBException(ExceptionCode.BASE_UTIL_TRANSFORMER, "can NOT transform DataObject to soapMessage: ", e);
		} catch (RuntimeException e) {
			throw new ESBException(ExceptionCode.BASE_UTIL_TRANSFORMER, "can NOT transform DataObject to soapMessage: ", e);
		}
	}

	/**
	 * Each set property of the DataObject becomes one body element; many-valued properties give
	 * one element per value.
	 */
	private void appendParts(SOAPBody body, DataObject in) throws IOException {
		for (Object o : in.getInstanceProperties()) {
			Property property = (Property) o;
			// Skips unset properties, so their default values are not written into the body.
			if (!in.isSet(property)) {
				continue;
			}
			String uri = scope.getXSDHelper().getNamespaceURI(property);
			String name = scope.getXSDHelper().getLocalName(property);
			// When the property has no XSD local name, its SDO name is used, which gives an
			// element in the namespace from the XSD helper.
			if (name == null) {
				name = property.getName();
			}
			if (property.isMany()) {
				// Each value of a many-valued property becomes its own sibling element with the
				// same name; a list of three values gives three elements.
				for (Object value : (List<?>) in.getList(property)) {
					appendValue(body, value, uri, name);
				}
			} else {
				appendValue(body, in.get(property), uri, name);
			}
		}
	}

	private void appendValue(SOAPBody body, Object value, String uri, String name)
			throws IOException {
		if (value instanceof DataObject) {
			appendDataObject(body, (DataObject) value, uri, name);
			return;
		}
		Document owner = body.getOwnerDocument();
		// An empty URI is treated like null, so the element gets no namespace.
		Element element = (uri == null || uri.length() == 0) ? owner.createElementNS(null, name) : owner
				.createElementNS(uri, name);
		if (value instanceof Date) {
			// A Date is written as xsd:dateTime text by the SDO DataHelper rather than by
			// Date.toString.
			element.setTextContent(scope.getDataHelper().toDateTime((Date) value));
		} else if (value instanceof byte[]) {
			// A byte array is written as Base64 text: the bytes {1, 2, 3} give "AQID".
			element.setTextContent(DatatypeConverter.printBase64Binary((byte[]) value));
		} else if (value != null) {
			element.setTextContent(value.toString());
		}
		body.appendChild(element);
	}

	private void appendDataObject(SOAPBody body, DataObject dataObject, String uri, String name) throws IOException {
		XMLDocument xmlDocument = scope.getXMLHelper().createDocument(dataObject, uri, name);
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// Uses a fresh namespace-aware document so the marshalled element keeps its
			// namespaces.
			document = factory.newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			// Wrapped as an IOException so that transform reports the failure as an ESBException.
			throw new IOException(e);
		}
		// The SDO marshaller writes into the given document; its element is then copied into the
		// SOAP body.
		scope.getXMLHelper().save(xmlDocument, new DOMResult(document), null);
		Node node = document.getDocumentElement();
		// A DOM node cannot be appended to another document's tree, so the element is
		// deep-imported into the SOAP document first.
		body.appendChild(body.getOwnerDocument().importNode(node, true));
	}
}
