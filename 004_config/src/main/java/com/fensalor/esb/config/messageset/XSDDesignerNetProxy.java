/*
 * Loads an XML schema from a URL with SchemaLoader and converts it into a SchemaInfoDTO inside a
 * DTOWrapper. Any exception is rethrown as ESBException with code CONF_MESSAGESET.
 */
package com.fensalor.esb.config.messageset;

import com.fensalor.esb.base.common.wrapper.DTOWrapper;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.util.xml.schema.SchemaInfo;
import com.fensalor.esb.base.util.xml.schema.SchemaInfoDTO;
import com.fensalor.esb.base.util.xml.schema.SchemaLoader;

import java.io.Serializable;
import java.net.URL;

/**
 * for xsd
 */
class XSDDesignerNetProxy implements DesignerNetProxy {

	@Override
	public DTOWrapper<? extends Serializable> invoke(URL url)
			throws ESBException {
		SchemaInfo schemaInfo = null;
		try {
			schemaInfo = SchemaLoader.load(url);
			DTOWrapper<SchemaInfoDTO> wrapper = new DTOWrapper<SchemaInfoDTO>();
			wrapper.setDTO(SchemaInfoDTO.convert(schemaInfo));
			return wrapper;
		} catch (Exception e) {
			throw new ESBException(ExceptionCode.CONF_MESSAGESET,e);
		}finally{
			// deleteFile runs in finally after the conversion, whether it succeeds or fails, but
			// only if load returned a SchemaInfo.
			if(schemaInfo!=null)
				schemaInfo.deleteFile();
		}
	}

}
