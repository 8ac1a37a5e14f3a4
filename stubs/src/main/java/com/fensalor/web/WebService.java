/* Stand-in for the application server's web container service (host product, not rebuilt): only its MBeanServer, the platform one. */
package com.fensalor.web;

import com.fensalor.server.Config;

import javax.management.MBeanServer;

public class WebService {

    private static final WebService INSTANCE = new WebService();

    public static WebService getInstance() {
        return INSTANCE;
    }

    public MBeanServer getMBeanServer() {
        return Config.getMBeanServer();
    }
}
