/*
 * Owns one UDP socket bound to a listening port, sending packets and dispatching received ones by
 * message type from a single receiver thread. Each datagram read in run is parsed into a
 * DefaultPacket and routed either to a receivePacket caller through a per-type hand-off queue, or
 * to a MessageHandler registered with addMessageHandler. A type found in both maps goes to the
 * queue. The thread must be started before dispatch happens, and stopRcv ends the loop by closing
 * the socket.
 */
package com.fensalor.esb.base.udp;

import com.fensalor.esb.base.exception.ESBException;
import com.fensalor.esb.base.exception.ExceptionCode;
import com.fensalor.esb.base.udp.packet.AbstractPacket;
import com.fensalor.esb.base.udp.packet.DefaultPacket;
import com.fensalor.esb.base.util.ValidateUtil;
import com.fensalor.logging.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

/**
 * 功能描述： UDP数据包发送和接收管理器
 */
public class MessageManager extends Thread {
    private static final Logger logger = Logger.getLogger(MessageManager.class.getName());


    private DatagramSocket datagramSocket = null;

    /**
     * receivePacket creates these queues lazily and nothing removes them, so once a type has been
     * awaited, its later packets bypass the asynchronous handler.
     */
    private ConcurrentHashMap<Integer, BlockingQueue<AbstractPacket>> syncRcvMap = new ConcurrentHashMap<Integer, BlockingQueue<AbstractPacket>>();
    private ConcurrentHashMap<Integer, MessageHandler> asynRcvMap = new ConcurrentHashMap<Integer, MessageHandler>();

    private int bufferSize;

    /**
     * Starts true and is cleared only when run begins. The receiver thread reads it while stopRcv
     * writes it from another thread.
     */
    private volatile boolean isStop = true;

    public MessageManager(int bufferSize, int listenPort) throws ESBException {
        super("UDP Message dispatcher Thread");
        this.bufferSize = bufferSize;
        try {
            // Binds at listenPort, and a bind failure such as a port already in use surfaces as
            // ESBException with the UDP code.
            datagramSocket = new DatagramSocket(listenPort);
        } catch (SocketException e) {
            throw new ESBException(ExceptionCode.UDP, e);
        }
    }


    public void sendPacket(AbstractPacket dataPacket, String destIp, int destPort) throws ESBException {
        // An address rejected by ValidateUtil.isIp, a non-positive port, or a closed socket drops
        // the packet silently instead of throwing.
        if (!ValidateUtil.isIp(destIp) || destPort <= 0) {
            return;
        }
        if (datagramSocket.isClosed()) {
            return; //已经关闭了套接字时，忽略该呼包
        }

        try {
            byte[] buf = dataPacket.getPayloadData();
            DatagramPacket packet = new DatagramPacket(buf, 0, buf.length, InetAddress.getByName(destIp), destPort);
            datagramSocket.send(packet);
        } catch (Exception e) {
            throw new ESBException(ExceptionCode.UDP, e);
        }
    }

    /**
     * 功能描述：用于监听端口并分派消息
     */
    @Override
    public void run() {
        isStop = false;
        // Closing the socket in stopRcv makes a blocked receive throw SocketException, which the
        // catch below logs; the loop then sees the closed socket and exits.
        while (!isStop() && !datagramSocket.isClosed()) {
            try {
                byte[] buf = new byte[bufferSize];
                DatagramPacket datagramPacket = new DatagramPacket(buf, buf.length);
                datagramSocket.receive(datagramPacket);
                // Only datagrams shorter than the 6-byte header are rejected here.
                if (!AbstractPacket.isCarePacket(datagramPacket)) {
                    logger.warning("UDP Server received a message, but format of the message is wrong");
                    continue;
                }
                // The type 0 is overwritten by the header parsed in rcvDatagramPacket.
                AbstractPacket packet = new DefaultPacket(0);
                packet.rcvDatagramPacket(datagramPacket);
                int msgType = packet.getMsgType();
                if (!syncRcvMap.containsKey(msgType) && !asynRcvMap.containsKey(msgType)) {
                    continue;
                }
                if (syncRcvMap.containsKey(msgType)) {
                    BlockingQueue<AbstractPacket> queue = syncRcvMap.get(msgType);
                    // The queues are SynchronousQueue, which has no capacity, so the packet is
                    // handed over only if a receivePacket caller is polling within 1 ms; otherwise
                    // offer returns false and the packet is discarded.
                    queue.offer(packet, 1, TimeUnit.MILLISECONDS);
                } else if (asynRcvMap.containsKey(msgType)) {
                    MessageHandler handler = asynRcvMap.get(msgType);
                    // The handler runs on this receiver thread, so a slow handler delays the
                    // reading of every later datagram.
                    handler.handle(packet);
                } else {
                    logger.error("No Receiver ");
                }
            } catch (Throwable e) {
                // Any failure, whether a malformed header, a handler exception or the socket
                // closing, is logged and the loop goes on.
                logger.warning("Receive UDP message " + e.getMessage());
            }
        }

    }

    /**
     * 功能描述：等待服务器发回响应
     *
     * @param soTimeOut 等待超时时间
     * @return 数据包
     */

    public AbstractPacket receivePacket(int msgType, long soTimeOut) throws ESBException {
        // putIfAbsent lets concurrent callers for the same type share one queue instead of
        // replacing each other's.
        BlockingQueue<AbstractPacket> queue = null;
        if (syncRcvMap.containsKey(msgType)) {
            queue = syncRcvMap.get(msgType);
        } else {
            queue = new SynchronousQueue<AbstractPacket>();
            BlockingQueue<AbstractPacket> existing = syncRcvMap.putIfAbsent(msgType, queue);
            if (existing != null) {
                queue = existing;
            }
        }
        AbstractPacket packet = null;
        try {
            // Returns null if nothing of this type arrives within soTimeOut milliseconds, or if
            // the wait is interrupted, in which case the interrupt flag is restored.
            packet = queue.poll(soTimeOut, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            logger.error("", e);
            Thread.currentThread().interrupt();
        }
        return packet;
    }

    /**
     * 功能描述：停止接受
     */
    public void stopRcv() {
        if (datagramSocket.isClosed()) {
            return;
        }
        this.isStop = true;
        datagramSocket.close();
    }

    private boolean isStop() {
        return this.isStop;
    }

    public void addMessageHandler(int msgType, MessageHandler messageHandler) {
        // The first handler for a type stays, and later ones are ignored until
        // removeMessageHandler is called.
        if (asynRcvMap.containsKey(msgType)) {
            return;
        }
        asynRcvMap.put(msgType, messageHandler);
    }

    public void removeMessageHandler(int msgType) {
        if (!asynRcvMap.containsKey(msgType)) {
            return;
        }
        asynRcvMap.remove(msgType);
    }

    public int getMessageHandlerSize() {
        return asynRcvMap.size();
    }
}
