/*
 * Stand-in for the runtime server (a separate program of the product, not rebuilt): only the
 * members the control centre calls.
 */
package com.fensalor.esb.runtime.common;

import com.fensalor.esb.base.common.model.email.SMTPInfo;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.runtime.IEmailRequestManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Whether this runtime server reaches an SMTP server: it connects to host:port and reads the
 * server's greeting, which must be 220 (service ready).
 */
public class EmailRequestManager implements IEmailRequestManager {

    private static final int TIMEOUT = 10000;

    public boolean isConnectSuccess(SMTPInfo smtpInfo) throws ESBException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(smtpInfo.getHost(), smtpInfo.getPort()), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            String greeting = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII")).readLine();
            return greeting != null && greeting.startsWith("220");
        } catch (IOException e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
                // the answer is known
            }
        }
    }
}
