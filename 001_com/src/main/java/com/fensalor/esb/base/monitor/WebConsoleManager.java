/*
 * Implements IWebConsoleManager by passing each call unchanged to the WebConsoleHandlerFactory
 * singleton. The class holds no fields of its own.
 */
package com.fensalor.esb.base.monitor;

import com.fensalor.esb.base.monitor.common.WebConsoleCommonLog;
import com.fensalor.esb.base.monitor.factory.WebConsoleHandlerFactory;
import com.fensalor.esb.base.monitor.model.FilterInfo;
import com.fensalor.esb.base.monitor.model.WebConsoleLogLevel;
import com.fensalor.esb.base.monitor.model.WebConsoleMessageInfo;

import java.util.List;

public class WebConsoleManager implements IWebConsoleManager {

	/**
	 * Asks the factory for the WebConsoleCommonLog matching this client, level and filter, then
	 * returns what its fetch yields; getInstance is called on each request rather than cached.
	 */
	public List<WebConsoleMessageInfo> fetchMessage(String clientId,
			WebConsoleLogLevel level, FilterInfo filterInfo) {
		WebConsoleCommonLog common = WebConsoleHandlerFactory.getInstance()
				.getCommonLog(clientId, level, filterInfo);
		return common.fetch();
	}

	/**
	 * Each of the three update methods passes all three arguments straight to the factory method
	 * of the same name and returns nothing.
	 */
	public void updateLevel(String clientId, WebConsoleLogLevel level,
			FilterInfo filterInfo) {
		WebConsoleHandlerFactory.getInstance().updateLevel(clientId, level,
				filterInfo);
	}

	public void updateFilter(String clientId, WebConsoleLogLevel level,
			FilterInfo filterInfo) {
		WebConsoleHandlerFactory.getInstance().updateFilter(clientId, level,
				filterInfo);
	}

	public void removeFilter(String clientId, WebConsoleLogLevel level,
			FilterInfo filterInfo) {
		WebConsoleHandlerFactory.getInstance().removeFilter(clientId, level,
				filterInfo);
	}

}
