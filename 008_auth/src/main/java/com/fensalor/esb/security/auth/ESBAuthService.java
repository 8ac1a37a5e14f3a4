/*
 * Management-bean service that holds the authorization switch as a string. getInstance looks up
 * the registered instance through Config by OBJECT_NAME, and start and stop simply defer to the
 * base Service.
 */
package com.fensalor.esb.security.auth;

import com.fensalor.server.Config;
import com.fensalor.service.Service;

public class ESBAuthService extends Service implements ESBAuthServiceMBean {

    /**
     * AuthManager reads this once with Boolean.parseBoolean, so null or anything but a
     * case-insensitive "true" means off.
     */
    private String authEnable; // 权限功能是否开启

    public ESBAuthService() {
        super(SERVICE_NAME);
    }

    public static ESBAuthService getInstance() {
        return (ESBAuthService) Config.getService(OBJECT_NAME);
    }

    @Override
    protected void startService() throws Exception {
        super.startService();
    }

    @Override
    protected void stopService() throws Exception {
        super.stopService();
    }

    @Override
    public String getAuthEnable() {
        return authEnable;
    }

    @Override
    public void setAuthEnable(String authEnable) {
        this.authEnable = authEnable;
    }
}
