package com.fensalor.esb.base.util.xml;

import com.fensalor.esb.base.exception.ESBRuntimeException;
import com.fensalor.esb.base.exception.ExceptionCode;

import java.io.File;
import java.io.IOException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * dom4j reading and writing of whole XML files. Unlike {@link Dom4jUtil#createDocumentByFile},
 * reading reports a broken file as DocumentException; writing hands on to
 * {@link Dom4jUtil#writeBack}.
 */
public class XMLUtil {

    private XMLUtil() {
    }

    /**
     * Parses the file. External entities and DTDs are not loaded, as in Dom4jUtil.
     */
    public static Document readXML(File file) throws DocumentException {
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            throw new DocumentException(e.getMessage(), e);
        }
        return reader.read(file);
    }

    /**
     * Writes the document, pretty-printed, over the file.
     * 
     * @throws ESBRuntimeException when the file cannot be written
     */
    public static void writeXML(File file, Document document, String encoding) {
        try {
            Dom4jUtil.writeBack(file, document, encoding);
        } catch (IOException e) {
            throw new ESBRuntimeException(ExceptionCode.BASE_UTIL_XML, "write xml file ERROR:" + file.getAbsolutePath(), e);
        }
    }
}
