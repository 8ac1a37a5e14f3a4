/*
 * Stand-in for the runtime server (a separate program of the product, not rebuilt): only the
 * members the control centre calls.
 */
package com.fensalor.esb.runtime;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.udp.MessageHandler;
import com.fensalor.esb.base.udp.MessageManager;
import com.fensalor.esb.base.udp.MessageType;
import com.fensalor.esb.base.udp.packet.AbstractPacket;
import com.fensalor.esb.base.udp.packet.DefaultPacket;
import com.fensalor.logging.Logger;
import com.fensalor.net.Muxer;
import com.fensalor.server.Config;

import java.util.concurrent.atomic.AtomicInteger;

import javax.management.ObjectName;

/**
 * A runtime server as the control centre reaches it: {@code RuntimeServerStandIn <id> <port>}
 * serves the runtime managers (com.fensalor.esb.runtime.*) over ESB_COMM on 127.0.0.1:port and
 * answers the control centre's heartbeats on the same UDP port with its id, the token and its start
 * time. When it stops it tells the last control centre that heartbeat it (NOTIFY_RUNTIME_STOP).
 */
public class RuntimeServerStandIn implements RuntimeServerStandInMBean {

    private static final Logger logger = Logger.getLogger(RuntimeServerStandIn.class.getName());

    private final int id;

    private final long startTime = System.currentTimeMillis();

    private final AtomicInteger heartbeats = new AtomicInteger();

    private volatile String managerIp;

    private volatile int managerPort;

    private MessageManager udp;

    public RuntimeServerStandIn(int id) {
        this.id = id;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: RuntimeServerStandIn <runtime server id> <port>");
            System.exit(2);
        }
        final RuntimeServerStandIn server = new RuntimeServerStandIn(Integer.parseInt(args[0]));
        server.start(Integer.parseInt(args[1]));
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                server.stop();
            }
        });
    }

    public void start(int port) throws Exception {
        // its state is readable once it can be reached
        Config.getMBeanServer().registerMBean(this, new ObjectName(OBJECT_NAME));
        udp = StandInNode.start("runtime-server-" + id, port);
        udp.addMessageHandler(MessageType.HEARTBEAT_CONTROL_TO_RUNTIME.getTypeKey(), new MessageHandler() {
            public void handle(AbstractPacket packet) {
                answerHeartbeat((DefaultPacket) packet);
            }
        });
        logger.info("Runtime server " + id + " (stand-in) listening on " + Muxer.getMuxer().getHost() + ":"
                + Muxer.getMuxer().getPort());
    }

    public void stop() {
        String ip = managerIp;
        if (ip != null) {
            try {
                udp.sendPacket(new DefaultPacket(MessageType.NOTIFY_RUNTIME_STOP.getTypeKey()).addInt(id), ip,
                        managerPort);
            } catch (ESBException e) {
                logger.warning("Runtime server " + id + " could not tell " + ip + ":" + managerPort + " that it stops", e);
            }
        }
        StandInNode.stop(udp);
    }

    /** Request: the id listed for this address, the token, the manager's ip and port. */
    private void answerHeartbeat(DefaultPacket request) {
        try {
            request.readInt();
            int token = request.readInt();
            String ip = request.readString("UTF-8");
            int port = request.readInt();
            managerIp = ip;
            managerPort = port;
            heartbeats.incrementAndGet();
            udp.sendPacket(new DefaultPacket(MessageType.HEARTBEAT_CONTROL_TO_RUNTIME.getTypeKey() + id).addInt(id)
                    .addInt(token).addLong(startTime), ip, port);
        } catch (Exception e) {
            logger.warning("Runtime server " + id + " could not answer a heartbeat", e);
        }
    }

    public int getRuntimeServerId() {
        return id;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getManagerAddress() {
        return managerIp == null ? null : managerIp + ":" + managerPort;
    }

    public int getHeartbeats() {
        return heartbeats.get();
    }
}
