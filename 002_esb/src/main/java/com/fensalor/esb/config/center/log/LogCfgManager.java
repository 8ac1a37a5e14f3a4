/*
 * Keeps the logging settings in memory and moves them to and from three files: a key=value VM
 * options file (statistics flag, statistics time, operation list), a process log XML file that
 * uses appender filter params, and a system log XML file that uses a handler property and named
 * loggers. load reads the VM options first, then the process file, then the system file. When both
 * XML files exist, the system file's levels overwrite the process file's levels. save writes the
 * same console and file levels back to both XML files after rewriting the options file. The two
 * levels therefore stay shared between the files. Callers go through the single INSTANCE and use
 * the getters and setters between load and save.
 */
package com.fensalor.esb.config.center.log;

import static com.fensalor.esb.config.center.constant.ConfigToolConstant.DEFAULT_PROCESS_LOG_PATH;
import static com.fensalor.esb.config.center.constant.ConfigToolConstant.DEFAULT_SYSTEM_LOG_PATH;
import static com.fensalor.esb.config.center.constant.ConfigToolConstant.DEFAULT_VM_OPTIONS_PATH;

import com.fensalor.esb.base.util.io.IOUtil;
import com.fensalor.esb.config.center.common.CfgRsState;
import com.fensalor.esb.config.center.common.CfgRsState.STATE_CODE;
import com.fensalor.esb.config.center.log.LogCfgPanel.LOG_LEVEL;
import com.fensalor.esb.config.center.log.LogCfgPanel.OPERATE_TYPE;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class LogCfgManager {
	public static final String STDOUT_ELEMENT = "STDOUT";

	public static final String FILE_ELEMENT = "file_appender";

	public static final String ROOT_ELEMENT = "root";

	public static final String FILTER_ELEMENT = "filter";

	public static final String PARAM_ELEMENT = "param";

	public static final String LEVEL = "level";

	public static final String LEVELMIN_ATTRIBUTE = "LevelMin";

	public static final String VALUE = "value";

	public static final String NAME = "name";

	public static final String APPENDER = "appender";

	public static final String HANDLER = "handler";

	public static final String PROPERTY = "property";

	public static final String LOGGER = "logger";

	public static final String LOG_STASTIC_TIME = "com.fensalor.esb.process.data.stat.execute.time";

	public static final String IS_STASTIC = "com.fensalor.esb.process.data.stat.execute";

	public static final String ESB_LOG_OPERATION = "com.fensalor.esb.log.operation";

	public static final String GLOBAL_LOG_LEVEL = "root";

	public static final String STD_LOG_LEVEL = "STDOUT";

	public static final String FILE_LOG_LEVEL = "file_appender";

	public static final String LOGGER_NAME = "fensalor.com.fensalor.esb";

	public static final String OPERATION_SPLIT = ",";

	/**
	 * These fields hold the working copy of the settings. The setters change only memory, and
	 * nothing reaches disk until save runs.
	 */
	private String statisticsTime;

	private boolean isStatistics;

	private LOG_LEVEL consoleLogLevel;

	private LOG_LEVEL fileLogLevel;

	private List<OPERATE_TYPE> operateTypes = new ArrayList<OPERATE_TYPE>();

	/**
	 * Created eagerly, so load runs as soon as the class is initialised.
	 */
	public static final LogCfgManager INSTANCE = new LogCfgManager();

	/**
	 * The CfgRsState returned by this load is dropped, so a failure here leaves whatever fields
	 * were already set. Calling load again returns the status.
	 */
	private LogCfgManager() {
		load();
	}

	/**
	 * Stops at the first exception, such as a missing options file, a parse error or an unknown
	 * level name. Fields set before the failure keep their new values, and the exception is
	 * returned inside a FAILED state.
	 */
	public CfgRsState load() {
		try {
			this.loadVMOptions();
			loadProcessLogLevel();
			loadFensalorLogLevel();
		} catch (Exception e) {
			return new CfgRsState(STATE_CODE.FAILED, e, null);
		}
		return CfgRsState.SUCCESS_INSTANCE;
	}

	/**
	 * 读取工作流日志级别
	 * 
	 * @throws DocumentException
	 * @throws SAXException
	 */
	private void loadProcessLogLevel() throws DocumentException, SAXException {
		File file = new File(DEFAULT_PROCESS_LOG_PATH);
		if (!file.exists() || !file.isFile()) {
			return;
		}
		Document doc = null;
		SAXReader saxReader = new SAXReader();
		saxReader.setValidation(false);
		try {
			// The parser is set not to load external DTDs or external entities. A SAXException
			// from this setup is passed on unchanged.
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			throw e;
		}
		doc = saxReader.read(file);
		Element rootElement = doc.getRootElement();
		List<Element> appendersList = rootElement.elements(APPENDER);
		for (Element appender : appendersList) {
			String name = appender.attributeValue(NAME);
			// Each appender must have a filter child. If it does not, element returns null and the
			// call chain throws, which load reports as a failure.
			List<Element> paramsList = appender.element(FILTER_ELEMENT).elements(PARAM_ELEMENT);
			for (Element param : paramsList) {
				if (LEVELMIN_ATTRIBUTE.equalsIgnoreCase(param.attributeValue(NAME))) {
					String level = param.attributeValue(VALUE);
					// The appender named STDOUT sets the console level. Every other appender sets
					// the file level, so when there are several, the last one read wins.
					if (STDOUT_ELEMENT.equals(name)) {
						// LOG_LEVEL.valueOf needs the exact constant name and throws
						// IllegalArgumentException for a missing or unknown value.
						this.consoleLogLevel = LOG_LEVEL.valueOf(level);
					} else {
						this.fileLogLevel = LOG_LEVEL.valueOf(level);
					}
				}
			}
		}
	}

	/**
	 * 读取系统日志级别
	 * 
	 * @throws DocumentException
	 * @throws SAXException
	 */
	private void loadFensalorLogLevel() throws DocumentException, SAXException {
		File file = new File(DEFAULT_SYSTEM_LOG_PATH);
		if (!file.exists() || !file.isFile()) {
			return;
		}
		Document doc = null;
		SAXReader saxReader = new SAXReader();
		saxReader.setValidation(false);
		try {
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			throw e;
		}
		doc = saxReader.read(file);
		Element rootElement = doc.getRootElement();
		// Only the first handler and its first property are read. That property's value is taken
		// as the console level.
		Element handlerElt = rootElement.element(HANDLER);
		Element propertyElt = handlerElt.element(PROPERTY);
		String consoleLog = propertyElt.attributeValue(VALUE);
		this.consoleLogLevel = LOG_LEVEL.valueOf(consoleLog);
		List<Element> loggers = rootElement.elements(LOGGER);
		for (Element element : loggers) {
			// Stops at the first logger whose name is exactly LOGGER_NAME. If none matches, the
			// file level from the process file stays in place.
			if (LOGGER_NAME.equals(element.attributeValue(NAME))) {
				String level = element.attributeValue(LEVEL);
				this.fileLogLevel = LOG_LEVEL.valueOf(level);
				break;
			}
		}
	}

	private void loadVMOptions() throws IOException {
		File file = new File(DEFAULT_VM_OPTIONS_PATH);
		Properties prop = new Properties();
		FileInputStream fio = null;
		try {
			// If the options file is missing, FileNotFoundException is thrown, so load fails
			// before either XML file is read.
			fio = new FileInputStream(file);
			prop.load(fio);
		} catch (IOException e) {
			throw e;
		} finally {
			if (fio != null) {
				try {
					fio.close();
				} catch (IOException e) {

				}
			}
		}
		String time = prop.getProperty(LOG_STASTIC_TIME);
		// A missing key gives false, because Boolean.valueOf returns true only for "true" in any
		// case.
		this.isStatistics = Boolean.valueOf(prop.getProperty(IS_STASTIC));
		this.statisticsTime = time == null ? "" : time.trim();
		String operation = prop.getProperty(ESB_LOG_OPERATION);
		this.operateTypes.clear();
		if (!StringUtils.isEmpty(operation)) {
			// Each comma-separated name must match an OPERATE_TYPE constant name exactly, with no
			// trimming, so " X" is dropped. Unknown names are skipped, and a name listed twice is
			// added twice.
			String[] operations = operation.split(OPERATION_SPLIT);
			for (String operationName : operations) {
				OPERATE_TYPE[] values = OPERATE_TYPE.values();
				for (OPERATE_TYPE type : values) {
					if (operationName.equals(type.name())) {
						this.operateTypes.add(type);
						break;
					}
				}
			}
		}

	}

	/**
	 * Writes the options file first, then both XML files. If a step fails, the files already
	 * written keep their new content.
	 */
	public CfgRsState save() {
		try {
			saveVMOptions();
			saveProcessLogLevel();
			saveLog4jLevel();
		} catch (Exception e) {
			e.printStackTrace();
			return new CfgRsState(STATE_CODE.FAILED, e, null);
		}
		return CfgRsState.SUCCESS_INSTANCE;
	}

	/**
	 * 保存工作流日志级别
	 * 
	 * @throws Exception
	 */
	private void saveProcessLogLevel() throws Exception {
		// As in saveLog4jLevel, a missing file is skipped.
		File file = new File(DEFAULT_PROCESS_LOG_PATH);
		if (!file.exists() || !file.isFile()) {
			return;
		}
		Document doc = null;
		SAXReader saxReader = new SAXReader();
		saxReader.setValidation(false);
		try {
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			throw e;
		}
		try {
			doc = saxReader.read(file);
		} catch (DocumentException e) {
			throw e;
		}
		Element rootElement = doc.getRootElement();
		List<Element> appendersList = rootElement.elements(APPENDER);
		for (Element appender : appendersList) {
			String name = appender.attributeValue(NAME);
			List<Element> paramsList = appender.element(FILTER_ELEMENT).elements(PARAM_ELEMENT);
			for (Element param : paramsList) {
				// Unlike the load step, this reads the name attribute directly, so every param in
				// the filter must have one. The level fields must be set before this runs, or
				// name() throws.
				if (LEVELMIN_ATTRIBUTE.equalsIgnoreCase(param.attribute(NAME).getValue())) {
					if (STDOUT_ELEMENT.equals(name)) {
						param.attribute(VALUE).setValue(consoleLogLevel.name());
					} else {
						param.attribute(VALUE).setValue(fileLogLevel.name());
					}
				}
			}
		}
		OutputFormat format = OutputFormat.createPrettyPrint();
		XMLWriter writer = null;
		try {
			// Overwrites the source file with pretty-printed UTF-8, which rebuilds its formatting.
			writer = new XMLWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"), format);
			writer.write(doc);
		} catch (IOException e) {
			throw e;
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	/**
	 * 保存系统日志级别
	 * 
	 * @throws Exception
	 */
	private void saveLog4jLevel() throws Exception {
		File file = new File(DEFAULT_SYSTEM_LOG_PATH);
		if (!file.exists() || !file.isFile()) {
			return;
		}
		Document doc = null;
		SAXReader saxReader = new SAXReader();
		saxReader.setValidation(false);
		try {
			saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			throw e;
		}
		doc = saxReader.read(file);
		Element rootElement = doc.getRootElement();
		Element handlerElt = rootElement.element("handler");
		Element propertyElt = handlerElt.element("property");
		// In dom4j, addAttribute replaces the value of an existing attribute of the same name and
		// adds the attribute only when it is absent.
		propertyElt.addAttribute(VALUE, consoleLogLevel.name());
		List<Element> loggers = rootElement.elements(LOGGER);
		for (Element element : loggers) {
			// Updates every logger named LOGGER_NAME or with an empty name. The load step reads
			// only the first match.
			if (LOGGER_NAME.equals(element.attributeValue(NAME)) || "".equals(element.attributeValue(NAME))) {
				element.addAttribute(LEVEL, fileLogLevel.name());
			}
		}
		OutputFormat format = OutputFormat.createPrettyPrint();
		XMLWriter writer = null;
		try {
			writer = new XMLWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"), format);
			writer.write(doc);
		} catch (IOException e) {
			throw e;
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	private LOG_LEVEL getRootLogLevel() {
		// The lower getValue wins. On a tie the file level is returned.
		if (consoleLogLevel.getValue() < fileLogLevel.getValue()) {
			return consoleLogLevel;
		} else {
			return fileLogLevel;
		}
	}

	private void saveVMOptions() throws IOException {
		File file = new File(DEFAULT_VM_OPTIONS_PATH);
		BufferedReader reader = null;
		BufferedWriter writer = null;
		try {
			// The whole file is read into memory before the writer opens it, because FileWriter
			// truncates the file on open.
			reader = new BufferedReader(new FileReader(file));
			StringBuilder builder = new StringBuilder();
			String lineInfo = null;
			while ((lineInfo = reader.readLine()) != null) {
				// IS_STASTIC is a prefix of LOG_STASTIC_TIME, so the time key must be tested
				// first. Otherwise the time line would be rewritten as the flag. Keys missing from
				// the file are not added.
				if (lineInfo.startsWith(LOG_STASTIC_TIME)) {
					builder.append(LOG_STASTIC_TIME);
					builder.append("=");
					builder.append(statisticsTime);
				} else if (lineInfo.startsWith(IS_STASTIC)) {
					builder.append(IS_STASTIC);
					builder.append("=");
					builder.append(Boolean.toString(isStatistics));
				} else if (lineInfo.startsWith(ESB_LOG_OPERATION)) {
					builder.append(ESB_LOG_OPERATION);
					builder.append("=");
					builder.append(getOperateValue());
				} else {
					builder.append(lineInfo);
				}
				// Every line, changed or not, is written back with a CRLF ending.
				builder.append("\r\n");
			}
			writer = new BufferedWriter(new FileWriter(file));
			writer.write(builder.toString());
		} finally {
			IOUtil.close(reader);
			IOUtil.close(writer);
		}
	}

	private String getOperateValue() {
		StringBuilder buf = new StringBuilder();
		for (OPERATE_TYPE type : this.operateTypes) {
			buf.append(type.name()).append(OPERATION_SPLIT);
		}
		if (buf.length() > 0) {
			// Removes the trailing separator, so types P and Q give "P,Q". An empty list gives an
			// empty string.
			buf.setLength(buf.length() - 1);
		}

		return buf.toString();
	}

	public LOG_LEVEL getConsoleLogLevel() {
		return consoleLogLevel;
	}

	public LOG_LEVEL getFileLogLevel() {
		return fileLogLevel;
	}

	/**
	 * Returns the live internal list, so changes made to it take effect at the next save.
	 */
	public List<OPERATE_TYPE> getCheckedOperateType() {
		return operateTypes;
	}

	public String getStatisticsTime() {
		return statisticsTime;
	}

	public void setConsoleLogLevel(LOG_LEVEL logLevel) {
		this.consoleLogLevel = logLevel;
	}

	public void setFileLogLevel(LOG_LEVEL logLevel) {
		this.fileLogLevel = logLevel;
	}

	public void setCheckedOperateType(List<OPERATE_TYPE> types) {
		// Copies first, so passing the list from getCheckedOperateType keeps its contents.
		List<OPERATE_TYPE> copy = new ArrayList<OPERATE_TYPE>(types);
		this.operateTypes.clear();
		this.operateTypes.addAll(copy);
	}

	public void setStatisticsTime(String statisticsTime) {
		this.statisticsTime = statisticsTime;
	}

	public boolean isStatistics() {
		return isStatistics;
	}

	public void setStatistics(boolean isStatistics) {
		this.isStatistics = isStatistics;
	}

}
