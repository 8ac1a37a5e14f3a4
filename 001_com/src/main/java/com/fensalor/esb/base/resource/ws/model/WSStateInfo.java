/*
 * Holds a web service's registration snapshot (its id, its registration state and the raw bytes of
 * its WSDL digest) as a JAXB root element named ws-state-info that is also Java-serializable. The
 * main method fills in a sample instance and prints the XML that JAXBUtil.marshToXmlBinding
 * produces for it.
 */
package com.fensalor.esb.base.resource.ws.model;

import com.fensalor.esb.base.util.xml.JAXBUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * WS状态信息
 * 
 */
@XmlRootElement(name = "ws-state-info")
public class WSStateInfo implements Serializable {

	/**
	 * uid
	 */
	private static final long serialVersionUID = 1441193742876388284L;

	/**
	 * Written to and read from XML by constant name, so renaming a constant changes the XML and
	 * breaks reading of documents already stored.
	 */
	public enum RegisterState {
		REGISTERED, UNREGISTER, REGISTERED_SUBMITTED
	}

	/**
	 * 服务ID
	 */
	private String id;

	/**
	 * 服务注册状态
	 */
	private RegisterState registerState;

	/**
	 * wsdl的MD5
	 */
	private byte[] wsdlMD5Code;
	
	@XmlElement(required=true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * JAXB writes a byte[] property as base64 text by default, so the digest bytes appear encoded
	 * in the XML rather than as hex.
	 */
	@XmlElement(name = "wsdlMD5Code")
	public byte[] getWsdlMD5Code() {
		return wsdlMD5Code;
	}

	public void setWsdlMD5Code(byte[] wsdlMD5Code) {
		this.wsdlMD5Code = wsdlMD5Code;
	}

	@XmlElement(name = "registerState", required = true)
	public RegisterState getRegisterState() {
		return registerState;
	}

	public void setRegisterState(RegisterState registerState) {
		this.registerState = registerState;
	}

	/**
	 * Demo entry point: builds one instance with the UNREGISTER state and the UTF-8 bytes of a
	 * short string, then prints the marshalled XML.
	 */
	public static void main(String[] args) throws UnsupportedEncodingException, JAXBException {
		WSStateInfo ss = new WSStateInfo();
		ss.setId("ws1");
		ss.setRegisterState(RegisterState.UNREGISTER);
		ss.setWsdlMD5Code("hell".getBytes("utf-8"));
		String xml=JAXBUtil.marshToXmlBinding(WSStateInfo.class, ss);
		System.out.println(xml);
	}
}
