package com.fensalor.esb.base.util.xml;

import com.fensalor.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class Dom4jUtil {
	private static final Logger logger = Logger.getLogger(Dom4jUtil.class
			.getName());

	private static SAXReader createReader() throws SAXException {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader;
	}

	/**
	 * Document文档对象
	 * 
	 * @param file
	 * @return
	 */
	public static Document createDocumentByFile(File file, String encoding) {
		FileInputStream input = null;
		Document document = null;
		try {
			SAXReader reader = createReader();
			input = new FileInputStream(file);
			document = reader.read(input);
			document.setXMLEncoding(encoding);
		} catch (FileNotFoundException e) {
			logger.error("", e);
		} catch (DocumentException e) {
			logger.error("", e);
		} catch (SAXException e) {
			logger.error("", e);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					logger.error("", e);
				}
			}
		}
		return document;
	}

	/**
	 * 把一个文档对象的内容保存到新的文件中
	 * 
	 * @param newFile
	 * @param document
	 * @throws IOException
	 */
	public static void writeBack(File newFile, Document document, String encoding)
			throws IOException {
		// Opened in append mode so that nothing is truncated before the lock is held. lock()
		// waits while another process holds a lock on the file; the file is then truncated and
		// written. Errors are passed to the caller, and the stream is closed on failure too.
		FileOutputStream output = new FileOutputStream(newFile, true);
		XMLWriter outputadp = null;
		FileChannel fl = output.getChannel();
		FileLock flo;
		try {
			flo = fl.lock();
		} catch (IOException | RuntimeException e) {
			output.close();
			throw e;
		}
		try {
			fl.truncate(0);
			OutputFormat format = OutputFormat.createPrettyPrint(); // 用于格式化xml内容和设置头部标签
			format.setEncoding(encoding);

			outputadp = new XMLWriter(output, format);
			outputadp.write(document);
		} catch (Exception e) {
			logger.error("", e);
			throw new IOException(e);
		} finally {
			flo.release();
			if (outputadp != null) {
				outputadp.flush();
				outputadp.close();
			}
			output.close();
		}
	}

	/**
	 * 为元素增加子标签
	 * 
	 * @param parent
	 * @param subElementName
	 * @return
	 */
	public static Element addElement(Element parent, String subElementName) {
		Element newElement = parent.addElement(subElementName);
		return newElement;
	}

	/**
	 * 设置元素标签的文本内容
	 * 
	 * @param element
	 * @param text
	 */
	public static void setText(Element element, String text) {
		if (element != null) {
			element.setText(text);
		}
	}

	/**
	 * 根据元素的属性名获取属性值
	 * 
	 * @param element
	 * @param attributeName
	 * @return
	 */
	public static String getAttributeValue(Element element, String attributeName) {
		return element.attributeValue(attributeName);
	}

	/**
	 * 获取子标签里的文本
	 * 
	 * @param element
	 * @param subElementName
	 * @return
	 */
	public static String getSubElementText(Element element, String subElementName) {
		String ret = null;
		Element subElement = element.element(subElementName);
		if (subElement != null) {
			ret = subElement.getText();
		}
		return ret;
	}

	/**
	 * 为元素增加子标签,并为其子标签添加内容
	 * 
	 * @param parent
	 * @param subElementName
	 * @param text
	 */
	public static void addElementWithText(Element parent, String subElementName,
			String text) {
		setText(addElement(parent, subElementName), text);
	}

	/**
	 * 将xml文档进行格式化
	 * 
	 * @return
	 * @throws IOException
	 */
	public static String formatXML(Document document) throws IOException {
		OutputFormat format = OutputFormat.createPrettyPrint(); // 用于格式化xml内容和设置头部标签
		StringWriter writer = new StringWriter();

		XMLWriter xmlWriter = new XMLWriter(writer, format);
		xmlWriter.write(document);

		xmlWriter.close();
		return writer.toString();
	}

	/**
	 * 将xml文档字符串进行格式化
	 * 
	 * @return
	 * @throws IOException
	 */
	public static String formatXml(String str) throws Exception {
		Document document = null;
		document = createReader().read(new java.io.StringReader(str));
		return formatXML(document);
	}
	
}
