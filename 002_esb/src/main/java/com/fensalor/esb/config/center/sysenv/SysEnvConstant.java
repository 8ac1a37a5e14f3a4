package com.fensalor.esb.config.center.sysenv;

import com.fensalor.esb.base.ESBBaseService;
import com.fensalor.net.Muxer;

/**
 * 总配置项常量类
 * 
 */
public class SysEnvConstant {
	/** 主机端口服务 */
	public static final String NET_MUXER = Muxer.class.getName();
	/** MQ引导服务 */
	public static final String MQ_BOOT_SERVICE = "com.fensalor.mq.bootstrap.fensalor.MQBootstrapService";
	/** SR服务*/
	public static final String SR_SERVICE = "com.fensalor.esb.sr.mbean.SRService";
	/** RPS服务*/
	public static final String PROCESS_RUNTIME_SERVICE = "com.fensalor.esb.runtime.process.mbean.ProcessRuntimeService";
	/** ESB 基础服务*/
	public static final String ESBBASE_SERVICE = ESBBaseService.class.getName();
	/** Domain 服务*/
	public static final String DOMAIN_SERVICE = "com.fensalor.esb.domain.DomainService";
}
