/*
 * Serializes the SOAP part of a message into an XML string. An identity JAXP Transformer writes it
 * to a byte buffer, and the bytes are decoded as UTF-8. One static TransformerFactory is shared,
 * locked only while each call creates its own Transformer. Every checked exception, and a factory
 * configuration error, becomes an ESBException with code RUNTIME_PROCESS and the original as
 * cause.
 */
package com.fensalor.esb.base.transformer.soap;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;

/**
 * 
 * 将SOAP Message转换成XML String。
 */
public class SoapStringTransformer {
	/**
	 * Shared by all threads. TransformerFactory is not guaranteed to be thread-safe, so
	 * newTransformer is called only inside the synchronized block below.
	 */
	private static TransformerFactory factory = TransformerFactory.newInstance();
	/**
	 * 返回对应string类型。
	 */
	public Class<?> getSupportedTargetType(){
		return String.class;
	}
	/**
	 * 将request转换成XML字符串
	 */
	public static String transform(SOAPMessage request) throws ESBException{
		String ret = null;
		try {
			// getContent gives the SOAP part as a JAXP Source, which the identity transform copies
			// unchanged into the stream.
			Source source = request.getSOAPPart().getContent();    
			StreamResult result = new StreamResult(new ByteArrayOutputStream());
			Transformer trans;
			synchronized (factory) {
				trans = factory.newTransformer();
			}
			// A Transformer made without a stylesheet copies its input, and its XML output uses
			// UTF-8 unless told otherwise.
			trans.transform(source, result);
			ByteArrayOutputStream baos = (ByteArrayOutputStream)result.getOutputStream();
			// Decoding as UTF-8 matches the transformer's default XML output encoding.
			ret = new String(baos.toByteArray(), "UTF-8");
			return ret;
		} catch (TransformerConfigurationException e) {
			throw new ESBException(ExceptionCode.RUNTIME_PROCESS,"could NOT transform the message",e);
		} catch (UnsupportedEncodingException e) {
			throw new ESBException(ExceptionCode.RUNTIME_PROCESS,"could NOT transform the message",e);
		} catch (TransformerFactoryConfigurationError e) {
			throw new ESBException(ExceptionCode.RUNTIME_PROCESS,"could NOT transform the message",e);
		} catch (TransformerException e) {
			throw new ESBException(ExceptionCode.RUNTIME_PROCESS,"could NOT transform the message",e);
		} catch (SOAPException e) {
			throw new ESBException(ExceptionCode.RUNTIME_PROCESS,"could NOT transform the message",e);
		} 
	}
	/**
	 * The source type is SOAPMessage, which matches the parameter of the static transform.
	 */
	public Class<?> getSupportedSourceType() {
		return SOAPMessage.class;
	}

}
