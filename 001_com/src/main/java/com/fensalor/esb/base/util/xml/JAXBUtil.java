package com.fensalor.esb.base.util.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * JAXB binding between model classes and XML text or files. XML is written as formatted UTF-8.
 */
public class JAXBUtil {

    private static final String ENCODING = "UTF-8";

    /** A JAXBContext is costly to build and thread-safe, so one is kept per class. */
    private static final Map<Class<?>, JAXBContext> CONTEXTS = new ConcurrentHashMap<Class<?>, JAXBContext>();

    private JAXBUtil() {
    }

    private static JAXBContext getContext(Class<?> clazz) throws JAXBException {
        JAXBContext context = CONTEXTS.get(clazz);
        if (context == null) {
            context = JAXBContext.newInstance(clazz);
            CONTEXTS.put(clazz, context);
        }
        return context;
    }

    private static Marshaller createMarshaller(Class<?> clazz) throws JAXBException {
        Marshaller marshaller = getContext(clazz).createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_ENCODING, ENCODING);
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        return marshaller;
    }

    /**
     * @return the XML document of obj
     */
    public static <T> String marshToXmlBinding(Class<T> clazz, T obj) throws JAXBException {
        StringWriter writer = new StringWriter();
        createMarshaller(clazz).marshal(obj, writer);
        return writer.toString();
    }

    /**
     * Writes the XML document of obj to file, replacing its content.
     */
    public static <T> void marshToXmlBinding(Class<T> clazz, T obj, File file) throws JAXBException {
        createMarshaller(clazz).marshal(obj, file);
    }

    public static <T> T unmarshToObjBinding(Class<T> clazz, File file) throws JAXBException {
        Unmarshaller unmarshaller = getContext(clazz).createUnmarshaller();
        return clazz.cast(unmarshaller.unmarshal(file));
    }

    public static <T> T unmarshToObjBinding(Class<T> clazz, String xml) throws JAXBException {
        Unmarshaller unmarshaller = getContext(clazz).createUnmarshaller();
        return clazz.cast(unmarshaller.unmarshal(new StringReader(xml)));
    }

    /**
     * Reads XML whose elements may carry any namespace into a model class mapped without one:
     * the namespace of every element is dropped before binding.
     */
    public static <T> T unmarshToObjBindingIgnoreNamespace(Class<T> clazz, String xml) throws JAXBException,
            SAXException {
        return unmarshIgnoreNamespace(clazz, new InputSource(new StringReader(xml)));
    }

    public static <T> T unmarshToObjBindingIgnoreNamespace(Class<T> clazz, File file) throws JAXBException,
            FileNotFoundException, SAXException {
        InputStream input = new FileInputStream(file);
        try {
            InputSource source = new InputSource(input);
            source.setSystemId(file.toURI().toString());
            return unmarshIgnoreNamespace(clazz, source);
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                // nothing more to do with a stream that was only read
            }
        }
    }

    private static <T> T unmarshIgnoreNamespace(Class<T> clazz, InputSource source) throws JAXBException,
            SAXException {
        XMLReader reader;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            // Secure processing, as the unmarshaller's own parser has it: no external DTD or entity
            // is fetched.
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            reader = factory.newSAXParser().getXMLReader();
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
        XMLFilterImpl filter = new NamespaceDroppingFilter();
        filter.setParent(reader);
        Unmarshaller unmarshaller = getContext(clazz).createUnmarshaller();
        return clazz.cast(unmarshaller.unmarshal(new SAXSource(filter, source)));
    }

    /**
     * Reports every element without namespace and prefix.
     */
    private static class NamespaceDroppingFilter extends XMLFilterImpl {

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
            super.startElement("", localName, localName, atts);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement("", localName, localName);
        }
    }
}
