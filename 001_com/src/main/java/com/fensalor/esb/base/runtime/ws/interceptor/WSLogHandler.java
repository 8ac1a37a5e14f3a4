/*
 * Callback that accepts a WSInvokeEvent to be recorded as an invocation log entry.
 */
package com.fensalor.esb.base.runtime.ws.interceptor;

import com.fensalor.esb.base.eda.persistence.wsinvokelog.model.WSInvokeEvent;

public interface WSLogHandler {

    public void recordLog(WSInvokeEvent event);
}
