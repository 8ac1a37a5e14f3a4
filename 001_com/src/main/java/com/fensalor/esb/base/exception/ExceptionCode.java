/*
 * Enum of error categories used by the ESB exceptions. Each constant holds a short readable
 * description, and toString joins the constant name and that description into the bracketed prefix
 * that ESBException and ESBRuntimeException put at the start of each message. Constants are
 * grouped by module, as the inline comments show. Renaming one changes the text of every message
 * built from it.
 */
package com.fensalor.esb.base.exception;

public enum ExceptionCode {

    // 基本信息部分
    BASE_CATEGORY("目录"),

    BASE_SYSTEM("系统信息"),

    BASE_LOG("日志清理"),

    BASE_RESOURCE_CLEAR("资源清理"),

    BASE_LICENSE("license信息"),

    LICENSE_CONFLICT("license信息与产品包信息不一致"),

    BASE_SERVICE_EXTEND("服务扩展"),

    BASE_COMMUNICATION("通信"),

    BASE_CONNECTOR("连接"),

    BASE_UTIL_FTP("FTP工具类"),

    BASE_UTIL_MQ("MQ工具类"),

    BASE_UTIL_XML("XML工具类"),

    BASE_UTIL_DS("数据源工具类"),

    BASE_UTIL_REFLECT("反射工具类"),

    BASE_WSDL_PARSE("WSDL解析类"),

    BASE_FILE_TRANSFER("文件传输"),

    BASE_FILE_TRANSFER_LOG("文件传输日志"),

    BASE_UTIL_TRANSFORMER("转换帮助类"),

    // 设计时模块部分
    CONF_DS_DB("数据源数据库"), CONF_DS_DRIVER("数据源驱动"), CONF_DS("数据源服务"),

    CONF_TRIGGER("配置模块触发器"), CONF_FLASHBACK("配置模块闪回"),

    CONF_WS("配置模块Web服务"),

    CONF_PROCESS("配置模块流程"),

    CONF_PROCESS_NO_EXIST("配置模块流程-流程不存在"),

    CONF_MESSAGESET("配置模块消息集"),

    CONF_OTHERRESOURCE("配置其他资源"),

    CONF_CDC("CDC"),

    CONF_SOCKETPROXY("配置SOCKET代理"),
    
    CONF_CERTIFICATE_CONFIG("配置证书管理"),

    CONF_USER_MANAGER("用户管理"),

    CONF_SCHEDULE("Monitor调度"), CONF_SR_EVENT("服务注册事件"),

    CONF_OPERATION_LOG("操作日志"),

    // 运行时模块部分
    RUNTIME("运行时模块"),

    RUNTIME_UNCONNECT("无法连接运行服务器"),

    RUNTIME_PROCESS("运行时模块流程"),

    RUNTIME_FTP_FILE("运行时FTP文件"),

    RUNTIME_WS("运行时模块服务"),

    RUNTIME_WS_ADAPTER("运行时模块服务适配"),
    
    RUNTIME_WS_INVOKE("服务调用失败"),

    RUNTIME_DS("运行时模块数据源"),

    RUNTIME_DS_DRIVER("运行时模块数据源驱动"),

    RUNTIME_LISTENER("运行时监听器"),

    RUNTIME_TABLE_OUTPUT("表输出组件"),

    RUNTIME_MQINPUT_AMQ_CONN_ERROR("AMQ输入组件创建连接错误"),

    // 控制中心部分
    CTRL_CENTER("控制中心"), CTRL_CENTER_NO_RUNTIMESERVER("控制中心|没有运行服务器"), CTRL_CENTER_NO_LOADBALANCER("控制中心|没有LoadBalancer"),

    // 负载均衡器
    SOCKET_LB("负载均衡器"),

    // 监控平台
    MONITOR("监控平台"), SR("服务注册库"), AMQ("MQ服务"), LOGIN("用户登录"), LICENSE_ILLEGAL("License检查"), DOMAIN("域管理器"), UDP("UDP通信异常"),

    // LoadBalance
    LOADBALANCE("LoadBalance模块"), LOADBALANCE_IOEXCEPTION("LoadBalance连接错误"),

    // 系统变量部分
    SYSTEM_VAR("系统变量"),

    // 适配器模块
    K3ADAPTER("K3适配器模块"), OPCADAPTER("OPC适配器模块"),

    // 非关系数据源
    NOSQLDS("非关系数据源"),
    
    //用户主动停止流程
    STOP_PROCESS("用户主动停止流程"),
    
    //数据库断连
    DB_Connection_Disable("数据库断连"),
    
    //未知数据库异常
    DB_UNKOWN_EXCEPTION("未知数据库异常"),
    
    /**
     * This last constant ends with a semicolon so that the field and methods can follow the
     * constant list.
     */
    BASE_AUTHORIZATION("鉴权");

    /**
     * Set once by the constructor and never changed; getDescription returns it without the
     * constant name.
     */
    private String desc;

    /**
     * Enum constructors are implicitly private, and each constant passes its description here.
     */
    private ExceptionCode(String desc) {
        this.desc = desc;
    }

    public String getDescription() {
        return desc;
    }

    /**
     * Returns the name and description in brackets; for example, BASE_AUTHORIZATION gives
     * "[BASE_AUTHORIZATION:鉴权]". Messages built by ESBException and ESBRuntimeException begin with
     * this string.
     */
    public String toString() {
        return "[" + name() + ":" + desc + "]";
    }
}
