/*
 * Stand-in for the MQ server's routing between routers (host product, not rebuilt): the part of the
 * router protocol that this project relies on, done over the host's Muxer.
 */
package com.fensalor.mq.routing;

import com.fensalor.net.MuxProtocolHandler;
import com.fensalor.net.Muxer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.advisory.DestinationEvent;
import org.apache.activemq.advisory.DestinationListener;
import org.apache.activemq.advisory.DestinationSource;
import org.apache.activemq.command.ActiveMQDestination;
import org.apache.activemq.command.ActiveMQMessage;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.openwire.OpenWireFormat;
import org.apache.activemq.util.ByteSequence;

/**
 * The links of this router to remote routers and the forwarding of routed queues over them.
 * <ul>
 * <li>A routing connector (name, host, port) connects to the Muxer of the remote server at
 * host:port (protocol {@value #PROTOCOL}) and keeps reconnecting while the connector exists; the
 * Muxer of this server accepts the links that remote connectors open. The two ends tell each other
 * their router names, and the link then serves both directions.</li>
 * <li>A message sent to a queue named {@code <queue>@<router>} goes to the queue {@code <queue>}
 * of that router: at once when it is this router, over the link when one to that router is up, and
 * it waits in {@code <queue>@<router>} until then otherwise. A plain reply queue of a message
 * sent over a link is addressed back to the router it was sent on.</li>
 * <li>A link that comes up or goes down is told to the routing connection listeners and published
 * as a {@link RoutingConnectionEvent} on the topic {@value #EVENT_TOPIC}.</li>
 * </ul>
 */
class RouterLinks {

    static final String PROTOCOL = "FMQ_ROUTE";

    static final String EVENT_TOPIC = "ESB.ROUTER.EVENT.TOPIC";

    static final String TRACK = "MQ_FENSALOR_RoutingTrack";

    private static final Logger LOGGER = Logger.getLogger(RouterLinks.class.getName());

    private final RoutingManager manager;

    private final String routerName;

    private final Connection connection;

    /** Remote router name to the link that is up. */
    private final Map<String, Link> links = new ConcurrentHashMap<String, Link>();

    /** Connector name to the thread that keeps its link. */
    private final Map<String, Thread> connectors = new ConcurrentHashMap<String, Thread>();

    /** Routed queue name to the thread that forwards it. */
    private final Map<String, Thread> forwarders = new ConcurrentHashMap<String, Thread>();

    private volatile boolean running = true;

    private final DestinationSource destinations;

    RouterLinks(RoutingManager manager, String routerName, Connection connection) throws JMSException {
        this.manager = manager;
        this.routerName = routerName;
        this.connection = connection;
        Muxer.getMuxer().registerProtocolHandler(PROTOCOL, new MuxProtocolHandler() {
            public void handleConnection(String protocol, Socket socket) throws IOException {
                accept(socket);
            }
        });
        destinations = ((ActiveMQConnection) connection).getDestinationSource();
        destinations.setDestinationListener(new DestinationListener() {
            public void onDestinationEvent(DestinationEvent event) {
                if (event.isAddOperation()) {
                    route(event.getDestination());
                }
            }
        });
        for (ActiveMQQueue queue : destinations.getQueues()) {
            route(queue);
        }
    }

    void stop() {
        running = false;
        Muxer.getMuxer().unregisterProtocolHandler(PROTOCOL);
        try {
            destinations.stop();
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "destination source stop", e);
        }
        for (Thread thread : connectors.values()) {
            thread.interrupt();
        }
        for (Link link : new ArrayList<Link>(links.values())) {
            link.close();
        }
    }

    List<String> getRemoteRouterNames() {
        return new ArrayList<String>(links.keySet());
    }

    RoutingConnection getConnection(String remoteRouter) {
        return links.get(remoteRouter);
    }

    /** Keeps a link to host:port while the connector of that name exists. */
    void connect(final RoutingConnectorConfig config) {
        if (config.getHost() == null || config.getPort() <= 0) {
            return;
        }
        Thread thread = new Thread("FMQ-connector-" + config.getName()) {
            public void run() {
                while (running && connectors.get(config.getName()) == this) {
                    try {
                        Socket socket = new Socket();
                        socket.connect(new InetSocketAddress(config.getHost(), config.getPort()), 5000);
                        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                        out.write(("MUX " + PROTOCOL + "\r\n").getBytes("ISO-8859-1"));
                        out.flush();
                        String reply = readLine(in);
                        if (!"+OK".equals(reply)) {
                            socket.close();
                            throw new IOException("the Muxer at " + config.getHost() + ":" + config.getPort() + " answered " + reply);
                        }
                        Link link = open(socket, in, out, config.getName());
                        link.readLoop();
                    } catch (IOException e) {
                        LOGGER.log(Level.FINE, "routing connector " + config.getName() + " not connected", e);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        thread.setDaemon(true);
        connectors.put(config.getName(), thread);
        thread.start();
    }

    /** Ends the connector's thread and its link. */
    void disconnect(String connectorName) {
        Thread thread = connectors.remove(connectorName);
        if (thread != null) {
            thread.interrupt();
        }
        for (Link link : new ArrayList<Link>(links.values())) {
            if (connectorName.equals(link.connectorName)) {
                link.close();
            }
        }
    }

    private void accept(Socket socket) throws IOException {
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        open(socket, in, out, null).readLoop();
    }

    /** Exchanges the router names and makes the link known. */
    private Link open(Socket socket, DataInputStream in, DataOutputStream out, String connectorName) throws IOException {
        out.writeUTF(routerName);
        out.flush();
        String remote = in.readUTF();
        Link link = new Link(remote, socket, in, out, connectorName);
        Link old = links.put(remote, link);
        if (old != null) {
            old.closeQuietly();
        }
        fire(new RoutingConnectionEvent(remote, true));
        return link;
    }

    /** Starts forwarding a queue named queue@router. */
    private void route(ActiveMQDestination destination) {
        if (!destination.isQueue()) {
            return;
        }
        final String name = destination.getPhysicalName();
        final int at = name.lastIndexOf('@');
        if (at <= 0 || at == name.length() - 1 || forwarders.containsKey(name)) {
            return;
        }
        Thread thread = new Thread("FMQ-forward-" + name) {
            public void run() {
                forward(name, name.substring(0, at), name.substring(at + 1));
            }
        };
        thread.setDaemon(true);
        if (forwarders.putIfAbsent(name, thread) == null) {
            thread.start();
        }
    }

    private void forward(String routedQueue, String queue, String router) {
        Session session = null;
        try {
            session = connection.createSession(true, Session.SESSION_TRANSACTED);
            MessageConsumer consumer = session.createConsumer(session.createQueue(routedQueue));
            MessageProducer producer = session.createProducer(session.createQueue(queue));
            boolean local = routerName.equals(router);
            while (running) {
                Link link = local ? null : links.get(router);
                if (!local && link == null) {
                    Thread.sleep(200);
                    continue;
                }
                Message message = consumer.receive(1000);
                if (message == null) {
                    continue;
                }
                try {
                    if (local) {
                        producer.send(message, message.getJMSDeliveryMode(), message.getJMSPriority(), 0);
                    } else {
                        link.send(queue, routed((ActiveMQMessage) message));
                    }
                    session.commit();
                } catch (IOException e) {
                    session.rollback();
                    link.close();
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (JMSException e) {
            if (running) {
                LOGGER.log(Level.WARNING, "forwarding of " + routedQueue + " stopped", e);
            }
        } finally {
            forwarders.remove(routedQueue);
            if (session != null) {
                try {
                    session.close();
                } catch (JMSException ignored) {
                    // the connection is closing
                }
            }
        }
    }

    /**
     * What a message carries when it leaves this router over a link: the track of the routers it
     * left, the first being the one it was sent on ({@value #TRACK}), and a plain reply queue
     * addressed to that router, so that an answer sent to it comes back.
     */
    private ActiveMQMessage routed(ActiveMQMessage message) throws JMSException, IOException {
        ActiveMQMessage copy = (ActiveMQMessage) message.copy();
        String track = copy.getStringProperty(TRACK);
        // set on the command itself: a bytes message's JMS property setter would drop its body
        copy.setProperty(TRACK, track == null ? routerName : track + "/" + routerName);
        Destination replyTo = copy.getJMSReplyTo();
        if (replyTo instanceof Queue && ((Queue) replyTo).getQueueName().indexOf('@') < 0) {
            copy.setJMSReplyTo(new ActiveMQQueue(((Queue) replyTo).getQueueName() + "@" + routerName));
        }
        return copy;
    }

    /** Tells the listeners and publishes the event on the topic. */
    private void fire(RoutingConnectionEvent event) {
        manager.fire(event);
        Session session = null;
        try {
            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            session.createProducer(session.createTopic(EVENT_TOPIC)).send(session.createObjectMessage(event));
        } catch (JMSException e) {
            if (running) {
                LOGGER.log(Level.WARNING, "routing event not published", e);
            }
        } finally {
            if (session != null) {
                try {
                    session.close();
                } catch (JMSException ignored) {
                    // the connection is closing
                }
            }
        }
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /** One link to a remote router: frames of (queue name, message in OpenWire) both ways. */
    private class Link implements RoutingConnection {

        private final String remote;
        private final Socket socket;
        private final DataInputStream in;
        private final DataOutputStream out;
        private final String connectorName;
        private final OpenWireFormat wireOut = new OpenWireFormat();
        private final OpenWireFormat wireIn = new OpenWireFormat();
        private volatile boolean closed;

        Link(String remote, Socket socket, DataInputStream in, DataOutputStream out, String connectorName) {
            this.remote = remote;
            this.socket = socket;
            this.in = in;
            this.out = out;
            this.connectorName = connectorName;
        }

        public boolean isClosed() {
            return closed;
        }

        synchronized void send(String queue, ActiveMQMessage message) throws IOException {
            ByteSequence bytes = wireOut.marshal(message);
            out.writeUTF(queue);
            out.writeInt(bytes.getLength());
            out.write(bytes.getData(), bytes.getOffset(), bytes.getLength());
            out.flush();
        }

        /** Puts each message that arrives into its queue of this router, until the link ends. */
        void readLoop() {
            Session session = null;
            try {
                session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                MessageProducer producer = session.createProducer(null);
                while (!closed) {
                    String queue = in.readUTF();
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    ActiveMQMessage message = (ActiveMQMessage) wireIn.unmarshal(new ByteSequence(data));
                    producer.send(new ActiveMQQueue(queue), message, message.getJMSDeliveryMode(), message.getJMSPriority(), 0);
                }
            } catch (IOException e) {
                LOGGER.log(Level.FINE, "link to " + remote + " ended", e);
            } catch (JMSException e) {
                LOGGER.log(Level.WARNING, "link to " + remote + " failed", e);
            } finally {
                if (session != null) {
                    try {
                        session.close();
                    } catch (JMSException ignored) {
                        // the connection is closing
                    }
                }
                close();
            }
        }

        void close() {
            if (closeQuietly() && links.remove(remote, this)) {
                fire(new RoutingConnectionEvent(remote, false));
            }
        }

        /** @return true the first time */
        synchronized boolean closeQuietly() {
            if (closed) {
                return false;
            }
            closed = true;
            try {
                socket.close();
            } catch (IOException ignored) {
                // closing anyway
            }
            return true;
        }
    }
}
