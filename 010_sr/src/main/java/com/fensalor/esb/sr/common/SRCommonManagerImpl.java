/*
 * Answers service-registry settings and message-queue routing queries for the SRCommonManager
 * interface by passing each call to either the SRService singleton or MQUtil static helpers. It
 * keeps no state of its own, so every answer reflects what those components hold at call time.
 */
package com.fensalor.esb.sr.common;

import com.fensalor.esb.base.sr.SRCommonManager;
import com.fensalor.esb.base.util.MQUtil;
import com.fensalor.esb.sr.mbean.SRService;

import java.util.List;

public class SRCommonManagerImpl implements SRCommonManager {
    
    public boolean isConfigSR(){
        return SRService.getInstance().isConfigSR();
    }
    
    public String getSRRouteName(){
        return SRService.getInstance().getSRRouteName();
    }

    public boolean containsRouteName(String route) {
        return MQUtil.containsRouteName(route);
    }

    public List<String> getNetworkRemoteServerNames() {
        return MQUtil.getNetworkRemoteServerNames();
    }

    @Override
    public boolean isConnectorExist(String route) {
        return MQUtil.isConnectorExist(route);
    }
    
    public boolean isCenter(){
        return SRService.getInstance().isCenter();
    }
    
    public boolean isEnable(){
        return SRService.getInstance().isEnable();
    }
    
}
