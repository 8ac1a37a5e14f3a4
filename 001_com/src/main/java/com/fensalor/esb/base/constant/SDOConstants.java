/*
 * Holds two key names that carry the URI and the name of a wrapped SDO type.
 */
package com.fensalor.esb.base.constant;

public class SDOConstants {
    //wrapped type的信息，由于有的消息为重做的消息，重做消息包含了原来SDO消息的信息
    public static final String WRAPPED_TYPE_URI = "wrapped_type_uri";
    
    public static final String WRAPPED_TYPE_NAME = "wrapped_type_name";
}
