/*
 * Builds a display version by joining product name, version and build version with single spaces.
 */
package com.fensalor.esb.base.product;

import com.fensalor.server.Version;

public class ESBVersionHelper {
	
	public static String getVersion() {
		return  Version.PRODUCT + " "  +  Version.VERSION +  " "  + Version.BUILD_VERSION ;
	}
	
	
}
