/* Stand-in for the application server's thread-pool service (host product, not rebuilt), registered as fensalor:service=ThreadPool,name=<pool>. */
package com.fensalor.util;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class ThreadPoolService {

    private final String name;

    private final ThreadPool threadPool;

    public ThreadPoolService(String name) {
        this.name = name;
        this.threadPool = new ThreadPool(name);
    }

    public ObjectName getObjectName() {
        try {
            return new ObjectName("fensalor:service=ThreadPool,name=" + name);
        } catch (MalformedObjectNameException e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    public ThreadPool getThreadPool() {
        return threadPool;
    }
}
