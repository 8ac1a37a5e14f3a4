package com.fensalor.esb.base.communication.event;

import java.io.Serializable;

/**
 * 事件标志接口
 */
public interface Event extends Serializable {

}
