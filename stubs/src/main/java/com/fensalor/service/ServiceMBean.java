/* Stand-in for the application server's service MBean interface (host product, not rebuilt). */
package com.fensalor.service;

public interface ServiceMBean {

    String getName();

    String getStateString();
}
