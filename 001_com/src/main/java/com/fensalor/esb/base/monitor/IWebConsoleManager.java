/*
 * Declares a per-client console message feed: a client fetches messages for a log level and
 * filter, and can change its level, update its filter or remove it. Each method takes the client
 * id, level and FilterInfo together, and none declares ESBException.
 */
package com.fensalor.esb.base.monitor;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.monitor.model.FilterInfo;
import com.fensalor.esb.base.monitor.model.WebConsoleLogLevel;
import com.fensalor.esb.base.monitor.model.WebConsoleMessageInfo;

import java.util.List;

@ImplClass(className = "com.fensalor.esb.base.monitor.WebConsoleManager")
public interface IWebConsoleManager {

	public List<WebConsoleMessageInfo> fetchMessage(String clientId,
			WebConsoleLogLevel level, FilterInfo filterInfo);

	public void updateLevel(String clientId, WebConsoleLogLevel level,
			FilterInfo filterInfo);

	public void updateFilter(String clientId, WebConsoleLogLevel level,
			FilterInfo filterInfo);
	
	public void removeFilter(String clientId, WebConsoleLogLevel level,
			FilterInfo filterInfo);

}
