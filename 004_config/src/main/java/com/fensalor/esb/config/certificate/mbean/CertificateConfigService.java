/*
 * A service whose start and stop hooks do nothing, built under SERVICE_NAME and found again by
 * OBJECT_NAME.
 */
package com.fensalor.esb.config.certificate.mbean;

import com.fensalor.server.Config;
import com.fensalor.service.Service;

public class CertificateConfigService extends Service implements CertificateConfigServiceMBean {

    public CertificateConfigService() {
        super(SERVICE_NAME);
    }

    /**
     * Fetches the registered service from Config and casts it to this class.
     */
    public static CertificateConfigService getInstance() {
        return (CertificateConfigService) Config.getService(OBJECT_NAME);
    }

    @Override
    protected void startService() throws Exception {

    }

    @Override
    protected void stopService() throws Exception {

    }

}
