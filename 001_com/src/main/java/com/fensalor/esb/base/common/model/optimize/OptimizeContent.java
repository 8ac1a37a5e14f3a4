/*
 * Shared constants: the variable names treated as system variables, and the optimization info file
 * name.
 */
package com.fensalor.esb.base.common.model.optimize;

import java.util.Arrays;
import java.util.List;

public interface OptimizeContent {
	List<String> SYSTEM_VARIABLES = Arrays.asList("runtimeInfo");
	String OPTIMIZE_INFO_FILE_NAME = "opitimize.xml";
}
