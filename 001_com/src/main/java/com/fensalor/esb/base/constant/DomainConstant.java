/*
 * Names the cluster-wide and per-node domain XML files and builds their full paths under the
 * server home's config folder, fixed once at class load.
 */
package com.fensalor.esb.base.constant;

import com.fensalor.server.Config;

import java.io.File;

public class DomainConstant {
    public static final String GLOBAL_CONFIG_XML_NAME = "domain.xml";
    
    public static final String LOCAL_CONFIG_XML_NAME = "domain_node.xml";
    
    /**
     * With home /opt/fensalor on Unix this is /opt/fensalor/config/domain.xml.
     */
    public static final String GLOBAL_CONFIG_PATH = Config.getFensalorHome() + File.separator
            + "config" + File.separator + GLOBAL_CONFIG_XML_NAME;
    
    public static final String LOCAL_CONFIG_PATH = Config.getFensalorHome() + File.separator
            + "config" + File.separator + LOCAL_CONFIG_XML_NAME;
    
}
