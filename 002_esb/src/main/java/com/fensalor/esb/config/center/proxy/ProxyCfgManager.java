/*
 * Reads and writes the proxy configuration XML file at ConfigToolConstant.PROXY_PATH, which holds
 * a proxy section of ProxyItem entries and a destination section of Destination entries. load
 * parses both sections through NetProxyConfigHelper into the two lists exposed by the getters.
 * save parses the file again, replaces the children of those two sections with the given lists and
 * writes the whole document back, so the rest of the file is kept. load lets exceptions propagate,
 * while save reports failures through a CfgRsState.
 */
package com.fensalor.esb.config.center.proxy;

import com.fensalor.esb.base.netproxy.NetProxyConfigHelper;
import com.fensalor.esb.base.netproxy.NetProxyConfigHelper.Destination;
import com.fensalor.esb.base.netproxy.NetProxyConfigHelper.ProxyItem;
import com.fensalor.esb.config.center.common.CfgRsState;
import com.fensalor.esb.config.center.constant.ConfigToolConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class ProxyCfgManager {
    
    
    private List<ProxyItem> proxyList;
    private List<Destination> destList;
    
    public ProxyCfgManager(){
    	proxyList = new ArrayList<ProxyItem>();
    	destList = new ArrayList<Destination>();
    }
    
    public void load() throws Exception{
        File cfgFile = getCfgFile();
        
        Document document = null;
        // Parsing happens before either list is touched, so a missing or malformed file leaves
        // both lists unchanged.
        document = createReader().read(cfgFile);
        
        Element rootElement = document.getRootElement();

        Element proxyElement = rootElement.element("proxy");
        Map<String, ProxyItem> proxyItemMap = NetProxyConfigHelper.readProxyItem2Map(proxyElement);
        
        proxyList.clear();
        // The list is cleared and refilled in place rather than replaced, so a caller holding it
        // from getProxyList sees the new entries. Their order follows the values of the helper's
        // map.
        proxyList.addAll(proxyItemMap.values());
        
        Element destElement = rootElement.element("destination");
        List<Destination> destItemList = NetProxyConfigHelper.readDestItem2List(destElement);
        
        // If reading the destination section throws, the proxy list has already been refilled
        // while the destination list keeps its old entries.
        destList.clear();
        destList.addAll(destItemList);
    }
    
    public CfgRsState save(List<ProxyItem> pList, List<Destination>dList){
        File cfgFile = getCfgFile();
        
        Document document = null;
        XMLWriter writer = null;
        try {
            // The document is fully read and edited before the FileOutputStream below opens the
            // file, because opening it for output truncates it.
            document = createReader().read(cfgFile);
            Element rootElement = document.getRootElement();
            Element proxyElement = rootElement.element("proxy");
            writeProxy(proxyElement, pList);
            
            Element destElement = rootElement.element("destination");
            writeDest(destElement, dList);
            
            //init write
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setEncoding("UTF-8");
            
            // The writer's UTF-8 charset matches the encoding the format declares, so the XML
            // declaration agrees with the bytes.
            writer = new XMLWriter(new OutputStreamWriter(new FileOutputStream(cfgFile) ,"UTF-8"), format);
            writer.write(document);
            
        } catch (Exception e) {
            // Any exception, including a NullPointerException from a missing proxy or destination
            // element, comes back as a FAILED state carrying the exception.
            return new CfgRsState(CfgRsState.STATE_CODE.FAILED, e, null);
        }finally{
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // A return inside finally overrides the earlier outcome, so a failed close
                    // turns even a completed write into FAILED.
                    return new CfgRsState(CfgRsState.STATE_CODE.FAILED, e, null);
                }
            }
        }
        return CfgRsState.SUCCESS_INSTANCE;
    }
    
    //不解析外部实体
    private SAXReader createReader() throws SAXException {
        SAXReader reader = new SAXReader();
        // External general and parameter entities are turned off, so entity references to outside
        // resources aren't fetched while parsing. setFeature throws SAXException if the parser
        // lacks a feature.
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return reader;
    }

	private void writeProxy(Element proxyElement,List<ProxyItem>proxyList){
        // Existing children are removed first, so the section ends up holding exactly the given
        // items in list order. Type goes in an attribute, the other fields go in child elements,
        // and the port is written as decimal text.
        proxyElement.clearContent();
        for(ProxyItem _item : proxyList){
            Element itemElement = proxyElement.addElement("proxy-item");
            itemElement.addAttribute("type", _item.getType());
            itemElement.addElement("id").setText(_item.getId());
            itemElement.addElement("host").setText(_item.getHost());
            itemElement.addElement("port").setText(String.valueOf(_item.getPort()));
            itemElement.addElement("user").setText(_item.getUser());
            itemElement.addElement("password").setText(_item.getPassword());
        }
    }

	private void writeDest(Element destElement, List<Destination> destList) {
		// The section is rebuilt the same way as in writeProxy, and each destination-item gets
		// ref-proxy-id, host and port children in that order.
		destElement.clearContent();
        for(Destination _item : destList){
            Element itemElement = destElement.addElement("destination-item");
            itemElement.addElement("ref-proxy-id").setText(_item.getRefProxyId());
            itemElement.addElement("host").setText(_item.getHost());
            itemElement.addElement("port").setText(String.valueOf(_item.getPort()));
        }
	}
    

	private File getCfgFile() {
		File proxyCfgFile = new File(ConfigToolConstant.PROXY_PATH);
        return proxyCfgFile;
	}


	/**
	 * @return the proxyList
	 */
	public List<ProxyItem> getProxyList() {
		return proxyList;
	}


	/**
	 * @param proxyList the proxyList to set
	 */
	public void setProxyList(List<ProxyItem> proxyList) {
		// After the reference is replaced, a later load clears and refills the caller's list in
		// place.
		this.proxyList = proxyList;
	}


	/**
	 * @return the destList
	 */
	public List<Destination> getDestList() {
		return destList;
	}


	/**
	 * @param destList the destList to set
	 */
	public void setDestList(List<Destination> destList) {
		// As with setProxyList, a later load overwrites this caller's list in place.
		this.destList = destList;
	}
}
