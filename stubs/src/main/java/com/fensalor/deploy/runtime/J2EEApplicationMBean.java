/* Stand-in for the application server's deployed web application MBean interface (host product, not rebuilt). */
package com.fensalor.deploy.runtime;

public interface J2EEApplicationMBean {

    String getName();

    String getPath();

    boolean isStarted();

    void start() throws Exception;
}
