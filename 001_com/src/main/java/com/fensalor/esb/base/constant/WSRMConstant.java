/*
 * String constants for WS-ReliableMessaging version labels and QoS mode names.
 */
package com.fensalor.esb.base.constant;

public class WSRMConstant {
	
		/**
		 * WS-ReliableMessaging1.0
		 */
		public static final String WS_RM_VERSION_10 = "WS-ReliableMessaging1.0";
		/**
		 * WS-ReliableMessaging1.1
		 */
		public static final String WS_RM_VERSION_11 = "WS-ReliableMessaging1.1";
		/**
		 * Each QoS value pairs unmanaged with nonpersistent, or managed with persistent, inside
		 * one literal.
		 */
		public static final String WS_RM_QoS_UNMANAGEDANDNONPERSISTENT = "unmanagedAndnonpersistent";
		public static final String WS_RM_QoS_MANAGEDANDPERSISTENT = "managedAndpersistent";

}
