/*
 * Holds one linker's settings and run state as a Serializable bean, the LinkerInfo that
 * IAMQLinkerManager returns from its lookups and takes in addLinker and editLinker. Each field is
 * read and written only through a plain getter and setter, with no checks.
 */
package com.fensalor.esb.base.mq.model;

import java.io.Serializable;

public class LinkerInfo implements Serializable {

    /**
     * Fixed so that serialized LinkerInfo objects stay readable; changing this value makes objects
     * written under the old value fail to deserialize.
     */
    private static final long serialVersionUID = -274049020524253514L;
    /**
     * The target Linker that the ESB linker links to
     */
    private String targetLinker;

    /**
     * the target router name of this linker
     */
    private String targetRouter;

    /**
     * ip address of remote linker.
     */
    private String targetIP;

    /**
     * port of remote linker.
     */
    private int targetPort;

    /**
     * linking timeout of the linker
     */
    private int linkingTimeout;

    /**
     * The ping timeout
     */
    private int pingTimeout;

    /**
     * The interval to try retry for recovering the linker after the link fail
     */
    private long retryInterval;

    /**
     * Left null until set; the manager's name-based calls such as getLinkerConfig(String) and
     * deleteLinker are keyed by a linker name.
     */
    private String linkerName;

    /**
     * A primitive boolean, so a new LinkerInfo reports false from isRunning until setRunning(true)
     * is called.
     */
    private boolean running;

    /**
     * Not transient, so the passphrase is written out with the rest of the object whenever a
     * LinkerInfo is serialized.
     */
    private String passphrase;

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

    public String getTargetIP() {
        return targetIP;
    }

    public void setTargetIP(String targetIP) {
        this.targetIP = targetIP;
    }

    /**
     * A primitive int, so an unset port reads as 0, not null, and callers cannot tell "unset"
     * apart from an explicit 0.
     */
    public int getTargetPort() {
        return targetPort;
    }

    public void setTargetPort(int targetPort) {
        this.targetPort = targetPort;
    }

    public int getLinkingTimeout() {
        return linkingTimeout;
    }

    public void setLinkingTimeout(int linkingTimeout) {
        this.linkingTimeout = linkingTimeout;
    }

    public int getPingTimeout() {
        return pingTimeout;
    }

    public void setPingTimeout(int pingTimeout) {
        this.pingTimeout = pingTimeout;
    }

    /**
     * Held as a long, while linkingTimeout and pingTimeout are ints; all three default to 0 when
     * never set.
     */
    public long getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(long retryInterval) {
        this.retryInterval = retryInterval;
    }

    public String getLinkerName() {
        return linkerName;
    }

    public void setLinkerName(String linkerName) {
        this.linkerName = linkerName;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }
}
