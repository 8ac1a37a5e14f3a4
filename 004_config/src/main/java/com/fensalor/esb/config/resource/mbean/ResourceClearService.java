/*
 * Runs as a named managed service; on start it does the base start work, then fetches the local
 * resource-clear config manager through CommInvoker and starts it, while stopping only does the
 * base stop work.
 */
package com.fensalor.esb.config.resource.mbean;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.resource.history.IResourceClearConfigManager;
import com.fensalor.service.Service;

public class ResourceClearService extends Service implements ResourceClearServiceMBean {
    public ResourceClearService() {
        super(SERVICE_NAME);
    }

    @Override
    protected void startService() throws Exception {
        super.startService();
        IResourceClearConfigManager _clearConfigManager = CommInvoker.getLocalService(IResourceClearConfigManager.class);
        _clearConfigManager.start();
    }

    @Override
    protected void stopService() throws Exception {
        super.stopService();
    }
}
