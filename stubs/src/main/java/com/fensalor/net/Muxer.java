/*
 * Stand-in for the application server's Muxer (host product, not rebuilt): one listening TCP port
 * shared by protocols. A client writes "MUX <PROTOCOL>\r\n", reads "+OK\r\n", and the socket goes to
 * the handler registered for that protocol; "MUX ping" is answered and closed. The address comes from
 * the system properties com.fensalor.mux.host (default 127.0.0.1) and com.fensalor.mux.port
 * (default 6888; 0 takes a free port).
 */
package com.fensalor.net;

import com.fensalor.util.ThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Muxer {

    private static final Logger LOGGER = Logger.getLogger(Muxer.class.getName());

    private static Muxer muxer;

    private final Map<String, MuxProtocolHandler> handlers = new ConcurrentHashMap<String, MuxProtocolHandler>();

    private final ThreadPool workers = new ThreadPool("Muxer");

    private final ServerSocket serverSocket;

    private Muxer(String host, int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName(host));
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                accept();
            }
        }, "Muxer-acceptor");
        acceptor.setDaemon(true);
        acceptor.start();
        LOGGER.info("Muxer listening on " + getHost() + ":" + getPort());
    }

    public static synchronized Muxer getMuxer() {
        if (muxer == null) {
            String host = System.getProperty("com.fensalor.mux.host", "127.0.0.1");
            int port = Integer.getInteger("com.fensalor.mux.port", 6888);
            try {
                muxer = new Muxer(host, port);
            } catch (IOException e) {
                throw new IllegalStateException("Muxer cannot listen on " + host + ":" + port, e);
            }
        }
        return muxer;
    }

    public void registerProtocolHandler(String protocol, MuxProtocolHandler handler) {
        handlers.put(protocol, handler);
    }

    public void unregisterProtocolHandler(String protocol) {
        handlers.remove(protocol);
    }

    public String getHost() {
        return serverSocket.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The stand-in has no TLS port. */
    public int getSecurePort() {
        return -1;
    }

    /** The stand-in has no TLS port with client certificates. */
    public int getMutualAuthPort() {
        return -1;
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                workers.run(new Runnable() {
                    public void run() {
                        dispatch(socket);
                    }
                });
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "Muxer accept failed", e);
            }
        }
    }

    private void dispatch(Socket socket) {
        try {
            String line = readLine(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String protocol = line != null && line.startsWith("MUX ") ? line.substring(4).trim() : null;
            MuxProtocolHandler handler = protocol == null ? null : handlers.get(protocol);
            if ("ping".equals(protocol)) {
                out.write("+OK\r\n".getBytes("ISO-8859-1"));
                out.flush();
                socket.close();
            } else if (handler == null) {
                out.write(("-ERR unknown protocol " + protocol + "\r\n").getBytes("ISO-8859-1"));
                out.flush();
                socket.close();
            } else {
                out.write("+OK\r\n".getBytes("ISO-8859-1"));
                out.flush();
                handler.handleConnection(protocol, socket);
            }
        } catch (IOException e) {
            LOGGER.log(Level.FINE, "Muxer connection failed", e);
            try {
                socket.close();
            } catch (IOException ignored) {
                // already broken
            }
        }
    }

    /** Reads one line byte by byte, so that nothing after it is taken from the handler's stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
            if (line.size() > 1024) {
                return null;
            }
        }
        return c == -1 && line.size() == 0 ? null : line.toString("ISO-8859-1");
    }
}
