/*
 * Reports the file-transfer server address as the host and port the MuxerAdapter singleton is
 * bound to, building a new AddressConfig on every call.
 */
package com.fensalor.esb.config.filetrans;

import com.fensalor.esb.base.communication.MuxerAdapter;
import com.fensalor.esb.base.connector.config.AddressConfig;
import com.fensalor.esb.base.resource.filetrans.IFileTransConfigManager;

public class FileTransConfigManager implements IFileTransConfigManager{
	
	/**
	 * 
	 * 取服务器地址配置
	 */
	@Override
	public AddressConfig getConfigServerAddress() {
		
		AddressConfig addConfig = new AddressConfig();
		addConfig.setHost(MuxerAdapter.INSTANCE.getBindAddress());
		addConfig.setPort(MuxerAdapter.INSTANCE.getPort());
		return addConfig;
		
	}

}
