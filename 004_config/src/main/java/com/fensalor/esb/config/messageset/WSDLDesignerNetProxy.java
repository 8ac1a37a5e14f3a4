/*
 * Reads a WSDL document from a URL as raw bytes through WSDLUtil and returns them as a ByteDTO
 * inside a DTOWrapper. Any exception, checked or runtime, is rethrown as ESBException with code
 * CONF_MESSAGESET, so callers catch just one type.
 */
package com.fensalor.esb.config.messageset;

import com.fensalor.esb.base.common.wrapper.ByteDTO;
import com.fensalor.esb.base.common.wrapper.DTOWrapper;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.util.ws.WSDLUtil;

import java.io.Serializable;
import java.net.URL;

/**
 * for wsdl 
 */
class WSDLDesignerNetProxy implements DesignerNetProxy {

	@Override
	public DTOWrapper<? extends Serializable> invoke(URL url)
			throws ESBException {
		DTOWrapper<ByteDTO> wrapper = new DTOWrapper<ByteDTO>();
		try {
			byte[] inputArray = WSDLUtil.readWSDLByteArray(url);
			ByteDTO byteDTO = new ByteDTO(inputArray);
			wrapper.setDTO(byteDTO);
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.CONF_MESSAGESET,e);
		}
		return wrapper;
	}

}
