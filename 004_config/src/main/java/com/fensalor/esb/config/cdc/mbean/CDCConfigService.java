/*
 * Locates the CDC publish/subscribe relation file under the server home's resources/cdc directory
 * when the service starts, and publishes it through a static field. If the file is absent, it is
 * created with an empty cdcPubSubRelationInfo root.
 */
package com.fensalor.esb.config.cdc.mbean;

import com.fensalor.esb.base.util.io.FileUtil;
import com.fensalor.server.Config;
import com.fensalor.service.Service;

import java.io.File;

/**
 * 记录发布订阅信息的服务
 * 
 *
 */
public class CDCConfigService extends Service implements CDCConfigServiceMBean {

	public CDCConfigService() {
		super(SERVICE_NAME);
	}

	@Override
	protected void startService() throws Exception {
		pubSubRelationFile = new File(Config.getFensalorHome()+File.separator+"resources"+File.separator+"cdc"+File.separator+"cdc_config.xml");
		if(!pubSubRelationFile.exists()){
			pubSubRelationFile.createNewFile();
			FileUtil.writeStringToFile(pubSubRelationFile, "<cdcPubSubRelationInfo></cdcPubSubRelationInfo>");
		}
	}

	@Override
	protected void stopService() throws Exception {}

	/**
	 * Stays null until startService has run.
	 */
	public static File pubSubRelationFile;
}
