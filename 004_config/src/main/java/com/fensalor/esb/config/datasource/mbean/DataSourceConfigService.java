/*
 * Starts the data-source configuration service. It first registers a
 * DataSourceDriverFileMappingListener with the base ESB service under the
 * "FILE_TRANS_TYPE_DS_DRIVER" type, then creates the DataSourceConfigManager instance. getInstance
 * returns the service registered under OBJECT_NAME.
 */
package com.fensalor.esb.config.datasource.mbean;

import com.fensalor.esb.base.ESBBaseService;
import com.fensalor.esb.base.ESBBaseServiceMBean;
import com.fensalor.esb.config.datasource.DataSourceConfigManager;
import com.fensalor.esb.config.datasource.DataSourceDriverFileMappingListener;
import com.fensalor.server.Config;
import com.fensalor.service.Service;

public class DataSourceConfigService extends Service
    implements DataSourceConfigServiceMBean {

  public DataSourceConfigService() {
    super("DataSourceConfigService");
  }

  public static DataSourceConfigService getInstance() {
    return (DataSourceConfigService)Config.getService(OBJECT_NAME);
  }
  protected void startService() throws Exception {
    super.startService(); 
    registFileTransListener();
    // The returned manager is discarded, and the call is made only so that the manager exists once
    // the service has started.
    DataSourceConfigManager.getInstance();
  }
  
  private void registFileTransListener(){
	// The cast requires the service registered under that name to be an ESBBaseService, or a
	// ClassCastException stops startup.
	ESBBaseService baseService = (ESBBaseService)Config.getService(ESBBaseServiceMBean.OBJECT_NAME);
    baseService.registerFileMappingListener("FILE_TRANS_TYPE_DS_DRIVER", 
    		new DataSourceDriverFileMappingListener());
  }
  
  protected void stopService() throws Exception {
    super.stopService();
  }

}
