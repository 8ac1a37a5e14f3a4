/*
 * Stand-in for the application server's reader of its service list (host product, not rebuilt):
 * <CONFIG><SERVICE CLASS= CLASSPATH= NAME= DESCRIPTION=><ARG TYPE= VALUE=/><ATTRIBUTE NAME= VALUE=/></SERVICE></CONFIG>
 */
package com.fensalor.service;

import com.fensalor.xml.reader.ScanException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ServiceConfigParser {

    public List<ServiceConfig> parse(URL url) throws ScanException, IOException {
        Document doc;
        InputStream in = url.openStream();
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (SAXException e) {
            throw new ScanException(url + ": " + e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new ScanException(e.getMessage(), e);
        } finally {
            in.close();
        }
        List<ServiceConfig> list = new ArrayList<ServiceConfig>();
        NodeList services = doc.getDocumentElement().getElementsByTagName("SERVICE");
        for (int i = 0; i < services.getLength(); i++) {
            Element service = (Element) services.item(i);
            ServiceConfig config = new ServiceConfig();
            config.setClassName(attribute(service, "CLASS"));
            config.setClassPath(attribute(service, "CLASSPATH"));
            config.setName(attribute(service, "NAME"));
            config.setDescription(attribute(service, "DESCRIPTION"));
            if (config.getClassName() == null) {
                throw new ScanException("SERVICE without CLASS in " + url, null);
            }
            for (Node child = service.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (!(child instanceof Element)) {
                    continue;
                }
                Element e = (Element) child;
                if ("ARG".equals(e.getTagName())) {
                    config.addArgument(attribute(e, "TYPE"), attribute(e, "VALUE"));
                } else if ("ATTRIBUTE".equals(e.getTagName())) {
                    config.addAttribute(attribute(e, "NAME"), attribute(e, "VALUE"));
                }
            }
            list.add(config);
        }
        return list;
    }

    private static String attribute(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }
}
