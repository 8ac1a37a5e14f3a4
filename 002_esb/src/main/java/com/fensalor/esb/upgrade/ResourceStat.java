/*
 * Tallies the outcome of an upgrade per resource category into a map of StatInfo records, each
 * holding a success map and a fails map. A caller first sets currentResource to a resource name,
 * then passes files to handler for items copied or to handlerError for items that failed. Both
 * dispatch on the ResourceType parsed from that name. The error handlers move an entry from
 * success to fails under the same key the success handler would use. The info field,
 * currentMessageFlow and currentMessageFlowPath carry state between calls, so a message flow
 * failure applies to the flow that was recorded most recently.
 */
package com.fensalor.esb.upgrade;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.datasource.helper.DataSourceHelper;
import com.fensalor.esb.base.resource.datasource.model.DataSourceInfo;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.esb.upgrade.model.StatInfo;
import com.fensalor.logging.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class ResourceStat {

	private static final Logger logger = Logger.getLogger(ResourceStat.class
			.getName());

	/**
	 * Name of the services metadata file whose component elements are read as service name to
	 * alias pairs.
	 */
	private static final String WS_METADATA_FILE = ".metadata";

	/**
	 * These fragments are built with File.separator and matched with contains against absolute
	 * paths, so they match only paths written with the platform separator.
	 */
	private static final String CLIENT_KEY_STORE = "client" + File.separator + "keystore";
	private static final String CLIENT_TRUSTLIST = "client" + File.separator + "trustlist";
	private static final String SERVER_KEY_STORE = "server" + File.separator + "keystore";
	private static final String SERVER_TRUSTLIST = "server" + File.separator + "trustlist";

	private static final String CSV = "csv";
	private static final String EDI = "edi";
	private static final String FIX_LENGTH = "fixlength";
	private static final String SCHEMAS = "schemas";
	private static final String WSDL = "wsdl";

	/**
	 * Sub-paths under resource/messageset that sort message set files into their own StatInfo
	 * entries, keyed csv, edi, fixlength, schemas or wsdl.
	 */
	private static final String CSV_PATH = "resource" + File.separator
			+ "messageset" + File.separator + "csv";
	private static final String EDI_PATH = "resource" + File.separator
			+ "messageset" + File.separator + "edi";
	private static final String FIX_LENGTH_PATH = "resource" + File.separator
			+ "messageset" + File.separator + "fixlength";
	private static final String SCHEMAS_PATH = "resource" + File.separator
			+ "messageset" + File.separator + "schemas";
	private static final String WSDL_PATH = "resource" + File.separator
			+ "messageset" + File.separator + "wsdl";

	/**
	 * currentResource must name one of these constants in any letter case, or valueOf throws
	 * IllegalArgumentException. WS and FILETEMP have no branch in either dispatch, so files for
	 * them record nothing.
	 */
	public enum ResourceType {
		BPM, CDC, FSTORE, MESSAGEFLOW, SCHEDULE, SERVICES, TRIGGER, WS, CERTCONFIG, CONFIG, FILETEMP, RESOURCE
	}

	/**
	 * Keyed by resource name or by a derived sub-category such as "datasources", "csv" or
	 * "client_Key_Store".
	 */
	private Map<String, StatInfo> resources = new HashMap<String, StatInfo>();

	/**
	 * A null or empty value makes handler and handlerError return at once.
	 */
	private String currentResource;

	/**
	 * Name of the last .mf file newly added to success. handlerErrorMessageFlow uses it, and its
	 * path, in place of the file it is given.
	 */
	private String currentMessageFlow;

	private String currentMessageFlowPath;

	/**
	 * StatInfo of currentResource. It is refreshed on every handler and handlerError call and read
	 * by the sub-handlers that do not look up their own entry.
	 */
	private StatInfo info;

	public void handler(File file) {
		if (StringUtil.isNullOrEmpty(currentResource)) {
			return;
		}
		// The entry is created even for types that have no branch below, so such a resource still
		// shows up, empty, in resources.
		info = getStatInfo(currentResource);

		// For example "messageflow" becomes MESSAGEFLOW, which sends the file to
		// handlerMessageFlow.
		ResourceType type = ResourceType.valueOf(currentResource.toUpperCase());
		switch (type) {
		case BPM:
			handlerBPM(file);
			break;
		case CDC:
			handlerCDC(file);
			break;
		case FSTORE:
			handlerFStore(file);
			break;
		case SCHEDULE:
			handlerSchedule(file);
			break;
		case TRIGGER:
			handlerTrigger(file);
			break;
		case MESSAGEFLOW:
			handlerMessageFlow(file);
			break;
		case SERVICES:
			handlerServices(file);
			break;
		case RESOURCE:
			handlerResource(file);
			break;
		case CONFIG:
			handlerConfig(file);
			break;
		case CERTCONFIG:
			handlerCertConfig(file);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the record for resourceName, creating and storing an empty one on first use so that
	 * later calls share it.
	 */
	public StatInfo getStatInfo(String resourceName) {
		StatInfo info = resources.get(resourceName);
		if (info == null) {
			info = new StatInfo();
			info.setName(resourceName);
			resources.put(resourceName, info);
		}
		return info;
	}

	/**
	 * The key is the file name without its last extension, for example "order.bpm" gives "order".
	 * A name with no dot makes lastIndexOf return -1, and substring then throws
	 * StringIndexOutOfBoundsException.
	 */
	public void handlerBPM(File file) {
		if (file.isDirectory()) {
			return;
		}
		String fileName = file.getName();
		fileName = fileName.substring(0, fileName.lastIndexOf("."));
		// The first path seen for a key is kept, and later files with the same key are ignored.
		if (!info.getSuccess().containsKey(fileName)) {
			info.getSuccess().put(fileName, file.getAbsolutePath());
		}
	}

	/**
	 * CDC, schedule, trigger and fstore files are keyed by their full file name, including the
	 * extension.
	 */
	public void handlerCDC(File file) {
		if (file.isDirectory()) {
			return;
		}
		String fileName = file.getName();
		if (!info.getSuccess().containsKey(fileName)) {
			info.getSuccess().put(fileName, file.getAbsolutePath());
		}
	}

	public void handlerSchedule(File file) {
		if (file.isDirectory()) {
			return;
		}
		String fileName = file.getName();
		if (!info.getSuccess().containsKey(fileName)) {
			info.getSuccess().put(fileName, file.getAbsolutePath());
		}
	}

	public void handlerTrigger(File file) {
		if (file.isDirectory()) {
			return;
		}
		String fileName = file.getName();
		if (!info.getSuccess().containsKey(fileName)) {
			info.getSuccess().put(fileName, file.getAbsolutePath());
		}
	}

	public void handlerFStore(File file) {
		if (file.isDirectory()) {
			return;
		}
		String fileName = file.getName();
		if (!info.getSuccess().containsKey(fileName)) {
			info.getSuccess().put(fileName, file.getAbsolutePath());
		}
	}

	/**
	 * Directories are not skipped here, but only names ending in .mf are counted. The current flow
	 * changes only when the name is new.
	 */
	public void handlerMessageFlow(File file) {
		String fileName = file.getName();
		if (fileName.endsWith(".mf")) {
			if (!info.getSuccess().containsKey(fileName)) {
				info.getSuccess().put(fileName, file.getAbsolutePath());
				currentMessageFlow = fileName;
				currentMessageFlowPath = file.getAbsolutePath();
			}
		}
	}

	/**
	 * Only the .metadata file is read. Each component element adds name to alias, and a later
	 * duplicate name overwrites the earlier alias.
	 */
	public void handlerServices(File file) {
		String fileName = file.getName();
		if (WS_METADATA_FILE.equals(fileName)) {
			SAXReader saxReader = new SAXReader();
			if (!file.exists()) {
				return;
			}
			Document doc = null;
			// External general and parameter entities are turned off before the document is read.
			try {
				// 禁止解析外部实体
				saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				doc = saxReader.read(file);
				Element root = doc.getRootElement();
				List<Element> elements = root.elements("component");
				for (Element element : elements) {
					String name = element.attributeValue("name");
					String alias = element.attributeValue("alias");
					info.getSuccess().put(name, alias);
				}
			} catch (DocumentException e) {
				logger.error("read services error:", e);
			} catch (SAXException e) {
				logger.error("read services error:", e);
			}
		}
	}

	/**
	 * Only datasources.xml counts. Each data source name goes into a separate "datasources" entry,
	 * not into the CONFIG entry that handler put in the info field.
	 */
	public void handlerConfig(File file) {
		String fileName = file.getName();
		if ("datasources.xml".equals(fileName)) {
			String datasources = "datasources";
			StatInfo info = getStatInfo(datasources);
			try {
				List<DataSourceInfo> dataSources = DataSourceHelper
						.getDsInfosFromXML(file.getAbsolutePath());
				for (DataSourceInfo dataSourceInfo : dataSources) {
					info.getSuccess().put(dataSourceInfo.getName(),
							dataSourceInfo.getName());
				}
			} catch (ESBException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * The absolute path is sorted by the first messageset fragment it contains and used as both
	 * key and value. Files outside those five folders are ignored.
	 */
	public void handlerResource(File file) {
		if (file.isDirectory()) {
			return;
		}
		String filePath = file.getAbsolutePath();
		StatInfo info = null;
		if (filePath.contains(CSV_PATH)) {
			info = getStatInfo(CSV);
		} else if (filePath.contains(EDI_PATH)) {
			info = getStatInfo(EDI);
		} else if (filePath.contains(FIX_LENGTH_PATH)) {
			info = getStatInfo(FIX_LENGTH);
		} else if (filePath.contains(SCHEMAS_PATH)) {
			info = getStatInfo(SCHEMAS);
		} else if (filePath.contains(WSDL_PATH)) {
			info = getStatInfo(WSDL);
		}
		if (info != null) {
			info.getSuccess().put(filePath, filePath);
		}
	}

	/**
	 * Only .par files count. For example .../server/trustlist/a.par is stored under
	 * "server_Trustlist" with key a.par.
	 */
	public void handlerCertConfig(File file) {
		String filePath = file.getAbsolutePath();
		if (file.isDirectory() || !filePath.endsWith(".par")) {
			return;
		}
		String fileName = file.getName();
		StatInfo info = null;
		if (filePath.contains(CLIENT_KEY_STORE)) {
			info = getStatInfo("client_Key_Store");
		} else if (filePath.contains(CLIENT_TRUSTLIST)) {
			info = getStatInfo("client_Trustlist");
		} else if (filePath.contains(SERVER_KEY_STORE)) {
			info = getStatInfo("server_Key_Store");
		} else if (filePath.contains(SERVER_TRUSTLIST)) {
			info = getStatInfo("server_Trustlist");
		}
		if (info != null) {
			info.getSuccess().put(fileName, filePath);
		}
	}

	/**
	 * Mirrors handler: it fetches or creates the current entry, then dispatches on the same
	 * ResourceType.
	 */
	public void handlerError(File file) {
		if (StringUtil.isNullOrEmpty(currentResource)) {
			return;
		}
		info = resources.get(currentResource);
		if (info == null) {
			info = new StatInfo();
			info.setName(currentResource);
			resources.put(currentResource, info);
		}

		ResourceType type = ResourceType.valueOf(currentResource.toUpperCase());
		switch (type) {
		case BPM:
			handlerErrorBPM(file);
			break;
		case CDC:
			handlerErrorCDC(file);
			break;
		case FSTORE:
			handlerErrorFStore(file);
			break;
		case SCHEDULE:
			handlerErrorSchedule(file);
			break;
		case TRIGGER:
			handlerErrorTrigger(file);
			break;
		case MESSAGEFLOW:
			handlerErrorMessageFlow(file);
			break;
		case SERVICES:
			handlerErrorServices(file);
			break;
		case RESOURCE:
			handlerErrorResource(file);
			break;
		case CONFIG:
			handlerErrorConfig(file);
			break;
		case CERTCONFIG:
			handlerErrorCertConfig(file);
			break;
		default:
			break;
		}
	}

	/**
	 * Derives the key the same way as handlerBPM, so the entry moves from success to fails. There
	 * is no directory check here.
	 */
	public void handlerErrorBPM(File file) {

		String fileName = file.getName();
		fileName = fileName.substring(0, fileName.lastIndexOf("."));
		info.getSuccess().remove(fileName);
		info.getFails().put(fileName, file.getAbsolutePath());
	}

	public void handlerErrorCDC(File file) {
		String fileName = file.getName();
		info.getSuccess().remove(fileName);
		info.getFails().put(fileName, file.getAbsolutePath());
	}

	public void handlerErrorFStore(File file) {
		String fileName = file.getName();
		info.getSuccess().remove(fileName);
		info.getFails().put(fileName, file.getAbsolutePath());
	}

	public void handlerErrorSchedule(File file) {
		String fileName = file.getName();
		info.getSuccess().remove(fileName);
		info.getFails().put(fileName, file.getAbsolutePath());
	}

	public void handlerErrorTrigger(File file) {
		String fileName = file.getName();
		info.getSuccess().remove(fileName);
		info.getFails().put(fileName, file.getAbsolutePath());
	}

	/**
	 * The file argument is not read. If no .mf file has been recorded yet, a null key and null
	 * path are put into fails.
	 */
	public void handlerErrorMessageFlow(File file) {
		info.getSuccess().remove(currentMessageFlow);
		info.getFails().put(currentMessageFlow, currentMessageFlowPath);
	}

	/**
	 * Parses the metadata again and moves every component listed in it to fails, with its alias.
	 */
	public void handlerErrorServices(File file) {
		String fileName = file.getName();
		if (WS_METADATA_FILE.equals(fileName)) {
			SAXReader saxReader = new SAXReader();
			if (!file.exists()) {
				return;
			}
			Document doc = null;
			try {
				// 禁止解析外部实体
				saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				doc = saxReader.read(file);
				Element root = doc.getRootElement();
				List<Element> elements = root.elements("component");
				for (Element element : elements) {
					String name = element.attributeValue("name");
					String alias = element.attributeValue("alias");
					info.getSuccess().remove(name);
					info.getFails().put(name, alias);
				}
			} catch (DocumentException e) {
				logger.error("read services error:", e);
			} catch (SAXException e) {
				logger.error("read services error:", e);
			}
		}
	}

	/**
	 * Moves every data source declared in the file from success to fails in the "datasources"
	 * entry.
	 */
	public void handlerErrorConfig(File file) {
		String fileName = file.getName();
		if ("datasources.xml".equals(fileName)) {
			StatInfo info = getStatInfo("datasources");
			try {
				List<DataSourceInfo> dataSources = DataSourceHelper
						.getDsInfosFromXML(file.getAbsolutePath());
				for (DataSourceInfo dataSourceInfo : dataSources) {
					String dsName = dataSourceInfo.getName();
					info.getSuccess().remove(dsName);
					info.getFails().put(dsName, dsName);
				}
			} catch (ESBException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Chooses the certificate category with the same path tests as handlerCertConfig and moves the
	 * .par file name to fails.
	 */
	public void handlerErrorCertConfig(File file) {
		String filePath = file.getAbsolutePath();
		if (file.isDirectory() || !filePath.endsWith(".par")) {
			return;
		}
		String fileName = file.getName();
		StatInfo info = null;
		if (filePath.contains(CLIENT_KEY_STORE)) {
			info = getStatInfo("client_Key_Store");
		} else if (filePath.contains(CLIENT_TRUSTLIST)) {
			info = getStatInfo("client_Trustlist");
		} else if (filePath.contains(SERVER_KEY_STORE)) {
			info = getStatInfo("server_Key_Store");
		} else if (filePath.contains(SERVER_TRUSTLIST)) {
			info = getStatInfo("server_Trustlist");
		}
		if (info != null) {
			info.getSuccess().remove(fileName);
			info.getFails().put(fileName, filePath);
		}
	}

	/**
	 * Keys by absolute path, as handlerResource does, so the same entry moves to fails.
	 */
	public void handlerErrorResource(File file) {
		if (file.isDirectory()) {
			return;
		}
		String filePath = file.getAbsolutePath();
		String fileName = file.getName();
		StatInfo info = null;
		if (filePath.contains(CSV_PATH)) {
			info = getStatInfo(CSV);
		} else if (filePath.contains(EDI_PATH)) {
			info = getStatInfo(EDI);
		} else if (filePath.contains(FIX_LENGTH_PATH)) {
			info = getStatInfo(FIX_LENGTH);
		} else if (filePath.contains(SCHEMAS_PATH)) {
			info = getStatInfo(SCHEMAS);
		} else if (filePath.contains(WSDL_PATH)) {
			info = getStatInfo(WSDL);
		}
		if (info != null) {
			info.getSuccess().remove(filePath);
			info.getFails().put(filePath, filePath);
		}
	}

	public String getCurrentResource() {
		return currentResource;
	}

	public void setCurrentResource(String currentResource) {
		this.currentResource = currentResource;
	}

	/**
	 * Returns the live map, so changes made through it show up in later tallies.
	 */
	public Map<String, StatInfo> getResources() {
		return resources;
	}

	/**
	 * Replaces the map, and later getStatInfo calls create entries in the new map.
	 */
	public void setResources(Map<String, StatInfo> resources) {
		this.resources = resources;
	}

}
