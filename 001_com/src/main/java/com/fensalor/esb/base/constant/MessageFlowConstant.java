package com.fensalor.esb.base.constant;

/**
 * 程序集
 */
public class MessageFlowConstant {
    //命名空间
    public static final String MESSAGE_FLOW_PROCESS_NAMESPACE       = "http://workbench.fensalor.com/esb/process";
    //service工具图形标识
    public static final String MESSAGE_FLOW_SUFFIX_TOOL_GRAPHIC            = "messageflow.gif";
    //工程服务根节点
    public static final String MESSAGE_FLOW_SERVICES_DIR                   = "services";
    //流程配置根路径
    public static final String MESSAGE_FLOW_COMPONENT_CONFIG_DIR       = "config";
    //服务目录后缀名
    public static final String MESSAGE_FLOW_DIR_SUFFIX                     = ".mf";
    /**processs element key*/
    public static final String MESSAGE_FLOW_PROCESSES                     = "processes";
    /**process element key*/
    public static final String MESSAGE_FLOW_PROCESS                       = "process";
    /**process name element key*/
    public static final String MESSAGE_FLOW_PROCESS_NAME                  = "name";
    /**process description element key*/
    public static final String MESSAGE_FLOW_PROCESS_DESCRIPTION           = "description";
    /**process singleton element key*/
    public static final String MESSAGE_FLOW_IS_SINGLETON                  = "singleton";
    /**process graph element key*/
    public static final String MESSAGE_FLOW_PROCESS_GRAPH                 = "graph";
    /**process category element key*/
    public static final String MESSAGE_FLOW_PROCESS_CATEGORY              = "processCategory";
    /**process所属分类别名 */
    public static final String MESSAGE_FLOW_CATEGORY_ALIAS              = "categoryAlias";
    /**process 别名 */
    public static final String MESSAGE_FLOW_PROCESS_ALIAS              = "alias";
}
