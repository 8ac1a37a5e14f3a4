/*
 * java.util.logging filter that carries a FilterInfo through its accessors while letting records
 * pass.
 */
package com.fensalor.esb.base.monitor.filter;

import com.fensalor.esb.base.monitor.model.FilterInfo;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

public class HandlerFilter implements Filter {

    private FilterInfo info;

    @Override
    public boolean isLoggable(LogRecord record) {
        // Every record passes, whatever it or info contains.
        return true;
    }

    /**
     * @return the info
     */
    public FilterInfo getInfo() {
        return info;
    }

    /**
     * @param info
     * the info to set
     */
    public void setInfo(FilterInfo info) {
        this.info = info;
    }

}
