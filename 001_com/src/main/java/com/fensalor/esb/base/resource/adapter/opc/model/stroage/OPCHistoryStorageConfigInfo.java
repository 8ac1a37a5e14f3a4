/*
 * Holds storage settings for history data; the constructor presets the store kind to MONGODB,
 * while the data source and description are set through the inherited setters.
 */
package com.fensalor.esb.base.resource.adapter.opc.model.stroage;

import com.fensalor.esb.base.resource.nosqlds.NosqlTypeEnum;

/**
 * 历史库使用MONGODB
 *
 */
public class OPCHistoryStorageConfigInfo extends OPCStorageConfigInfo {

    private static final long serialVersionUID = 1L;

    public OPCHistoryStorageConfigInfo() {
        this.nosqlType = NosqlTypeEnum.MONGODB;
    }
}
