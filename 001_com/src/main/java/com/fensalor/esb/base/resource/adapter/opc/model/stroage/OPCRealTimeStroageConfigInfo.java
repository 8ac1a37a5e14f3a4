/*
 * Holds storage settings for real-time data; the constructor presets the store kind to REDIS,
 * while the data source and description are set through the inherited setters.
 */
package com.fensalor.esb.base.resource.adapter.opc.model.stroage;

import com.fensalor.esb.base.resource.nosqlds.NosqlTypeEnum;

/**
 * 实时库使用REDIS
 *
 */
public class OPCRealTimeStroageConfigInfo extends OPCStorageConfigInfo {

    private static final long serialVersionUID = 1L;

    public OPCRealTimeStroageConfigInfo() {
        this.nosqlType = NosqlTypeEnum.REDIS;
    }
}
