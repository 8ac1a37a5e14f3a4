/* Stand-in for the application server's JDBC service (host product, not rebuilt): lists the JDBC resources registered on the MBeanServer. */
package com.fensalor.jdbc;

import com.fensalor.server.Config;
import com.fensalor.service.Service;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class JDBCService {

    public static final ObjectName OBJECT_NAME = Service.createServiceName("JDBC");

    static final String RESOURCE_PATTERN = "fensalor:type=JDBCResource,*";

    public ObjectName[] getJdbcResources() {
        try {
            return Config.getMBeanServer().queryNames(new ObjectName(RESOURCE_PATTERN), null)
                    .toArray(new ObjectName[0]);
        } catch (MalformedObjectNameException e) {
            throw new IllegalStateException(e);
        }
    }
}
