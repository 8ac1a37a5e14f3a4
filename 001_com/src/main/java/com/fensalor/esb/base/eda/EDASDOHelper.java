/*
 * Loads the EDA configuration as SDO data objects through the default helper context. The static
 * block defines the shared types from CommonEventConfig.xsd on the classpath before any config is
 * read, so that eda.xml can later be parsed into typed objects. getConfigRootObject then reads
 * that file from the config folder under the Fensalor home.
 */
package com.fensalor.esb.base.eda;

import com.fensalor.esb.base.eda.exception.EDARuntimeException;
import com.fensalor.esb.base.util.io.IOUtil;
import com.fensalor.logging.Logger;
import com.fensalor.server.Config;

import commonj.sdo.DataObject;
import commonj.sdo.helper.HelperContext;
import commonj.sdo.helper.XMLDocument;
import commonj.sdo.impl.HelperProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * EDA的SDO帮助类
 */
public class EDASDOHelper {

	private static final Logger logger = Logger.getLogger(EDASDOHelper.class.getName());
	
	/**
	 * Shared by both methods: the types defined here are what the XML helper uses when it loads
	 * eda.xml.
	 */
	private static HelperContext scope= HelperProvider.getDefaultContext();
	static{
		//initialize shared type.
		loadTypesFromXMLSchemaFile("CommonEventConfig.xsd");
	}
	
	private EDASDOHelper(){}
	
	
	/**
	 * Returns null when the file can't be opened or read, after logging a warning; a path that
	 * can't form a file URL throws EDARuntimeException instead.
	 */
	public static DataObject getConfigRootObject(){
		URL url=null;
		String file=Config.getFensalorHome() + File.separator + "config"+
    			File.separator + "eda.xml";
		InputStream in =null;
		XMLDocument xmlDoc = null;
        try {
        	url = new URL("file", "", file);
        	if (url != null) {
        		in = url.openStream();
        		xmlDoc = scope.getXMLHelper().load(in);
        	}
        } catch (MalformedURLException e1) {
            throw new EDARuntimeException("EDA config file path could not be parsed:" + file);			
		} catch (IOException e) {
            logger.warning("EDA config file doesn't exist");
		} finally {
			IOUtil.close(in);
		}
		if (xmlDoc != null) {
			return xmlDoc.getRootObject();
		}
		
		return null;
	}
	
	
    /**
     * Looks the schema up under /xsd/ on the classpath. A read failure becomes
     * EDARuntimeException, which, thrown from the static block, stops the class from initialising.
     */
    private static void loadTypesFromXMLSchemaFile(String filename) {
        URL url = EDASDOHelper.class.getResource("/xsd/" + filename);
        InputStream in = null;
        try {
            in = url.openStream();
            scope.getXSDHelper().define(in, url.toString());
        } catch (IOException e) {
            throw new EDARuntimeException("Load Types from XML Schema File unsuccessfully", e);
        } finally {
            IOUtil.close(in);
        }
    }
}
