package com.fensalor.esb.config.cdc.manager;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.resource.cdc.model.CDCInfo;

/**
 * CDC管理器接口<br>
 */
public interface ICDCManager {

    /**
     * <b>功能：</b>部署CDC<br>
     * <b>返回：</b>String<br>
     * @param cdcInfo 
     */
    String deploy(CDCInfo cdcInfo) throws ESBException;

    /**
     * <b>功能：</b>卸载CDC<br>
     * <b>返回：</b>String<br>
     * @param cdcInfo
     */
    String undeploy(CDCInfo cdcInfo) throws ESBException;
}
