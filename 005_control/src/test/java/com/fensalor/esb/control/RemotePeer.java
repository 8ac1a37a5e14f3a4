package com.fensalor.esb.control;

import com.fensalor.esb.base.communication.CommInvoker;
import com.fensalor.esb.base.communication.CommRequest;
import com.fensalor.esb.base.communication.CommResponse;
import com.fensalor.esb.base.communication.ImplClass;
import com.fensalor.esb.base.communication.MethodDescription;
import com.fensalor.esb.base.udp.packet.DefaultPacket;
import com.fensalor.net.Muxer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A load balancer as the control centre reaches it, stood up by the test on a port of this machine:
 * over TCP it answers as a Muxer does for the remote-call protocol (MUX ESB_COMM, then
 * CommRequest/CommResponse frames) with the objects the test serves per interface, or else the class
 * its @ImplClass names when the tree holds it; over UDP, on the same port number, the test's handler
 * answers the control centre's heartbeats. It records each call. (The runtime server is the stand-in
 * of stubs/runtime, a second process. The load balancer's stand-in there serves through CommInvoker,
 * whose ESBAopListener refuses every call to the load-balancer managers: its inner-token check rests on
 * a digest whose name the code hides.)
 */
class RemotePeer {

    /** Answers one heartbeat packet; null sends nothing. */
    interface Heartbeat {
        DefaultPacket answer(DefaultPacket request) throws Exception;
    }

    /** "Interface.method" of each remote call, in order. */
    final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /** The arguments of the last call of each "Interface.method". */
    final Map<String, Object[]> lastArgs = new ConcurrentHashMap<String, Object[]>();

    volatile Heartbeat heartbeat;

    private final Map<String, Object> services = new ConcurrentHashMap<String, Object>();

    private final DatagramSocket udp;

    private final ServerSocket tcp;

    RemotePeer() throws IOException {
        InetAddress host = InetAddress.getByName("127.0.0.1");
        // the control centre's UDP server takes the Muxer's port number
        int muxPort = Muxer.getMuxer().getPort();
        DatagramSocket u = null;
        ServerSocket t = null;
        while (t == null) {
            u = new DatagramSocket(0, host);
            try {
                if (u.getLocalPort() == muxPort) {
                    throw new IOException("taken");
                }
                t = new ServerSocket(u.getLocalPort(), 50, host);
            } catch (IOException taken) {
                u.close();
            }
        }
        udp = u;
        tcp = t;
        daemon(new Runnable() {
            public void run() {
                receiveHeartbeats();
            }
        });
        daemon(new Runnable() {
            public void run() {
                acceptCalls();
            }
        });
    }

    int getPort() {
        return tcp.getLocalPort();
    }

    <T> void serve(Class<T> type, T implementation) {
        services.put(type.getName(), implementation);
    }

    /** Serves a recorder of type: each call is only recorded; it answers with answers[method name] or null/false/0. */
    <T> void record(Class<T> type, final Map<String, Object> answers) {
        serve(type, type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        Object answer = answers.get(method.getName());
                        if (answer == null && method.getReturnType() == boolean.class) {
                            return Boolean.FALSE;
                        }
                        return answer;
                    }
                })));
    }

    int count(String call) {
        int n = 0;
        synchronized (calls) {
            for (String c : calls) {
                n += c.equals(call) ? 1 : 0;
            }
        }
        return n;
    }

    void close() throws IOException {
        udp.close();
        tcp.close();
    }

    private void receiveHeartbeats() {
        while (!udp.isClosed()) {
            try {
                DatagramPacket datagram = new DatagramPacket(new byte[1024], 1024);
                udp.receive(datagram);
                DefaultPacket request = new DefaultPacket(0);
                request.rcvDatagramPacket(datagram);
                Heartbeat handler = heartbeat;
                DefaultPacket reply = handler == null ? null : handler.answer(request);
                if (reply != null) {
                    byte[] data = reply.getPayloadData();
                    udp.send(new DatagramPacket(data, data.length, datagram.getAddress(), datagram.getPort()));
                }
            } catch (Exception e) {
                // closed, or a packet the handler could not read
            }
        }
    }

    private void acceptCalls() {
        while (!tcp.isClosed()) {
            try {
                final Socket socket = tcp.accept();
                daemon(new Runnable() {
                    public void run() {
                        serveCalls(socket);
                    }
                });
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serveCalls(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            StringBuilder line = new StringBuilder();
            for (int c = in.read(); c != '\n' && c != -1; c = in.read()) {
                line.append((char) c);
            }
            if (!line.toString().trim().equals("MUX ESB_COMM")) {
                socket.close();
                return;
            }
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.write("+OK\r\n".getBytes("US-ASCII"));
            out.flush();
            while (true) {
                in.readUTF(); // route
                String msgId = in.readUTF();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                byte[] response = CommInvoker.marshObject(call((CommRequest) CommInvoker.unmarshObject(data)));
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                DataOutputStream f = new DataOutputStream(frame);
                f.writeUTF(msgId);
                f.writeInt(response.length);
                f.write(response);
                synchronized (out) {
                    frame.writeTo(out);
                    out.flush();
                }
            }
        } catch (Exception e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private CommResponse call(CommRequest request) {
        CommResponse response = new CommResponse();
        try {
            Class<?> type = Class.forName(request.getInterfaceClassName());
            Object implementation = services.get(type.getName());
            if (implementation == null) {
                ImplClass impl = type.getAnnotation(ImplClass.class);
                implementation = (impl.value() != Object.class ? impl.value() : Class.forName(impl.className()))
                        .newInstance();
                services.put(type.getName(), implementation);
            }
            for (Method method : type.getMethods()) {
                MethodDescription description = method.getAnnotation(MethodDescription.class);
                String name = description == null || description.value().isEmpty() ? method.getName()
                        : description.value();
                if (name.equals(request.getMethodName())) {
                    calls.add(type.getSimpleName() + "." + name);
                    lastArgs.put(type.getSimpleName() + "." + name,
                            request.getArgs() == null ? new Object[0] : request.getArgs());
                    response.setResult(method.invoke(implementation, request.getArgs()));
                    return response;
                }
            }
            throw new NoSuchMethodException(request.getMethodName());
        } catch (InvocationTargetException e) {
            response.setException(e.getCause());
        } catch (Throwable e) {
            response.setException(e);
        }
        return response;
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "peer");
        thread.setDaemon(true);
        thread.start();
    }
}
