/*
 * Defines the action words and the colon separator used for authorization checks.
 */
package com.fensalor.esb.base.constant;

/**
 * 鉴权的常量
 */
public class AuthorizationConstants {

    public static final String ACTION_ADD = "add";
    public static final String ACTION_QUERY = "query";
    public static final String ACTION_DELETE = "delete";
    public static final String ACTION_START = "start";
    public static final String ACTION_STOP = "stop";
    public static final String ACTION_DEPLOY = "deploy";
    public static final String ACTION_UNDEPLOY = "undeploy";

    /**
     * A single colon, kept alongside the action words for joining them with other text.
     */
    public static final String COLON_DELIMITER = ":";


}
