package com.fensalor.esb.base.runtime.debug.command.impl;

import com.fensalor.esb.base.runtime.debug.command.DebugCommand;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 获取加载到环境中的所有的消息流程的运行信息；
 * 
 * 
 */
@XmlRootElement(name = "GetRunningMFList")
@DebugCommand(1)
public class GetRunningMFList {
    
}
