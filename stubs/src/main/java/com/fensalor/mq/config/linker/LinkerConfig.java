/* Stand-in for the MQ server's linker configuration (host product, not rebuilt): only the members this project calls. */
package com.fensalor.mq.config.linker;

import java.io.Serializable;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Settings shared by the two kinds of linker (activator and acceptor) that join this router to
 * a remote one. Passed through the project's remote calls, so it is Serializable.
 */
public abstract class LinkerConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String targetLinker;
    private String targetRouter;
    private String passphrase;
    private int pingTimeout;
    private long retryInterval;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTargetLinker() {
        return targetLinker;
    }

    public void setTargetLinker(String targetLinker) {
        this.targetLinker = targetLinker;
    }

    public String getTargetRouter() {
        return targetRouter;
    }

    public void setTargetRouter(String targetRouter) {
        this.targetRouter = targetRouter;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    public int getPingTimeout() {
        return pingTimeout;
    }

    public void setPingTimeout(int pingTimeout) {
        this.pingTimeout = pingTimeout;
    }

    public long getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(long retryInterval) {
        this.retryInterval = retryInterval;
    }

    /**
     * The linker's MBean name, made from the class name without "Config" and the linker name,
     * e.g. {@code fensalor:type=LinkActivator,name=linker1}.
     */
    public ObjectName getObjectName() {
        String type = getClass().getSimpleName();
        if (type.endsWith("Config")) {
            type = type.substring(0, type.length() - "Config".length());
        }
        try {
            return new ObjectName("fensalor:type=" + type + ",name=" + name);
        } catch (MalformedObjectNameException e) {
            throw new IllegalArgumentException("Invalid " + type + " name: " + name, e);
        }
    }
}
