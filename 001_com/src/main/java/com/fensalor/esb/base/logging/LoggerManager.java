/*
 * Keeps static state for the process logging setup: the log4j XML configuration file, a properties
 * file of logger aliases, and Category objects registered by name. init must run first, because it
 * resolves both files and loads them. Each editing method then reads the XML fresh from disk,
 * changes it with dom4j, writes it back and reconfigures log4j from it. Alias changes are saved to
 * the properties file and applied to registered categories. The class also pushes and pops the
 * per-thread NDC prefixes that FileLogAnalyzer later matches in log lines.
 */
package com.fensalor.esb.base.logging;

import com.fensalor.org.apache.log4j.Appender;
import com.fensalor.org.apache.log4j.Category;
import com.fensalor.org.apache.log4j.Logger;
import com.fensalor.org.apache.log4j.NDC;
import com.fensalor.org.apache.log4j.xml.DOMConfigurator;
import com.fensalor.server.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class LoggerManager {

    /**
     * Stays null until init runs, and every read or write of the configuration depends on it.
     */
    private static File logFile;
    private static File logAliasFile;
    /**
     * Maps logger names to display aliases. It is loaded from logAliasFile and rewritten in full
     * on every alias change.
     */
    private static Properties logAlias = new Properties();
    /**
     * Categories registered through registerLogger, so later alias changes can be pushed onto
     * them.
     */
    private static Map<String, Category> loggerNames = new HashMap<String, Category>();

    /**
     * Any Throwable is only printed, so a failed init does not stop the caller but can leave the
     * files unset.
     */
    public static void init() {
        try {
            logFile = Config.getFile("config/process-log.xml");
            logAliasFile = Config.getFile("config/logAlias.properties");
            loadLogConfig();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void loadLogConfig() {
        FileInputStream in = null;
        try {
            // The file on disk wins, and the classpath resource is only a fallback when it is
            // missing.
            if (logFile.exists()) {
                DOMConfigurator.configure(logFile.toURI().toURL());
            } else {
                DOMConfigurator.configure(LoggerManager.class.getResource("/process-log.xml"));
            }
            if (logAliasFile.exists()) {
                in = new FileInputStream(logAliasFile);
                // Loading merges into the existing properties without clearing them first, so
                // names already held stay unless the file overrides them.
                logAlias.load(in);
            }
        } catch (Exception e) {
            // Editing methods call this right after saving, so a configuration that log4j cannot
            // load surfaces here as an IllegalStateException.
            throw new IllegalStateException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                }
            }
        }
    }

    /**
     * Loggers are sorted by name so each parent is handled before its children.
     */
    public static LogTreeRoot getLogTree() {

        // The map is seeded with the root logger so that top-level loggers find their parent node.
        Map<Logger, LogTreeNode> treeMap = new HashMap<Logger, LogTreeNode>();
        Logger root = Logger.getRootLogger();
        LogTreeRoot logTreeRoot = new LogTreeRoot();
        logTreeRoot.setName("");
        logTreeRoot.setAlias("ROOT");
        treeMap.put(root, logTreeRoot);

        Enumeration<Logger> enu = root.getLoggerRepository().getCurrentLoggers();
        List<Logger> loggers = Collections.list(enu);
        Collections.sort(loggers, new Comparator<Logger>() {
            public int compare(Logger a, Logger b) {
                return a.getName().compareTo(b.getName());
            }
        });
        for (final Logger logger : loggers) {
            LogTreeNode node = new LogTreeNode();
            // Log4j reports the nearest existing ancestor as the parent. If that ancestor was
            // skipped, this logger is dropped too. For example, if a has no alias and a.b has
            // alias B, then a.b is left out.
            LogTreeNode parentLogger = treeMap.get(logger.getParent());
            if (parentLogger == null) {
                continue;
            }

            String alias = logAlias.getProperty(logger.getName());
            if (alias == null) {
                continue;
            }
            node.setName(logger.getName());
            node.setAlias(alias);
            node.setAdditivity(logger.getAdditivity());
            parentLogger.getChildren().add(node);
            treeMap.put(logger, node);
        }
        return logTreeRoot;

    }

    /**
     * Reads only appender elements directly under the root of the file, not the live log4j state.
     */
    public static List<String> getALLAppenders() {
        Document doc = readLogConfig();
        Element rooElement = doc.getRootElement();
        List<Element> appenderElements = rooElement.elements("appender");
        List<String> appenderNames = new ArrayList<String>();
        for (Element element : appenderElements) {
            appenderNames.add(element.attributeValue("name"));
        }
        return appenderNames;
    }

    /**
     * Takes the appenders attached to the live logger object, not those listed in the XML file.
     */
    public static List<String> getAppendersOfLoger(String logName) {
        Logger logger = Logger.getLogger(logName);
        Enumeration<Appender> appenders = logger.getAllAppenders();
        List<String> appenderNames = new ArrayList<String>();
        while (appenders.hasMoreElements()) {
            Appender appender = appenders.nextElement();
            appenderNames.add(appender.getName());
        }
        return appenderNames;
    }

    public static String getAppenderContent(String appenderName) {
        Document doc = readLogConfig();
        Element appender = getAppenderElement(doc, appenderName);
        return nodeToString(appender);
    }

    public static void updateLogger(String logName, String level, boolean additivity) {
        Document doc = readLogConfig();
        Element logRoot = doc.getRootElement();

        // The old element is found before the new one is added, so the search cannot return the
        // new element.
        Node oldNode = findByName(logRoot.elements("logger"), logName);
        Element logElement = logRoot.addElement("logger");
        logElement.addAttribute("name", logName);
        logElement.addAttribute("additivity", Boolean.toString(additivity));
        logElement.addElement("level").addAttribute("value", level);
        // Detached so that the insertion below, into the list backed by the document, places it
        // before all existing logger elements.
        logElement.detach();

        logRoot.elements("logger").add(0, logElement);
        // The rewritten element keeps the appenders currently attached in log4j, not the
        // appender-refs of the old XML element.
        List<String> appenders = getAppendersOfLoger(logName);
        for (String appender : appenders) {
            Element appenderRef = logElement.addElement("appender-ref");
            appenderRef.addAttribute("ref", appender);
        }
        if (oldNode != null) {
            oldNode.detach();
        }
        // Overwrites any existing alias with the logger's own name.
        updateLoggerAlias(logName, logName);

        saveLogConfig(doc);
        // Reloading is what makes the new level and additivity take effect in log4j.
        loadLogConfig();

    }

    /**
     * A null alias removes the entry, which is how disableLoggerAlias works.
     */
    public static void updateLoggerAlias(String name, String alias) {
        if (alias == null) {
            logAlias.remove(name);
        } else {
            logAlias.put(name, alias);
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(logAliasFile);
            logAlias.store(out, null);
            updateAliasObject(name, loggerNames.get(name));
        } catch (Exception e) {
            // On any failure the name's entry is removed from memory, including one that existed
            // before this call.
            logAlias.remove(name);
            throw new IllegalStateException(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ioe) {
                }
            }
        }
    }

    public static void updateLoggerAppenders(String logName, List<String> appenders) {
        Document doc = readLogConfig();
        Element logRoot = doc.getRootElement();

        // Fails when the file has no logger element with this name. Otherwise all its appender-ref
        // children are replaced by the given list, in order.
        Element logElement = findByName(logRoot.elements("logger"), logName);
        if (logElement == null) {
            throw new IllegalStateException("Logger:" + logName + " is not existed");
        }
        List<Element> appendersElements = logElement.elements("appender-ref");
        for (Element element : appendersElements) {
            element.detach();
        }

        for (String appender : appenders) {
            Element appenderRef = logElement.addElement("appender-ref");
            appenderRef.addAttribute("ref", appender);
        }
        saveLogConfig(doc);
        loadLogConfig();
    }

    public static void disableLoggerAlias(String logName) {
        updateLoggerAlias(logName, null);
    }

    private static Element getAppenderElement(Document doc, String name) {
        Element rootElement = doc.getRootElement();
        // The //appender XPath finds appender elements at any depth, unlike getALLAppenders.
        return findByName(rootElement.selectNodes("//appender"), name);
    }

    // compares the name attribute directly instead of building an XPath from the name
    private static Element findByName(List<?> nodes, String name) {
        for (Object node : nodes) {
            Element element = (Element) node;
            // String.valueOf turns a null name into the text "null", so a null name never throws
            // here.
            if (String.valueOf(name).equals(element.attributeValue("name"))) {
                return element;
            }
        }
        return null;
    }

    public static void setAppender(String appenderXML) {
        SAXReader reader = new SAXReader();
        try {
            // With this Xerces feature set, any DOCTYPE in the submitted XML makes parsing fail.
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document appenderDoc = reader.read(new ByteArrayInputStream(appenderXML.getBytes("utf-8")));
            Element appenderRoot = appenderDoc.getRootElement();
            if (!appenderRoot.getName().equals("appender")) {
                throw new IllegalStateException("Can't parse xml as an appender");
            }
            Document logDoc = readLogConfig();
            // An existing appender with the same name is replaced, and the new one is placed first
            // among the appender elements.
            Element oldAppender = getAppenderElement(logDoc, appenderRoot.attributeValue("name"));
            if (oldAppender != null) {
                oldAppender.detach();
            }
            logDoc.getRootElement().elements("appender").add(0, appenderRoot);
            saveLogConfig(logDoc);
            loadLogConfig();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

    }

    private static void saveLogConfig(Document logDoc) {
        XMLWriter writer = null;
        try {
            // Overwrites the configuration file in place, using XMLWriter's default output format.
            writer = new XMLWriter(new FileOutputStream(logFile));
            writer.write(logDoc);
            writer.close();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static String nodeToString(Node node) {
        ByteArrayOutputStream out;
        XMLWriter writer = null;
        try {
            out = new ByteArrayOutputStream();
            writer = new XMLWriter(out);
            writer.write(node);
            writer.flush();
            // Decodes as UTF-8 to match XMLWriter's default encoding.
            return new String(out.toByteArray(), "utf-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Parsing fresh on each call means every edit starts from what is currently on disk.
     */
    private static Document readLogConfig() {
        SAXReader reader = new SAXReader();
        try {
            return reader.read(logFile);
        } catch (DocumentException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Unregistered names are ignored. A registered category without an alias gets its own logger
     * name as alias.
     */
    private static void updateAliasObject(String loggerName, Category category) {
        if (category == null) {
            return;
        }
        String alias = logAlias.getProperty(loggerName);
        category.setAlias(alias == null ? loggerName : alias);
    }

    public static void pushLogPrefix(String prefix) {
        // NDC.get returns the whole context of the current thread. When that context is exactly
        // the marker, the marker is repeated in front of the new prefix: pushing orderA then adds
        // marker plus orderA.
        if (FileLogAnalyzer.LOG_HEAD.equals(NDC.get())) {
            prefix = FileLogAnalyzer.LOG_HEAD + prefix;
        }
        NDC.push(prefix);
    }

    /**
     * Builds the marker followed by the words joined with single spaces. For example, {"a","b"}
     * gives the marker plus "a b". An empty array gives the marker alone, since the trailing-space
     * trim only runs when words exist.
     */
    static String getPrefix(String[] prefix) {
        StringBuffer buffer = new StringBuffer(FileLogAnalyzer.LOG_HEAD);
        for (int i = 0; i < prefix.length; i++) {
            buffer.append(prefix[i]).append(" ");
        }
        if (prefix.length > 0) {
            buffer.setLength(buffer.length() - 1);
        }
        return buffer.toString();

    }

    public static void popLogPrefix() {
        NDC.pop();
    }

    public static void clearLogPrefix() {
        // Empties the NDC stack of the current thread only.
        NDC.clear();
    }

    public static void registerLogger(String loggerName, Category category) {
        // The current alias is applied at once, and later alias updates reach this category
        // through updateAliasObject.
        loggerNames.put(loggerName, category);
        updateAliasObject(loggerName, category);
    }
}
