/*
 * Renders an SDO data object as XML for log output, using the XML helper from the object's own
 * type context with that type's URI and default element name.
 */
package com.fensalor.esb.base.logging;

import com.fensalor.esb.base.util.sdo.SDOUtil;
import com.fensalor.org.apache.log4j.or.ObjectRenderer;

import commonj.sdo.Type;
import commonj.sdo.helper.XMLHelper;

import org.eclipse.persistence.sdo.SDODataObject;

public class DataObjectRenderer implements ObjectRenderer {
    
    public String doRender(Object obj) {
        // Any object that is not an SDODataObject fails here with a ClassCastException.
        SDODataObject dataObject = (SDODataObject) obj;
        XMLHelper helper = dataObject.getType().getHelperContext().getXMLHelper();
        Type type = dataObject.getType();
        return helper.save(dataObject, type.getURI(), SDOUtil.getDefaultElementName(type));
    }
}
