/*
 * Declares a web console message feed kept per user. Reading messages and changing or removing the
 * level and filter all take the same user, WebConsoleLogLevel and FilterInfo triple, and the
 * filter update adds a RuntimeServerFilterInfo. A separate boolean check takes a
 * RuntimeServerAddressConfig, and no method declares ESBException.
 */
package com.fensalor.esb.base.control;

import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.connector.config.RuntimeServerAddressConfig;
import com.fensalor.esb.base.control.model.RuntimeServerFilterInfo;
import com.fensalor.esb.base.monitor.model.FilterInfo;
import com.fensalor.esb.base.monitor.model.WebConsoleLogLevel;
import com.fensalor.esb.base.monitor.model.WebConsoleMessageInfo;

import java.util.List;

@ImplClass(className="com.fensalor.esb.control.manager.WebConsoleControlManager")
public interface IWebConsoleControlManager {
	public List<WebConsoleMessageInfo> fetchMessage(String user,WebConsoleLogLevel level,FilterInfo filterInfo);
	public void updateLevel(String user,WebConsoleLogLevel level,FilterInfo filterInfo);
	public void updateFilter(String user,WebConsoleLogLevel level,FilterInfo filterInfo,RuntimeServerFilterInfo filterRunServer);
	public void removeFilter(String user,WebConsoleLogLevel level,FilterInfo filterInfo);
	public boolean accept(RuntimeServerAddressConfig config);
}
