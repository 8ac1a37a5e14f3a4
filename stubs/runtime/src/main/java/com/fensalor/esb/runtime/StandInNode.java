/*
 * Stand-in for the runtime server / load balancer (a separate program of the product, not rebuilt):
 * only the members the control centre calls.
 */
package com.fensalor.esb.runtime;

import com.fensalor.esb.base.communication.socket.server.CommSocketServerManager;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.udp.MessageManager;
import com.fensalor.net.Muxer;
import com.fensalor.server.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * What the runtime server and the load balancer stand-ins open, the way the control centre reaches
 * them: the Muxer on 127.0.0.1:port (or the system property com.fensalor.mux.host, if given) with
 * the remote-call protocol ESB_COMM of 001_com, which dispatches each
 * call to the class that the interface's @ImplClass names, and on the same port number the UDP
 * message manager of 001_com, to which the caller adds its heartbeat answer. The node has a home
 * of its own (a temporary folder) whose config/connector.xml says, from its viewpoint, that it holds
 * its parts itself, so that CommInvoker serves each manager here instead of relaying the call to
 * the address the host's connector.xml gives for it (which is this node).
 */
public final class StandInNode {

    /** The packets here are small: a heartbeat carries an id, a token and an address. */
    private static final int UDP_BUFFER_SIZE = 128;

    private StandInNode() {
    }

    public static MessageManager start(String name, int port) throws ESBException, IOException {
        File home = Files.createTempDirectory(name).toFile();
        File config = new File(home, "config");
        File connector = new File(config, "connector.xml");
        home.deleteOnExit();
        config.deleteOnExit();
        config.mkdir();
        connector.deleteOnExit();
        Files.write(connector.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!-- " + name + " (stand-in): the parts it reaches, all its own. -->\n"
                + "<config><mq isLocal=\"true\"/><configuration-server isLocal=\"true\"/>"
                + "<control-server isLocal=\"true\"/><load-balancer isLocal=\"true\"/><runtime-servers/></config>\n")
                .getBytes(StandardCharsets.UTF_8));
        Config.setFensalorHome(home.getPath());
        if (System.getProperty("com.fensalor.mux.host") == null) {
            System.setProperty("com.fensalor.mux.host", "127.0.0.1");
        }
        System.setProperty("com.fensalor.mux.port", String.valueOf(port));
        CommSocketServerManager.start();
        MessageManager udp = new MessageManager(UDP_BUFFER_SIZE, Muxer.getMuxer().getPort());
        udp.start();
        return udp;
    }

    public static void stop(MessageManager udp) {
        udp.stopRcv();
        CommSocketServerManager.stop();
    }
}
