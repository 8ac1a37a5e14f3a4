/*
 * Log handler that keeps recent formatted records in memory for a web console to poll. publish
 * checks level and filter, formats the record with this handler's own formatter and stores the
 * result under the record's sequence number in a bounded LRU map. fetch drains that map. The map
 * is guarded by this handler's monitor, so publishing and fetching threads can run at once. close
 * empties the map and detaches the handler from the root logger given through setRootLogger.
 */
package com.fensalor.esb.base.monitor.handler;

import com.fensalor.esb.base.monitor.model.WebConsoleMessageInfo;
import com.fensalor.logging.SimpleFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.ErrorManager;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.commons.collections.map.LRUMap;

public class WebConsoleHandler extends Handler {

    private static final int offValue = Level.OFF.intValue();

    private LogManager manager;

    private Formatter formatter;

    private ErrorManager errorManager;

    private String encoding;

    /**
     * Capacity read when each handler's map is built, so setMaxSize affects only handlers created
     * afterwards.
     */
    private static int maxSize = 1000;

    /**
     * When the map is full, each put evicts the least recently used entry. With the default 1000,
     * publishing 1005 records between fetches loses the five oldest.
     */
    private LRUMap map = new LRUMap(maxSize);

    private Logger rootLogger;

    public WebConsoleHandler() {
        manager = LogManager.getLogManager();
        formatter = new SimpleFormatter();
        errorManager = new ErrorManager();
    }

    @Override
    public void close() throws SecurityException {
        // Needs setRootLogger to have been called, because synchronizing on a null rootLogger
        // throws NullPointerException.
        synchronized (rootLogger) {
            synchronized (this) {
                map.clear();
                rootLogger.removeHandler(this);
            }
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void publish(LogRecord record) {
        // This is the base Handler check of level and of the filter set through setFilter, which
        // delegates to that same base filter.
        if (!super.isLoggable(record))
            return;
        WebConsoleMessageInfo webConsoleMessageInfo = new WebConsoleMessageInfo();
        webConsoleMessageInfo.setLevelName(record.getLevel().getName());
        // This field is separate from the base Handler's formatter. A null set through
        // setFormatter is replaced here by a new SimpleFormatter.
        if (formatter != null)
            webConsoleMessageInfo.setMessage(formatter.format(record));
        else {
            formatter = new SimpleFormatter();
            webConsoleMessageInfo.setMessage(formatter.format(record));
        }
        webConsoleMessageInfo.setTime(record.getMillis());
        // Only the map update is locked; formatting runs outside the lock.
        synchronized (this) {
            map.put(record.getSequenceNumber(), webConsoleMessageInfo);
        }
    }

    @SuppressWarnings("unchecked")
    public List<WebConsoleMessageInfo> fetch() {
        List<WebConsoleMessageInfo> infos = new ArrayList<WebConsoleMessageInfo>();
        synchronized (this) {
            Iterator<WebConsoleMessageInfo> iter = map.values().iterator();
            while (iter.hasNext()) {
                WebConsoleMessageInfo info = iter.next();
                infos.add(info);
                iter.remove();
            }

        }
        return infos;
    }

    /**
     * @return the manager
     */
    public LogManager getManager() {
        return manager;
    }

    /**
     * @param manager
     * the manager to set
     */
    public void setManager(LogManager manager) {
        this.manager = manager;
    }

    public Filter getFilter() {
        return super.getFilter();
    }

    public void setFilter(Filter f) {
        super.setFilter(f);
    }

    /**
     * @return the formatter
     */
    public Formatter getFormatter() {
        return formatter;
    }

    /**
     * @param formatter
     * the formatter to set
     */
    public void setFormatter(Formatter formatter) {
        this.formatter = formatter;
    }

    /**
     * @return the errorManager
     */
    public ErrorManager getErrorManager() {
        return errorManager;
    }

    /**
     * @param errorManager
     * the errorManager to set
     */
    public void setErrorManager(ErrorManager errorManager) {
        this.errorManager = errorManager;
    }

    /**
     * @return the encoding
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * @param encoding
     * the encoding to set
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * @return the maxSize
     */
    public static int getMaxSize() {
        return maxSize;
    }

    /**
     * @param maxSize
     * the maxSize to set
     */
    public static void setMaxSize(int maxSize) {
        WebConsoleHandler.maxSize = maxSize;
    }

    /**
     * @return the map
     */
    public LRUMap getMap() {
        return map;
    }

    /**
     * @param map
     * the map to set
     */
    public void setMap(LRUMap map) {
        this.map = map;
    }

    /**
     * @return the offvalue
     */
    public static int getOffvalue() {
        return offValue;
    }

    /**
     * @return the rootLogger
     */
    public Logger getRootLogger() {
        return rootLogger;
    }

    /**
     * @param rootLogger
     * the rootLogger to set
     */
    public void setRootLogger(Logger rootLogger) {
        this.rootLogger = rootLogger;
    }

}
