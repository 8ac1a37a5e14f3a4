/*
 * Stand-in for the application server's deployed web application (host product, not rebuilt): the
 * web container is not rebuilt, so start only checks that the application's folder or archive exists
 * and records it as started; the MBean names itself fensalor:type=J2EEApplication,name=<name>.
 */
package com.fensalor.deploy.runtime;

import java.io.File;
import java.io.FileNotFoundException;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public class J2EEApplication implements J2EEApplicationMBean, MBeanRegistration {

    private final String name;
    private final String path;
    private File installDir;
    private File extendDir;
    private ObjectName objectName;
    private boolean started;

    public J2EEApplication(String name, String path, Object context) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setInstallDir(File installDir) {
        this.installDir = installDir;
    }

    public void setExtendDir(File extendDir) {
        this.extendDir = extendDir;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() throws Exception {
        if (!new File(path).exists()) {
            throw new FileNotFoundException(path);
        }
        started = true;
    }

    public ObjectName objectName() {
        return objectName;
    }

    public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception {
        objectName = name != null ? name : new ObjectName("fensalor:type=J2EEApplication,name=" + this.name);
        return objectName;
    }

    public void postRegister(Boolean registrationDone) {
    }

    public void preDeregister() throws Exception {
        started = false;
    }

    public void postDeregister() {
    }
}
