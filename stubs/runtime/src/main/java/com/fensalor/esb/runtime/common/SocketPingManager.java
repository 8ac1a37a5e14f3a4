/*
 * Stand-in for the runtime server (a separate program of the product, not rebuilt): only the
 * members the control centre calls.
 */
package com.fensalor.esb.runtime.common;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.runtime.ISocketPingManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/**
 * Whether a port of this runtime server's machine is free: a throwaway ServerSocket binds it on
 * the wildcard address, as LBControlManager checks on a standalone server.
 */
public class SocketPingManager implements ISocketPingManager {

    public boolean isAvailable(Integer port) throws ESBException {
        ServerSocket socket = null;
        try {
            socket = new ServerSocket();
            socket.bind(new InetSocketAddress(port));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // it was only a test
                }
            }
        }
    }
}
