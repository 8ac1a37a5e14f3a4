/*
 * Holds the names of local event channels, each value equal to its constant's name.
 */
package com.fensalor.esb.base.constant;

public class EDAChannelConstant {
    
    //数据发布到微批处理客户端的通道
    public static final String BDA_LOCAL  = "BDA_LOCAL";
    
    //WS调用模块实时消息提交到WS服务器的本地通道
    public static final String WS_INVOKE_LOCAL = "WS_INVOKE_LOCAL";
    
    public static final String FS_LOCAL = "FS_LOCAL";
    
    public static final String SCHEDULE_EXECUTE_LOCAL = "SCHEDULE_EXECUTE_LOCAL";
    
    public static final String  ETL_LOG_LOCAL = "ETL_LOG_LOCAL";
    
    /**
     * Private, so the class only serves as a holder of static names.
     */
    private EDAChannelConstant() {
        
    }
    
}
