/*
 * Holds the service name and the JMX ObjectName built from it, which the implementing service uses
 * to construct itself and to be looked up.
 */
package com.fensalor.esb.config.certificate.mbean;

import com.fensalor.service.Service;
import com.fensalor.service.ServiceMBean;

import javax.management.ObjectName;

public interface CertificateConfigServiceMBean extends ServiceMBean {

    public static final String SERVICE_NAME = "CertificateConfigService";
    public static final ObjectName OBJECT_NAME = Service.createServiceName(SERVICE_NAME);

}
