/*
 * Serializable base class for OPC storage settings, holding a store kind, a data source string and
 * a description. Each value has a getter marked with @XmlElement and a plain setter. Subclasses
 * preset the store kind in their constructors, but setNosqlType can still replace it afterwards.
 */
package com.fensalor.esb.base.resource.adapter.opc.model.stroage;

import com.fensalor.esb.base.resource.nosqlds.NosqlTypeEnum;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;

public abstract class OPCStorageConfigInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    protected NosqlTypeEnum nosqlType;

    protected String         dataSource;

    protected String         desc;

    @XmlElement
    public NosqlTypeEnum getNosqlType() {
        return nosqlType;
    }

    public void setNosqlType(NosqlTypeEnum nosqlType) {
        this.nosqlType = nosqlType;
    }

    @XmlElement
    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    @XmlElement
    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
