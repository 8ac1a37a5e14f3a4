/*
 * Parses an XML string into a SOAPMessage. The SOAP 1.1 or 1.2 factory is chosen by the isSoap12
 * flag, which setIsSoap12 must set before transform is called. Both factories are created in the
 * constructor, and a failure there becomes an IllegalStateException. The string is encoded as
 * UTF-8 and parsed with no MIME headers. Parse and I/O errors become ESBException, with the whole
 * source text in the message.
 */
package com.fensalor.esb.base.transformer.soap;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * 
 * 将XML String转换成Soap Message。
 */
public class String2SoapTransformer {
	private MessageFactory mfactory11;
	private MessageFactory mfactory12;
	public String2SoapTransformer() {
		try {  
            mfactory11 = MessageFactory.newInstance("SOAP 1.1 Protocol");  
            mfactory12 = MessageFactory.newInstance("SOAP 1.2 Protocol");
        } catch (SOAPException e) {   
            throw new IllegalStateException(e);  
        } 
	}
	
	/**
	 * Starts as false, so messages are parsed as SOAP 1.1 unless setIsSoap12(true) is called
	 * first.
	 */
	boolean isSoap12 = false;
	/**
	 * 支持转换成SOAPMessage类型
	 */
	public Class<?> getSupportedTargetType() {
		return SOAPMessage.class;
	}
	
	public void setIsSoap12(boolean isSoap12){
		this.isSoap12 = isSoap12;
	}
	
	/**
	 * 将输入的字符串转换成SOAP消息。
	 */
	public SOAPMessage transform(String source) throws ESBException {
		ByteArrayInputStream bais = null;

		try {
			bais = new ByteArrayInputStream(source.getBytes("UTF-8"));
			if(isSoap12){
				// Passing null MIME headers leaves the factory to parse the stream using only its
				// content.
				return mfactory12.createMessage(null, bais);
			}else{
				return mfactory11.createMessage(null, bais);
			}
		} catch (SOAPException e) {
			// The full input string goes into the exception message, so large payloads make the
			// message large too.
			throw new ESBException(ExceptionCode.BASE_UTIL_TRANSFORMER,"can NOT transform string to soap message: " + source, e);
		} catch (IOException e) {
			throw new ESBException(ExceptionCode.BASE_UTIL_TRANSFORMER,"can NOT transform string to soap message: " + source, e);
		} finally {
			if (bais != null) {
				try {
					bais.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * 支持的源类型为String。
	 */
	public Class<?> getSupportedSourceType() {
		// The source type is String, which matches the parameter of transform.
		return String.class;
	}
	
}
