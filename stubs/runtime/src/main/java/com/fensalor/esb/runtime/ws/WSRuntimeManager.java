/*
 * Stand-in for the runtime server (a separate program of the product, not rebuilt): only the
 * members the control centre calls.
 */
package com.fensalor.esb.runtime.ws;

import com.fensalor.esb.base.exception.ESBRuntimeException;
import com.fensalor.esb.base.resource.ws.IWSRuntimeManager;
import com.fensalor.esb.base.resource.ws.model.WSPublishedInfo;
import com.fensalor.esb.base.resource.ws.model.WSStateInfo;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The web services the control centre has deployed on this runtime server, each with its published
 * information (id, time of deployment, register state as the control centre last set it). The
 * stand-in runs no web-service engine: it publishes no endpoint and no WSDL, so the map of WSDL
 * addresses is empty and WSAdapter answers calls as unavailable.
 */
public class WSRuntimeManager implements IWSRuntimeManager {

    private static final WSRuntimeManager INSTANCE = new WSRuntimeManager();

    private final Map<String, WSPublishedInfo> deployed = new ConcurrentHashMap<String, WSPublishedInfo>();

    public static WSRuntimeManager getInstance() {
        return INSTANCE;
    }

    public boolean deploy(String wsId) throws ESBRuntimeException {
        WSPublishedInfo info = new WSPublishedInfo();
        info.setServiceId(wsId);
        info.setPublish_time(new Timestamp(System.currentTimeMillis()));
        deployed.putIfAbsent(wsId, info);
        return true;
    }

    public boolean stop(String wsId) throws ESBRuntimeException {
        return deployed.remove(wsId) != null;
    }

    public void stopAll() throws ESBRuntimeException {
        deployed.clear();
    }

    public Map<String, String> getDeployedWsdlMap() throws ESBRuntimeException {
        return new HashMap<String, String>();
    }

    public Map<String, WSPublishedInfo> getWSPublishedInfoMap() {
        throw new UnsupportedOperationException("not called by the control centre");
    }

    public Map<String, WSPublishedInfo> getWSPublishedInfos(String wsId) {
        Map<String, WSPublishedInfo> result = new HashMap<String, WSPublishedInfo>();
        WSPublishedInfo info = deployed.get(wsId);
        if (info != null) {
            result.put(info.getServiceId(), info);
        }
        return result;
    }

    public WSPublishedInfo getWSPublishedInfoById(String id) {
        return deployed.get(id);
    }

    public void updateWSPublishedInfoStatus(String wsId, WSStateInfo.RegisterState registerState) {
        WSPublishedInfo info = deployed.get(wsId);
        if (info != null) {
            info.setRegisterState(registerState);
        }
    }

    /** Whether the web service is deployed here (WSAdapter). */
    public boolean isDeployed(String wsId) {
        return wsId != null && deployed.containsKey(wsId);
    }
}
