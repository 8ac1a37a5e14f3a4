/*
 * Reads WSDL documents through pooled readers and works out, for each binding operation, the SDO
 * types and element names of its input, output and fault messages. Readers come from a get method
 * and go back through the matching release method so later calls reuse them; readWSDL pairs the
 * two in a finally block. A caller typically reads a Description, picks a Service by local name,
 * maps its SOAP-over-HTTP endpoints and asks for the binding style. It then passes that style
 * string and a HelperContext to the per-operation lookups. In document style the answer comes from
 * the first message part; in any other style it comes from the names of the binding operation, its
 * output or its first fault.
 */
package com.fensalor.esb.base.util.ws;

import com.fensalor.esb.base.util.io.IOUtil;
import com.fensalor.logging.Logger;

import commonj.sdo.Property;
import commonj.sdo.Type;
import commonj.sdo.helper.HelperContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import javax.xml.namespace.QName;

import org.eclipse.persistence.sdo.helper.SDOTypeHelper;
import org.eclipse.persistence.sdo.types.SDODataType;
import org.ow2.easywsdl.schema.api.Attribute;
import org.ow2.easywsdl.schema.api.ComplexType;
import org.ow2.easywsdl.schema.api.Element;
import org.ow2.easywsdl.schema.api.Sequence;
import org.ow2.easywsdl.wsdl.WSDLFactory;
import org.ow2.easywsdl.wsdl.api.Binding;
import org.ow2.easywsdl.wsdl.api.BindingFault;
import org.ow2.easywsdl.wsdl.api.BindingOperation;
import org.ow2.easywsdl.wsdl.api.Description;
import org.ow2.easywsdl.wsdl.api.Endpoint;
import org.ow2.easywsdl.wsdl.api.Fault;
import org.ow2.easywsdl.wsdl.api.Input;
import org.ow2.easywsdl.wsdl.api.Operation;
import org.ow2.easywsdl.wsdl.api.Output;
import org.ow2.easywsdl.wsdl.api.Part;
import org.ow2.easywsdl.wsdl.api.Service;
import org.ow2.easywsdl.wsdl.api.WSDLException;
import org.ow2.easywsdl.wsdl.api.WSDLReader;
import org.ow2.easywsdl.wsdl.api.abstractItf.AbsItfBinding;
import org.ow2.easywsdl.wsdl.impl.wsdl11.BindingOperationImpl;
import org.ow2.easywsdl.wsdl.impl.wsdl11.DescriptionImpl;
import org.ow2.easywsdl.wsdl.impl.wsdl11.MessageImpl;
import org.xml.sax.InputSource;

public class WSDLUtil {
	/**
	 * Used only to warn when handing a reader back is interrupted.
	 */
	private static Logger logger = Logger.getLogger(WSDLUtil.class.getName());
	/**
	 * Static pool of easywsdl readers shared by all threads; a reader sits here only while no
	 * caller holds it, and the queue is unbounded.
	 */
	private static LinkedBlockingQueue<WSDLReader> wsdlReaderQueue = new LinkedBlockingQueue<WSDLReader>();

	/**
	 * Separate pool for javax.wsdl readers, since those are a different reader type from the
	 * easywsdl ones.
	 */
	private static LinkedBlockingQueue<javax.wsdl.xml.WSDLReader> javaxReaderQueue = new LinkedBlockingQueue<javax.wsdl.xml.WSDLReader>();

	public static WSDLReader getWSDLReaderInstance() throws WSDLException,
			InterruptedException {
		// poll returns null at once on an empty pool instead of waiting, so a fresh reader is
		// built; the pool never blocks a caller.
		WSDLReader reader = wsdlReaderQueue.poll();
		if (reader == null) {
			reader = WSDLFactory.newInstance().newWSDLReader();
		}
		return reader;
	}

	/**
	 * A null reader is ignored, so this can sit in a finally block even when no reader was
	 * obtained.
	 */
	public static void realeaseWSDLReaderInstance(WSDLReader reader) {

		if (reader != null) {
			try {
				wsdlReaderQueue.put(reader);
			} catch (InterruptedException e) {
				logger.warning("Fail to realease WSDLReader", e);
				// The reader is dropped, and the interrupt flag is set again so code higher up
				// still sees the interruption.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * @return JavaX WSDL reader
	 * @throws InterruptedException
	 * @throws javax.wsdl.WSDLException
	 */
	public static javax.wsdl.xml.WSDLReader getWSDLReaderInstanceOfJavax()
			throws InterruptedException, javax.wsdl.WSDLException {
		// As with the easywsdl pool, an empty queue means a new reader from the javax factory.
		javax.wsdl.xml.WSDLReader reader = javaxReaderQueue.poll();
		if (reader == null) {
			reader = javax.wsdl.factory.WSDLFactory.newInstance()
					.newWSDLReader();
		}
		return reader;
	}

	public static void realeaseWSDLReaderInstanceOfJavax(
			javax.wsdl.xml.WSDLReader reader) {

		if (reader != null) {
			try {
				javaxReaderQueue.put(reader);
			} catch (InterruptedException e) {
				logger.warning("Fail to realease WSDLReader", e);
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Read the WSDL description located at the given url
	 * 
	 * @param url
	 * @return the WSDL description
	 * @throws WSDLException
	 * @throws IOException
	 * @throws URISyntaxException
	 * @throws InterruptedException
	 */
	public static Description readWSDL(URL url) throws WSDLException,
			IOException, URISyntaxException, InterruptedException {
		// Both start as null so the finally block can tell what was actually acquired.
		WSDLReader wsdlReader = null;
		InputStream in = null;
		try {
			in = url.openStream();
			// The reader is taken only after the stream opens, so an unreachable url takes no
			// reader and the release below receives null.
			wsdlReader = WSDLUtil.getWSDLReaderInstance();
			InputSource inputSource = new InputSource(in);
			// The system id gives the parser a base location for resolving relative imports and
			// includes.
			inputSource.setSystemId(url.toString());
			Description desc = wsdlReader.read(inputSource);

			return desc;
		} finally {
			if (in != null) {
				in.close();
			}
			// Runs even when read throws, so the reader always returns to the pool.
			WSDLUtil.realeaseWSDLReaderInstance(wsdlReader);
		}
	}

	public static byte[] readWSDLByteArray(URL url) throws WSDLException,
			IOException, URISyntaxException, InterruptedException {
		InputStream in = null;
		try {
			in = url.openStream();
			// Loads the raw document bytes with no parsing, so no reader is taken.
			return IOUtil.readByteData(in);
		} finally {
			IOUtil.close(in);
		}
	}

	public static Service getService(String serviceName,
			Description description) {
		List<Service> services = description.getServices();
		for (Service service : services) {
			// Only the local part is compared, so the namespace is ignored and the first service
			// with that name wins; null means no match.
			if (serviceName.equals(service.getQName().getLocalPart())) {
				return service;
			}
		}
		return null;
	}

	/**
	 * Read the endpoints of the service, only SOAP over HTTP is supported.
	 * 
	 * @param service
	 * @return endpoints keyed by "SOAP" and the binding version
	 */
	public static Map<String, Endpoint> readEndpoint(Service service) {
		List<Endpoint> endpoints = service.getEndpoints();
		Map<String, Endpoint> result = new HashMap<String, Endpoint>();
		for (Endpoint endpoint : endpoints) {
			Binding binding = endpoint.getBinding();
			String protocol = binding.getTransportProtocol();
			// Keeps only endpoints whose binding transport is SOAP over HTTP; keys are "SOAP" plus
			// the binding version, so a later endpoint with the same version replaces an earlier
			// one.
			if ("http://schemas.xmlsoap.org/soap/http".equals(protocol)) {
				result.put("SOAP" + binding.getVersion(), endpoint);
			}
		}
		return result;
	}

	public static String getBindingStyle(Endpoint endpoint) {
		Binding binding = endpoint.getBinding();
		AbsItfBinding.StyleConstant style = binding.getStyle();
		// When the binding has no style of its own, the style of its first binding operation is
		// used.
		if (style == null) {
			style = binding.getBindingOperations().get(0)
					.getStyle();
		}
		return style.value();
	}

	public static List<BindingOperation> getOperations(Endpoint endpoint) {

		return endpoint.getBinding().getBindingOperations();
	}

	public static Type getInputType(BindingOperation bindingOperation,
			String bindingStyle, HelperContext scope) {
		// Upper-casing lets "document" or "rpc" match the enum constant; any other text makes
		// valueOf throw IllegalArgumentException.
		AbsItfBinding.StyleConstant style = AbsItfBinding.StyleConstant
				.valueOf(bindingStyle.toUpperCase());
		if (style == AbsItfBinding.StyleConstant.DOCUMENT) {
			Operation operation = bindingOperation.getOperation();
			Input input = operation.getInput();
			// An operation with no input, or an input message with no parts, has no request type.
			if (input == null || input.getParts().isEmpty()) {
				return null;
			}
			Part part = input.getParts().get(0);
			return getDocumentType(part, scope);
		}

		// Outside document style, the type is named after the operation and looked up in the
		// namespace of the input's SOAP 1.1 body.
		String typeName = bindingOperation.getQName().getLocalPart();
		String nameSpaceURI = bindingOperation.getInput()

		.getSOAP11Binding4Wsdl11().getBody().getNamespace();

		return scope.getTypeHelper().getType(nameSpaceURI, typeName);

	}

	public static String getInputElementName(BindingOperation bindingOperation,
			String bindingStyle, HelperContext scope) {
		AbsItfBinding.StyleConstant style = AbsItfBinding.StyleConstant
				.valueOf(bindingStyle.toUpperCase());
		if (style == AbsItfBinding.StyleConstant.DOCUMENT) {
			Operation operation = bindingOperation.getOperation();
			Input input = operation.getInput();
			if (input == null || input.getParts().isEmpty()) {
				return null;
			}
			Part part = input.getParts().get(0);
			// A part declared with a type attribute has no element, so the type's name is returned
			// instead.
			if (part.getElement() == null) {
				return part.getType().getQName().getLocalPart();
			} else {
				return part.getElement().getQName().getLocalPart();
			}
		}

		String typeName = bindingOperation.getQName().getLocalPart();

		return typeName;

	}

	private static Type getDocumentType(Part part, HelperContext scope) {

		SDOTypeHelper typeHelper = (SDOTypeHelper) scope.getTypeHelper();
		Element element = part.getElement();
		org.ow2.easywsdl.schema.api.Type elementType = part.getType();
		QName typeQName = null;
		org.ow2.easywsdl.schema.api.Type requestType = null;
		// A type-declared part uses its schema type; an element-declared part uses the element's
		// type name, or the element's own name when that type is anonymous.
		if (element == null) {
			typeQName = elementType.getQName();
			requestType = elementType;
		} else {
			typeQName = element.getType()
					.getQName();
			if (typeQName == null) {
				typeQName = element.getQName();
			}
			requestType = element.getType();
		}
		// Built-in XSD types are mapped first; otherwise the type registered under the same name
		// is used.
		Type type = typeHelper.getSDOTypeFromXSDType(typeQName);
		if (type == null) {
			type = typeHelper.getType(typeQName.getNamespaceURI(),typeQName.getLocalPart());
		}

		// A simple-typed element maps to a data type, so the type registered under the element's
		// name is used instead.
		if ((type instanceof SDODataType) && (element != null)) {
			typeQName = element.getQName();
			type = typeHelper.getType(typeQName.getNamespaceURI(), typeQName.getLocalPart());
		}
		if (requestType instanceof ComplexType) {
			// check the complex type is correct, type may not have same
			// propertie to the request type
			Type typeZero = typeHelper.getType(typeQName.getNamespaceURI(),
					typeQName.getLocalPart() + 0);
			if (typeZero != null) {
				ComplexType complexType = (ComplexType) requestType;
				List<String> propertyNames = new ArrayList<String>();
				List<Attribute> attributes = complexType.getAttributes();
				for (Attribute attribute : attributes) {
					propertyNames.add(attribute.getName());
				}

				Sequence sequence = complexType.getSequence();
				if (sequence != null) {
					List<Element> elements = sequence.getElements();
					for (Element ele : elements) {
						propertyNames.add(ele.getQName().getLocalPart());
					}
				}
				// Example: base type Order lacks a match, so the loop tries Order0 (i=0), then
				// Order1, and stops at the first type whose properties are all among the schema's
				// attribute and sequence element names; if a candidate is missing it falls back to
				// Order.
				int i = 0;
				findProperty: while (true) {
					boolean find = true;
					List<Property> properties = type.getProperties();
					for (Property property : properties) {
						// A type with no properties passes this check.
						if (!propertyNames.contains(property.getName())) {
							find = false;
							break;
						}
					}
					if (!find) {
						type = typeHelper.getType(
								typeQName.getNamespaceURI(),
								typeQName.getLocalPart() + i);
						if (type == null) {
							type = typeHelper.getType(typeQName.getNamespaceURI(),typeQName.getLocalPart());
							break findProperty;
						}
					} else {
						break;
					}
					i++;
				}

			}

		}
		// A data type is replaced by the type of the same name in the
		// "org.eclipse.persistence.sdo" namespace.
		if (type.isDataType()) {
			return scope.getTypeHelper().getType(
					"org.eclipse.persistence.sdo", type.getName());
		} else {
			return type;
		}
	}

	public static String getOutputElementName(BindingOperation bindingOperation,
			String bindingStyle, HelperContext scope) {

		AbsItfBinding.StyleConstant style = AbsItfBinding.StyleConstant
				.valueOf(bindingStyle.toUpperCase());
		if (style == AbsItfBinding.StyleConstant.DOCUMENT) {
			Operation operation = bindingOperation.getOperation();
			Output output = operation.getOutput();
			if (output == null || output.getParts().isEmpty()) {
				return null;
			}
			Part part = output.getParts().get(0);
			if (part.getElement() == null) {
				return part.getType().getQName().getLocalPart();
			} else {
				return part.getElement().getQName().getLocalPart();
			}
		}

		// In RPC style the response element takes the name of the binding output. A one-way
		// operation has no output.
		if (bindingOperation.getOutput() == null) {
			return null;
		}
		String typeName = bindingOperation.getOutput()
				.getName();

		return typeName;

	}

	public static Type getOutputType(BindingOperation bindingOperation,
			String bindingStyle, HelperContext scope) {
		AbsItfBinding.StyleConstant style = AbsItfBinding.StyleConstant
				.valueOf(bindingStyle.toUpperCase());
		if (style == AbsItfBinding.StyleConstant.DOCUMENT) {
			Operation operation = bindingOperation.getOperation();
			Output output = operation.getOutput();
			if (output == null || output.getParts().isEmpty()) {
				return null;
			}
			Part part = output.getParts().get(0);
			return getDocumentType(part, scope);
		}

		// A one-way operation in RPC style has no output type.
		if (bindingOperation.getOutput() == null) {
			return null;
		}
		String typeName = bindingOperation.getOutput()
				.getName();
		// The output type is looked up by the binding output's name in the namespace of its SOAP
		// 1.1 body.
		String nameSpaceURI = bindingOperation.getOutput()

		.getSOAP11Binding4Wsdl11().getBody().getNamespace();

		return scope.getTypeHelper().getType(nameSpaceURI, typeName);

	}

	public static Type getFaultDetailType(BindingOperation bindingOperation,
			String bindingStyle, HelperContext scope) {
		AbsItfBinding.StyleConstant style = AbsItfBinding.StyleConstant
				.valueOf(bindingStyle.toUpperCase());
		if (style == AbsItfBinding.StyleConstant.DOCUMENT) {
			Operation operation = bindingOperation.getOperation();

			// Only the first declared fault is considered.
			if (operation.getFaults().size() < 1) {
				return null;
			}
			Fault fault = operation.getFaults().get(0);

			if (fault == null || fault.getParts().isEmpty()) {
				return null;
			}
			Part part = fault.getParts().get(0);
			return getDocumentType(part, scope);

		}

		if (bindingOperation.getFaults().size() < 1) {
			return null;
		}
		// The first binding fault's name, together with its soap:fault namespace, names the WSDL
		// message; the type of that message's first part gives the SDO type.
		BindingFault fault = bindingOperation.getFaults().get(0);
		String typeName = fault.getName();

		fault.getSOAP11Binding4Wsdl11();
		fault.getSOAP11Binding4Wsdl11().getBody();
		String nameSpaceURI = fault.getSOAP11Binding4Wsdl11().getFault()

		.getNamespace();
		// These casts tie this branch to WSDL 1.1 implementation classes.
		DescriptionImpl desc = (DescriptionImpl) ((BindingOperationImpl) bindingOperation)
				.getTopParent();

		MessageImpl message = desc.getMessage(new QName(nameSpaceURI, typeName));

		QName qname = message.getModel().getPart().get(0)
				.getType();
		Type type = scope.getTypeHelper().getType(
				qname.getNamespaceURI(), qname.getLocalPart());
		return type;

	}

	public static String getFaultDetailElementName(
			BindingOperation bindingOperation, String bindingStyle,
			HelperContext scope) {

		AbsItfBinding.StyleConstant style = AbsItfBinding.StyleConstant
				.valueOf(bindingStyle.toUpperCase());
		if (style == AbsItfBinding.StyleConstant.DOCUMENT) {
			Operation operation = bindingOperation.getOperation();
			Fault fault = null;
			// The fault list is checked for null here before taking its first entry.
			if (operation.getFaults() != null
					&& operation.getFaults().size() > 0) {
				fault = operation.getFaults().get(0);
			}
			if (fault == null || fault.getParts().isEmpty()) {
				return null;
			}
			Part part = fault.getParts().get(0);
			if (part.getElement() == null) {
				return part.getType().getQName().getLocalPart();
			} else {
				return part.getElement().getQName().getLocalPart();
			}
		}
		if (bindingOperation.getFaults().size() < 1) {
			return null;
		}
		// In RPC style the fault detail is named after the first binding fault.
		String typeName = bindingOperation.getFaults().get(0)
				.getName();

		return typeName;

	}
}
