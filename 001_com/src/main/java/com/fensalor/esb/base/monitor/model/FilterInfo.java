package com.fensalor.esb.base.monitor.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Web控制台日志过滤条件: for each code, the ids of the flows whose log lines are shown
 * (AppenderFilter reads the code and flow id from a log event's NDC and looks them up here).
 */
public class FilterInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * code -> flow ids. Starts empty.
     */
    private Map<String, Set<String>> map = new HashMap<String, Set<String>>();

    public Map<String, Set<String>> getMap() {
        return map;
    }

    public void setMap(Map<String, Set<String>> map) {
        this.map = map;
    }
}
