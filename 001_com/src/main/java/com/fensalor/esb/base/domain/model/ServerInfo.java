/*
 * Server node model that extends AbstractNodeInfo with one flag marking whether this server acts
 * as the domain management centre; the flag defaults to false.
 */
package com.fensalor.esb.base.domain.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Server的基本数据模型
 */
@XmlRootElement
public class ServerInfo extends AbstractNodeInfo {
    private static final long serialVersionUID = 2206534817012478663L;

    /** 是否作为域管理中心 */
    private boolean isCenter = false;

    public boolean isCenter() {
        return isCenter;
    }

    public void setCenter(boolean isCenter) {
        this.isCenter = isCenter;
    }
}
