package com.fensalor.esb.base.resource.ws;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.exception.ESBRuntimeException;
import com.fensalor.esb.base.resource.ws.model.WSPublishedInfo;
import com.fensalor.esb.base.resource.ws.model.WSStateInfo;

import java.util.Map;

/**
 * Unlike the configuration manager, no AOP listener is named for this implementation. deploy and
 * stop report the outcome both through the return value and through ESBRuntimeException.
 */
@ImplClass(className = "com.fensalor.esb.runtime.ws.WSRuntimeManager")
public interface IWSRuntimeManager {

    /**
     * Deploy the web service with the given WSId
     * @param wsId used to identify the web service
     * @return true if the web service deploy successfully
     * @exception ESBRuntimeException
     *             throw exception if the web service deploy failed.
     */
    public boolean deploy(String wsId) throws ESBRuntimeException;

    /**
     * Stop the web service with the given WSId
     * @param wsId used to identify the web service
     * @return true if the web service stop successfully
     * @exception ESBRuntimeException
     *             throw exception if the web service stop failed.
     */
    public boolean stop(String wsId) throws ESBRuntimeException;

    /**
     * Stop all the web service deployed
     * @exception ESBRuntimeException
     *             throw exception if the web service stop failed.
     */
    public void stopAll() throws ESBRuntimeException;

    /**
     * Get a Map object which contains the deployed web servcie information
     * @return a Map object, if no deployed web service, a empty Map object will be returned
     * @exception ESBRuntimeException
     *             throw exception when error occur
     */
    public Map<String, String> getDeployedWsdlMap() throws ESBRuntimeException;

    /**
     * Declares no exception, so failures here can only be unchecked.
     */
    public Map<String, WSPublishedInfo> getWSPublishedInfoMap();

    /**
     * Returns a map for a single wsId, so one web service can have several published entries.
     */
    public Map<String, WSPublishedInfo> getWSPublishedInfos(String wsId);

    public WSPublishedInfo getWSPublishedInfoById(String id);

    /**
     * Uses the same RegisterState values as the stored state info, so both sides share one set of
     * states.
     */
    public void updateWSPublishedInfoStatus(String wsId, WSStateInfo.RegisterState registerState);

}
