/*
 * Checks that a socket proxy set up through ISocketProxyConfigManager carries bytes from a client
 * to a local echo server and back, and that it stops listening once stopped. The class setup
 * creates the two queues if they are missing, deletes proxies left from earlier runs and starts
 * the echo server on a free port. Each test creates its proxies with the console user, clears the
 * user token, starts them and checks their status. The second test checks that a missing reply
 * queue keeps a proxy from starting.
 */
package com.fensalor.esb.config.socketproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fensalor.esb.base.category.Category;
import com.fensalor.esb.base.category.CategoryType;
import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.communication.UserContext;
import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.mq.IAMQQueueManager;
import com.fensalor.esb.base.resource.socketproxy.ISocketProxyConfigManager;
import com.fensalor.esb.base.resource.socketproxy.model.OperationStatus;
import com.fensalor.esb.base.resource.socketproxy.model.SocketClientModel;
import com.fensalor.esb.base.resource.socketproxy.model.SocketServerModel;
import com.fensalor.esb.config.ConfigTestEnv;
import com.fensalor.mq.config.resource.LocalQueueConfig;
import com.fensalor.mq.config.resource.QueueType;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A socket proxy as the console sets it up: a listening server side that turns the bytes of each
 * connection into messages on a request queue, and a client side that replays them to the real
 * server and sends its answers back over the reply queue. Here the real server answers every chunk
 * with "echo:" and the chunk.
 * <p>
 * Proxies are started and stopped as the server does it for itself (SocketProxyConfigService at
 * the boot): without a console user, for whom the queue manager would list only the queues the
 * user may query.
 */
public class SocketProxyConfigManagerTest {

    private static ISocketProxyConfigManager manager;

    /**
     * Bound to a port the system picks; the client side of the proxy connects to it.
     */
    private static ServerSocket echoServer;

    @BeforeClass
    public static void setUp() throws Exception {
        ConfigTestEnv.start();
        IAMQQueueManager queues = CommInvoker.getLocalService(IAMQQueueManager.class);
        for (String queue : new String[] {"proxy.request", "proxy.reply"}) {
            // Queues are only added if missing, so repeated runs against the same environment do
            // not fail.
            if (!queues.isQueueExists(queue)) {
                queues.addQueue(QueueType.Local, new LocalQueueConfig(queue));
            }
        }
        manager = CommInvoker.getLocalService(ISocketProxyConfigManager.class);
        // Removes leftovers of earlier runs so the creates in the tests do not clash with existing
        // ids.
        for (String id : new String[] {"orders_in", "bad_in"}) {
            if (manager.exists(id, CategoryType.SOCKETPROXY_SERVER)) {
                manager.delete(CategoryType.SOCKETPROXY_SERVER, id);
            }
        }
        if (manager.exists("orders_out", CategoryType.SOCKETPROXY_CLIENT)) {
            manager.delete(CategoryType.SOCKETPROXY_CLIENT, "orders_out");
        }
        echoServer = new ServerSocket(0);
        // Accepts forever and serves each connection on its own thread; closing echoServer in
        // tearDown makes accept throw and ends the loop.
        Thread echo = new Thread() {
            public void run() {
                try {
                    while (true) {
                        final Socket socket = echoServer.accept();
                        new Thread() {
                            public void run() {
                                echo(socket);
                            }
                        }.start();
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            }
        };
        // A daemon thread, so it does not keep the JVM alive after the tests.
        echo.setDaemon(true);
        echo.start();
    }

    /**
     * Answers each chunk a single read returns (up to 1024 bytes) with "echo:" and that chunk,
     * until the peer closes its side.
     */
    private static void echo(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            byte[] buffer = new byte[1024];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write("echo:".getBytes(StandardCharsets.US_ASCII));
                out.write(buffer, 0, n);
                out.flush();
            }
            socket.close();
        } catch (IOException e) {
            // the proxy closed the connection
        }
    }

    @AfterClass
    public static void tearDown() throws IOException {
        // Ends the accept loop in the echo thread.
        echoServer.close();
    }

    @Before
    public void consoleUser() throws Exception {
        ConfigTestEnv.start();
    }

    @Test
    public void bytesGoThroughTheProxyBothWaysUntilItStops() throws Exception {
        int port = freePort();
        SocketServerModel in = new SocketServerModel();
        in.setId("orders_in");
        in.setName("orders in");
        in.setPort(port);
        // Both ends use the same request and reply queues, which is what joins them.
        in.setTimeout(10000);
        in.setRequestQueue("proxy.request");
        in.setReplyQueue("proxy.reply");
        SocketClientModel out = new SocketClientModel();
        out.setId("orders_out");
        out.setName("orders out");
        out.setIp("127.0.0.1");
        out.setPort(echoServer.getLocalPort());
        out.setRequestQueue("proxy.request");
        out.setReplyQueue("proxy.reply");
        // Created under the root category "" while the console user is still set.
        manager.create(in, Category.getCategoryInfo(CategoryType.SOCKETPROXY_SERVER, ""));
        manager.create(out, Category.getCategoryInfo(CategoryType.SOCKETPROXY_CLIENT, ""));

        // The token is cleared only after the creates, so starting runs without a user.
        UserContext.setCurrentUserToken(null);
        manager.start("orders_out", CategoryType.SOCKETPROXY_CLIENT);
        manager.start("orders_in", CategoryType.SOCKETPROXY_SERVER);
        try {
            assertEquals(OperationStatus.STARTED, manager.get("orders_in", CategoryType.SOCKETPROXY_SERVER).getStatus());
            Socket socket = new Socket("127.0.0.1", port);
            // A lost reply then fails the read after 10 s instead of hanging the test.
            socket.setSoTimeout(10000);
            try {
                socket.getOutputStream().write("order 42".getBytes(StandardCharsets.US_ASCII));
                // 13 bytes is "echo:" (5) plus "order 42" (8); readFully waits until all 13 have
                // arrived.
                assertEquals("echo:order 42", read(socket.getInputStream(), 13));
                // A second message on the same connection shows the connection stays usable across
                // round trips.
                socket.getOutputStream().write("order 43".getBytes(StandardCharsets.US_ASCII));
                assertEquals("echo:order 43", read(socket.getInputStream(), 13));
            } finally {
                socket.close();
            }
        } finally {
            // Stopped in finally, so the proxy gives up its port even when an assertion fails.
            manager.stop("orders_in", CategoryType.SOCKETPROXY_SERVER);
            manager.stop("orders_out", CategoryType.SOCKETPROXY_CLIENT);
        }
        assertEquals(OperationStatus.DEPLOYED, manager.get("orders_in", CategoryType.SOCKETPROXY_SERVER).getStatus());
        assertEquals(OperationStatus.DEPLOYED, manager.get("orders_out", CategoryType.SOCKETPROXY_CLIENT).getStatus());
        try {
            // Nothing listens on the port any more, so the connect is refused.
            new Socket("127.0.0.1", port).close();
            fail("the stopped proxy no longer listens");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void aProxyOverAMissingQueueDoesNotStart() throws Exception {
        SocketServerModel in = new SocketServerModel();
        in.setId("bad_in");
        in.setName("bad in");
        in.setPort(freePort());
        in.setRequestQueue("proxy.request");
        in.setReplyQueue("proxy.nosuchqueue");
        manager.create(in, Category.getCategoryInfo(CategoryType.SOCKETPROXY_SERVER, ""));
        UserContext.setCurrentUserToken(null);
        try {
            // Starting must fail with an ESBException that names the missing queue.
            manager.start("bad_in", CategoryType.SOCKETPROXY_SERVER);
            fail("the reply queue does not exist");
        } catch (ESBException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("proxy.nosuchqueue"));
        }
        // The failed start leaves the proxy in its initial state, not STARTED.
        assertEquals(OperationStatus.INITIAL, manager.get("bad_in", CategoryType.SOCKETPROXY_SERVER).getStatus());
    }

    /**
     * Binds port 0 to learn a free port and releases it at once, so another program could take it
     * before the proxy binds it.
     */
    private static int freePort() throws IOException {
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        return port;
    }

    /**
     * Reads exactly length bytes as ASCII and blocks until all have arrived or the socket times
     * out.
     */
    private static String read(InputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        new DataInputStream(in).readFully(bytes);
        return new String(bytes, StandardCharsets.US_ASCII);
    }
}
