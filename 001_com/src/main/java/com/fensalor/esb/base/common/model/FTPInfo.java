package com.fensalor.esb.base.common.model;

import java.io.Serializable;

/**
 * Connection settings of an FTP server, read by FTPUtil to connect and log in.
 */
public class FTPInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String host;

    private int port;

    private String userName;

    /**
     * DES-encrypted password; FTPUtil decrypts it just before login.
     */
    private String password;

    /**
     * When true, FTPUtil logs in as the anonymous user and ignores userName/password.
     */
    private boolean anonymous;

    /**
     * Passive (true) or active (false) data connection mode.
     */
    private boolean passiveConnection;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public boolean isPassiveConnection() {
        return passiveConnection;
    }

    public void setPassiveConnection(boolean passiveConnection) {
        this.passiveConnection = passiveConnection;
    }

    /**
     * Used in FTPUtil's error messages; the password is left out.
     */
    @Override
    public String toString() {
        return "FTPInfo [host=" + host + ", port=" + port + ", userName=" + userName
                + ", anonymous=" + anonymous + ", passiveConnection=" + passiveConnection + "]";
    }
}
