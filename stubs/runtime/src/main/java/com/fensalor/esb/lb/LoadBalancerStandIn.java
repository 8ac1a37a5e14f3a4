/*
 * Stand-in for the load balancer (a separate program of the product, not rebuilt): only the
 * members the control centre calls.
 */
package com.fensalor.esb.lb;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.udp.MessageHandler;
import com.fensalor.esb.base.udp.MessageManager;
import com.fensalor.esb.base.udp.MessageType;
import com.fensalor.esb.base.udp.packet.AbstractPacket;
import com.fensalor.esb.base.udp.packet.DefaultPacket;
import com.fensalor.esb.runtime.StandInNode;
import com.fensalor.logging.Logger;
import com.fensalor.net.Muxer;

import java.net.InetSocketAddress;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A load balancer as the control centre reaches it: {@code LoadBalancerStandIn <port>} serves the
 * load-balancer managers (com.fensalor.esb.lb.*) over ESB_COMM on 127.0.0.1:port and answers the
 * control centre's heartbeats on the same UDP port with its start time. When it stops it tells the
 * control centres that heartbeat it (NOTIFY_LB_STOP).
 */
public class LoadBalancerStandIn {

    private static final Logger logger = Logger.getLogger(LoadBalancerStandIn.class.getName());

    private final long startTime = System.currentTimeMillis();

    /** The address of each control centre that heartbeats it. */
    private final Set<InetSocketAddress> managers = new CopyOnWriteArraySet<InetSocketAddress>();

    private MessageManager udp;

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: LoadBalancerStandIn <port>");
            System.exit(2);
        }
        final LoadBalancerStandIn lb = new LoadBalancerStandIn();
        lb.start(Integer.parseInt(args[0]));
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                lb.stop();
            }
        });
    }

    public void start(int port) throws Exception {
        udp = StandInNode.start("load-balancer", port);
        udp.addMessageHandler(MessageType.HEARTBEAT_CONTROL_TO_LB.getTypeKey(), new MessageHandler() {
            public void handle(AbstractPacket packet) {
                answerHeartbeat((DefaultPacket) packet);
            }
        });
        logger.info("Load balancer (stand-in) listening on " + Muxer.getMuxer().getHost() + ":" + Muxer.getMuxer().getPort());
    }

    public void stop() {
        for (InetSocketAddress manager : managers) {
            try {
                udp.sendPacket(new DefaultPacket(MessageType.NOTIFY_LB_STOP.getTypeKey()), manager.getHostString(),
                        manager.getPort());
            } catch (ESBException e) {
                logger.warning("The load balancer could not tell " + manager + " that it stops", e);
            }
        }
        StandInNode.stop(udp);
    }

    /** Request: the manager's ip and port. */
    private void answerHeartbeat(DefaultPacket request) {
        try {
            String ip = request.readString("UTF-8");
            int port = request.readInt();
            managers.add(InetSocketAddress.createUnresolved(ip, port));
            udp.sendPacket(new DefaultPacket(MessageType.HEARTBEAT_CONTROL_TO_LB.getTypeKey()).addLong(startTime), ip, port);
        } catch (Exception e) {
            logger.warning("The load balancer could not answer a heartbeat", e);
        }
    }
}
