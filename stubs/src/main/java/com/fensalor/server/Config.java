/*
 * Stand-in for the application server's configuration and registry (host product, not rebuilt):
 * the home folder, the MBeanServer, the services the host registered, its timer and its transaction
 * manager.
 */
package com.fensalor.server;

import com.fensalor.jdbc.JDBCService;
import com.fensalor.util.ThreadPoolService;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.transaction.TransactionManager;

public class Config {

    private static final Map<ObjectName, Object> SERVICES = new ConcurrentHashMap<ObjectName, Object>();

    private static ScheduledExecutorService timer;

    static {
        ThreadPoolService handlerPool = new ThreadPoolService("ESBHandler");
        addService(handlerPool.getObjectName(), handlerPool);
        addService(JDBCService.OBJECT_NAME, new JDBCService());
    }

    public static String getFensalorHome() {
        return System.getProperty("com.fensalor.home", new File(".").getAbsolutePath());
    }

    public static void setFensalorHome(String home) {
        System.setProperty("com.fensalor.home", home);
    }

    public static File getFile(String relativePath) {
        return new File(getFensalorHome(), relativePath);
    }

    public static File getFileFromHome(String relativePath) {
        return getFile(relativePath);
    }

    public static MBeanServer getMBeanServer() {
        return ManagementFactory.getPlatformMBeanServer();
    }

    public static Object getService(ObjectName name) {
        return SERVICES.get(name);
    }

    /** The host's registry of its services, filled as it boots them. */
    public static void addService(ObjectName name, Object service) {
        SERVICES.put(name, service);
    }

    public static synchronized ScheduledExecutorService getTimer() {
        if (timer == null) {
            timer = Executors.newScheduledThreadPool(2, new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "host-timer");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
        return timer;
    }

    public static TransactionManager getTransactionManager() {
        return com.arjuna.ats.jta.TransactionManager.transactionManager();
    }
}
