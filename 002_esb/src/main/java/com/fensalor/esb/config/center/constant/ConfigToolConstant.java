package com.fensalor.esb.config.center.constant;

import com.fensalor.esb.base.constant.DataSourceConstant;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.server.Config;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Image names and file paths for the config tool. All paths are fixed when the class loads, from
 * the com.fensalor.esb.home system property.
 */
public class ConfigToolConstant {

	/**
	 * 标题栏图片
	 */
	public final static String TITLE_IMAGE = "title.png";
	
	/**
	 * 添加行记录
	 */
	public final static String ADD_IMAGE_IMAGE = "add_exc.gif";
	
	/**
	 * 删除记录图片
	 */
	public final static String DEL_IMAGE_IMAGE = "remove_exc.gif";
	
	/**
	 * 默认地址
	 */
	public final static String DEFAULT_ADDRESS = "default";

	/**
	 * 错误图标
	 */
	public final static String ERROR_ICON = "cancel.png";
	
	/**
	 * This is empty when the property is unset. Every path built from it then starts at the root,
	 * for example "/config/esb.conf".
	 */
	public static String FENSALOR_ESB_HOME = System.getProperty("com.fensalor.esb.home", "");
	
	/**
	 * This is null when feature.type is unset, because no default is given. The same holds for
	 * product.type below.
	 */
	public static String FEATURETYPESTR = System.getProperty("feature.type");
	
	public static String PRODUCTTYPESTR = System.getProperty("product.type");
	static{
		// Static initializers run in source order, so this block changes FENSALOR_ESB_HOME before
		// the path constants below are concatenated from it.
		if(!StringUtil.isNullOrEmpty(FENSALOR_ESB_HOME)){
			// Backslashes become forward slashes, so C:\esb becomes C:/esb and the paths below use
			// one separator.
			FENSALOR_ESB_HOME = FENSALOR_ESB_HOME.replaceAll(Pattern.quote("\\"), "/");
			Config.setFensalorHome(FENSALOR_ESB_HOME);
		}
	}
	//driver路径
	public final static String DRIVER_DIR_PATH = DataSourceConstant.DS_DRIVER_BASE_PATH;
	
	public final static String DRIVER_MANAGER_PATH = DataSourceConstant.DS_DRIVER_MANAGER_XML_PATH;
    
	//esb配置文件
    public final static String CONFIG_PATH = FENSALOR_ESB_HOME + "/config/" + "esb.conf";
	
    //esb配置文件模板路径
    public final static String CONFIG_TEMPLATE_PATH = FENSALOR_ESB_HOME + "/config/" + "template/" + "esb.conf";
    //liunx平台setenv配置文件
    public final static String SETENV_PATH_Linux = FENSALOR_ESB_HOME + "/bin/" + "setenv";

	//liunx平台模板setenv配置文件
	public final static String SETENV_PATH_LINUX_TEMPLATE = FENSALOR_ESB_HOME + "/config/" + "template/" + "setenv";

    //win平台setenv配置文件
    public final static String SETENV_PATH_WIN = FENSALOR_ESB_HOME + "/bin/" + "setenv.cmd";

	//win平台模板setenv配置文件
	public final static String SETENV_PATH_WIN_TEMPLATE = FENSALOR_ESB_HOME + "/config/" + "template/" + "setenv.cmd";

    //数据源地址
	public final static String DEFAULT_DS_PATH = FENSALOR_ESB_HOME + "/config/" + "datasources.xml";

	//数据源模板地址
    public final static String DEFAULT_DS_TEMPLATE_PATH = FENSALOR_ESB_HOME + "/config/" + "template/" + "datasources.xml";

	//vm参数默认位置
	public final static String DEFAULT_VM_OPTIONS_PATH = FENSALOR_ESB_HOME + "/config/" + "vm.options";

	//vm参数模板位置
	public final static String DEFAULT_VM_OPTIONS_TEMPLATE_PATH = FENSALOR_ESB_HOME + "/config/" + "template/" + "vm.options";
	
	//过程日志路径
	public final static String DEFAULT_PROCESS_LOG_PATH = FENSALOR_ESB_HOME + "/config/" + "process-log.xml";

	//过程日志模板路径
	public final static String DEFAULT_PROCESS_LOG_TEMPLATE_PATH = FENSALOR_ESB_HOME + "/config/" + "template/" + "process-log.xml";
	
	//系统日志路径
	public final static String DEFAULT_SYSTEM_LOG_PATH = FENSALOR_ESB_HOME + "/config/" + "logging.xml";

	//系统日志模板路径
	public final static String DEFAULT_SYSTEM_LOG_TEMPLATE_PATH = FENSALOR_ESB_HOME + "/config/" + "template/" + "logging.xml";
	
	//代理配置路径
	public final static String PROXY_PATH = FENSALOR_ESB_HOME + "/config/" + "proxy-config.xml";

	//代理配置模板路径
	public final static String PROXY_TEMPLATE_PATH = FENSALOR_ESB_HOME + "/config/" + "template/" + "proxy-config.xml";
	
	/**
	 * Ends with a slash, so a script file name can be appended without adding a separator.
	 */
	public final static String DBSCRIPT_PATH = FENSALOR_ESB_HOME + "/dbscript/init/";
	
	// 建表脚本文件名
	public final static String DBSCRIPT_INIT_SQL = "init.sql";
	
	// 删表脚本文件名
	public final static String DBSCRIPT_DROP_SQL = "drop.sql";
	
	// domain.xml 
	public final static String DOMAIN_CONFIG_PATH = FENSALOR_ESB_HOME + File.separator + "config"+ File.separator + "domain.xml";
	
	/**
	 * This path is relative and does not include FENSALOR_ESB_HOME, unlike the paths above.
	 */
	public final static String LOG_FILE_NAME = "logs/install.log";
	
	// 建安全库表脚本文件名
	public final static String DBSCRIPT_SECURITY_INIT_SQL = "security_init.sql";
	
	public final static String DBSCRIPT_SECURITY_DROP_SQL = "security_drop.sql";
}
