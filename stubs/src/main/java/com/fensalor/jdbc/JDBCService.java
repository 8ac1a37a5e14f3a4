/*
 * Stand-in for the application server's JDBC service (host product, not rebuilt): starts the data
 * sources of config/datasources.xml as JDBC resources at the boot, lists the JDBC resources
 * registered on the MBeanServer, and keeps that file in step with the resources added and removed
 * while the server runs.
 */
package com.fensalor.jdbc;

import com.fensalor.server.Config;
import com.fensalor.service.Service;
import com.fensalor.util.CryptUtil;

import java.io.File;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JDBCService {

    private static final Logger LOGGER = Logger.getLogger(JDBCService.class.getName());

    public static final ObjectName OBJECT_NAME = Service.createServiceName("JDBC");

    static final String RESOURCE_PATTERN = "fensalor:type=JDBCResource,*";

    public ObjectName[] getJdbcResources() {
        try {
            return Config.getMBeanServer().queryNames(new ObjectName(RESOURCE_PATTERN), null)
                    .toArray(new ObjectName[0]);
        } catch (MalformedObjectNameException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers and starts one JDBC resource for each datasource element; a failing one is logged and left stopped. */
    public void startResources(File datasourcesXml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(datasourcesXml)
                .getDocumentElement();
        NodeList list = root.getElementsByTagName("datasource");
        for (int i = 0; i < list.getLength(); i++) {
            Element ds = (Element) list.item(i);
            DataSourceConfig config = new DataSourceConfig(ds.getAttribute("name"));
            if (ds.hasAttribute("jndi-name")) {
                config.setJndiName(ds.getAttribute("jndi-name"));
            }
            config.setDriverClassName(ds.getAttribute("driver-class"));
            config.setConnectionURL(ds.getAttribute("url"));
            if (ds.hasAttribute("driver-classpath")) {
                config.setDriverClassPath(ds.getAttribute("driver-classpath"));
            }
            if (ds.hasAttribute("initial-connections")) {
                config.setInitialPoolSize(Integer.parseInt(ds.getAttribute("initial-connections")));
            }
            if (ds.hasAttribute("max-connections")) {
                config.setMaxPoolSize(Integer.parseInt(ds.getAttribute("max-connections")));
            }
            if (ds.hasAttribute("max-spare-connections")) {
                config.setMaxFreePoolSize(Integer.parseInt(ds.getAttribute("max-spare-connections")));
            }
            if (ds.hasAttribute("min-spare-connections")) {
                config.setMinFreePoolSize(Integer.parseInt(ds.getAttribute("min-spare-connections")));
            }
            if (ds.hasAttribute("max-wait-time")) {
                config.setMaxWaitTime(Integer.parseInt(ds.getAttribute("max-wait-time")));
            }
            if (ds.hasAttribute("min-wait-time")) {
                config.setMinWaitTime(Integer.parseInt(ds.getAttribute("min-wait-time")));
            }
            if (ds.hasAttribute("idle-timeout")) {
                config.setIdleTimeout(Integer.parseInt(ds.getAttribute("idle-timeout")));
            }
            NodeList props = ds.getElementsByTagName("property");
            for (int j = 0; j < props.getLength(); j++) {
                Element p = (Element) props.item(j);
                String value = p.getAttribute("value");
                if (value.startsWith("ENCRYPT*")) {
                    value = new CryptUtil().getDecryptString(value.substring("ENCRYPT*".length()));
                }
                config.setConnectionProperty(p.getAttribute("name"), value);
            }
            JDBCResource resource = new JDBCResource(this, config);
            Config.getMBeanServer().registerMBean(resource, null);
            try {
                resource.start();
                LOGGER.info("Data source " + config.getName() + " bound at " + config.getJndiName());
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Data source " + config.getName() + " failed to start", e);
            }
        }
    }

    /** Writes the resource into config/datasources.xml, in the form startResources reads, in place of an entry of its name. */
    synchronized void keep(DataSourceConfig config) throws Exception {
        Document doc = readConfig();
        removeEntry(doc, config.getName());
        Element ds = doc.createElement("datasource");
        ds.setAttribute("name", config.getName());
        ds.setAttribute("jndi-name", config.getJndiName());
        ds.setAttribute("driver-class", config.getDriverClassName());
        ds.setAttribute("url", config.getConnectionURL());
        if (config.getDriverClassPath() != null) {
            ds.setAttribute("driver-classpath", config.getDriverClassPath());
        }
        ds.setAttribute("initial-connections", String.valueOf(config.getInitialPoolSize()));
        ds.setAttribute("max-connections", String.valueOf(config.getMaxPoolSize()));
        ds.setAttribute("max-spare-connections", String.valueOf(config.getMaxFreePoolSize()));
        ds.setAttribute("min-spare-connections", String.valueOf(config.getMinFreePoolSize()));
        ds.setAttribute("max-wait-time", String.valueOf(config.getMaxWaitTime()));
        ds.setAttribute("min-wait-time", String.valueOf(config.getMinWaitTime()));
        ds.setAttribute("idle-timeout", String.valueOf(config.getIdleTimeout()));
        for (Map.Entry<Object, Object> entry : config.getConnectionProperties().entrySet()) {
            Element property = doc.createElement("property");
            property.setAttribute("name", (String) entry.getKey());
            String value = (String) entry.getValue();
            // a password is kept encrypted, as the configuration tool keeps it
            property.setAttribute("value", "password".equals(entry.getKey())
                    ? "ENCRYPT*" + new CryptUtil().getEncryptString(value) : value);
            ds.appendChild(property);
        }
        doc.getDocumentElement().appendChild(ds);
        writeConfig(doc);
    }

    /** Takes the entry of that name out of config/datasources.xml. */
    synchronized void forget(String name) throws Exception {
        Document doc = readConfig();
        if (removeEntry(doc, name)) {
            writeConfig(doc);
        }
    }

    private static boolean removeEntry(Document doc, String name) {
        NodeList list = doc.getDocumentElement().getElementsByTagName("datasource");
        for (int i = 0; i < list.getLength(); i++) {
            Element ds = (Element) list.item(i);
            if (name.equals(ds.getAttribute("name"))) {
                ds.getParentNode().removeChild(ds);
                return true;
            }
        }
        return false;
    }

    private static Document readConfig() throws Exception {
        File file = Config.getFile("config/datasources.xml");
        if (!file.exists()) {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(doc.createElement("datasources"));
            return doc;
        }
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        dropBlankText(doc.getDocumentElement());
        return doc;
    }

    /** The file's own line breaks go, so that the writer's indentation does not pile up on them. */
    private static void dropBlankText(Node parent) {
        for (Node child = parent.getFirstChild(); child != null;) {
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.TEXT_NODE && child.getTextContent().trim().isEmpty()) {
                parent.removeChild(child);
            } else {
                dropBlankText(child);
            }
            child = next;
        }
    }

    private static void writeConfig(Document doc) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.transform(new DOMSource(doc), new StreamResult(Config.getFile("config/datasources.xml")));
    }
}
