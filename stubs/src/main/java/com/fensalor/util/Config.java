/* Stand-in for the application server's utility view of its configuration (host product, not rebuilt): the same MBeanServer as com.fensalor.server.Config. */
package com.fensalor.util;

import javax.management.MBeanServer;

public class Config {

    public static MBeanServer getMBeanServer() {
        return com.fensalor.server.Config.getMBeanServer();
    }
}
