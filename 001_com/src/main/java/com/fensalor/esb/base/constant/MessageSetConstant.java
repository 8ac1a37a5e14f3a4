/*
 * Holds the single key name message_set_type.
 */
package com.fensalor.esb.base.constant;

public class MessageSetConstant {
   //消息集类型
    public static final String MESSAGE_SET_TYPE = "message_set_type";
}
