package com.fensalor.esb.base.resource.filetrans;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.connector.config.AddressConfig;
import com.fensalor.esb.base.usermanager.ESBAopListener;

/**
 * 文件传输服务接口
 * 
 */
@ImplClass(className = "com.fensalor.esb.config.filetrans.FileTransConfigManager", aopListenerClass = ESBAopListener.class)
public interface IFileTransConfigManager
{
	/**
	 * 获取配置态服务器地址
	 * 
	 * @return 服务器地址
	 */
	AddressConfig getConfigServerAddress();

}
