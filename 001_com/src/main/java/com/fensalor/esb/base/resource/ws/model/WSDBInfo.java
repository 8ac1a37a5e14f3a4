package com.fensalor.esb.base.resource.ws.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * <p>
 * 数据库WebService配置信息
 * </p>
 */
@XmlRootElement(name = "ws-db-info")
public class WSDBInfo extends WSCommInfo {

    private static final long serialVersionUID = 7702386156153958314L;

    /**
     * The service type is set to DB here, so every new instance starts as a database service.
     */
    public WSDBInfo() {
        super();
        this.setServiceType(WebServiceType.DB);
    }
}
