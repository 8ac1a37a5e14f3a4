/*
 * Abstract base that gives flashback configurations and table entries a shared id and name, which
 * JAXB maps to id and name elements in each subclass's XML.
 */
package com.fensalor.esb.base.resource.flashback.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;

/**
 * 闪回配置与闪回表项的公共部分：id和名称。
 */
public abstract class FlashbackBaseInfo implements Serializable {

    private static final long serialVersionUID = -4170584729134536722L;

    private String id;

    private String name;

    @XmlElement(name = "id")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @XmlElement(name = "name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
