/*
 * Stand-in for the application server's JDBC service (host product, not rebuilt): starts the data
 * sources of config/datasources.xml as JDBC resources at the boot, and lists the JDBC resources
 * registered on the MBeanServer.
 */
package com.fensalor.jdbc;

import com.fensalor.server.Config;
import com.fensalor.service.Service;
import com.fensalor.util.CryptUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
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
}
