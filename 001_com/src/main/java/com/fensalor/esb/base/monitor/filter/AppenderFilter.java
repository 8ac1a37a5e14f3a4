/*
 * Log4j filter that accepts an event only when its NDC names a code and flow ID registered in the
 * FilterInfo map. setInfo must be called before events arrive.
 */
package com.fensalor.esb.base.monitor.filter;

import com.fensalor.esb.base.monitor.model.FilterInfo;
import com.fensalor.org.apache.log4j.spi.Filter;
import com.fensalor.org.apache.log4j.spi.LoggingEvent;

import java.util.Set;

public class AppenderFilter extends Filter {

    private FilterInfo info;

    public int decide(LoggingEvent loggingevent) {
        String ndc = loggingevent.getNDC();
        if (ndc == null)
            return Filter.DENY;
        // The first NDC character is dropped and the rest is split on spaces. For example, NDC "
        // A1 F7" gives code A1 and flow F7, which is accepted only if the set stored for A1
        // contains F7.
        String infos[] = ndc.substring(1).split(" ");
        if (infos.length >= 2) {
            String code = infos[0];
            String flowID = infos[1];
            Set<String> flowIDs = info.getMap().get(code);
            if (flowIDs != null) {
                if (flowIDs.contains(flowID))
                    return Filter.ACCEPT;
            }
        }
        return Filter.DENY;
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
