/*
 * Defines the UDP wire format: a 6-byte header holding a 4-byte message type and a 2-byte body
 * length, followed by a body that subclasses supply through getBody and setBody. getPayloadData
 * builds the header from the current body and prepends it for sending. rcvDatagramPacket does the
 * reverse, parsing a received datagram into header fields, body, and sender address and port.
 */
package com.fensalor.esb.base.udp.packet;

import com.fensalor.esb.base.util.ConvertUtil;

import java.net.DatagramPacket;
import java.net.InetAddress;

public abstract class AbstractPacket {
    private HeadPacket headPacket = new HeadPacket();

    /**
     * @param msgType 消息类型
     */
    public AbstractPacket(int msgType) {
        headPacket.msgType = msgType;
    }

    /**
     * Only checks that the header fits; the body length field is not compared with the datagram
     * size.
     */
    public static boolean isCarePacket(DatagramPacket datagramPacket) {
        if (datagramPacket.getLength() < 6) {
            return false;
        }
        return true;
    }

    public void rcvDatagramPacket(DatagramPacket datagramPacket) {
        if (!isCarePacket(datagramPacket)) {
            return;
        }
        // The parsing uses the header's length field, not the datagram length, so a length field
        // exceeding the buffer past byte 6 makes arraycopy in fetchBody throw.
        byte[] payloadData = datagramPacket.getData();
        headPacket = fetchHead(payloadData);

        headPacket.msgType = headPacket.msgType;
        byte[] bodyData = fetchBody(payloadData);
        setBody(bodyData);

        headPacket.inetAddress = datagramPacket.getAddress();
        headPacket.port = datagramPacket.getPort();
    }

    public byte[] getPayloadData() {
        byte[] head = createHead();
        byte[] customData = getBody();
        byte[] payloadData = new byte[head.length + customData.length];
        System.arraycopy(head, 0, payloadData, 0, head.length);
        System.arraycopy(customData, 0, payloadData, head.length, customData.length);
        return payloadData;
    }

    private byte[] createHead() {
        byte[] customData = getBody();
        int msgTypeValue = getMsgType();
        int customDataLen = customData.length;
        // The limit is 65535, the largest value two unsigned bytes hold.
        if (customDataLen > Short.MAX_VALUE * 2 + 1) {
            throw new IllegalAccessError("发送的数据长度超过:32767");
        }
        byte[] headMsgArray = new byte[4 + 2];
        byte[] msgTypeArray = ConvertUtil.convertInt2ByteArray(msgTypeValue);

        System.arraycopy(msgTypeArray, 0, headMsgArray, 0, 4);
        // int转byte
        headMsgArray[4] = (byte) (customDataLen >> 8);
        headMsgArray[5] = (byte) customDataLen;
        return headMsgArray;
    }

    private static HeadPacket fetchHead(byte[] payloadData) {
        if (payloadData.length < 6) {
            return null;
        }
        //前4个字节存储类型，后2个字节存储数据内容的长度
        int msgType = ConvertUtil.convertByteArray2Int(payloadData);
        // Rebuilds the 16-bit length high byte first and keeps it as a short, so lengths above
        // 32767 look negative here; the 0xffff mask in fetchBody restores them, e.g. 40000 is
        // stored as -25536 and reads back as 40000.
        short bodyLength = (short) (payloadData[4] << 8 & 0xff00 | payloadData[5] & 0xff);
        return new HeadPacket(msgType, bodyLength);
    }

    private byte[] fetchBody(byte[] payloadData) {
        // Parses the header again from the same bytes; callers check isCarePacket first, so the
        // payload has at least 6 bytes.
        HeadPacket headPacket = fetchHead(payloadData);
        int bodyLen = headPacket.bodyLength & 0xffff;
        byte[] body = new byte[bodyLen];
        System.arraycopy(payloadData, 6, body, 0, bodyLen);
        return body;
    }

    public abstract byte[] getBody();

    public abstract void setBody(byte[] body);

    public int getMsgType() {
        return headPacket.msgType;
    }

    public void setMsgType(short msgType) {
        this.headPacket.msgType = msgType;
    }

    public InetAddress getInetAddress() {
        return headPacket.inetAddress;
    }

    public int getPort() {
        return headPacket.port;
    }


    /**
     * Holds the header fields plus the sender address and port, which only received packets set.
     */
    private static class HeadPacket {
        private int msgType;   //消息类型,4个字节
        private short bodyLength;// 数据长度，2个字节

        private InetAddress inetAddress;
        private int port;

        HeadPacket() {

        }

        HeadPacket(int msgType, short bodyLength) {
            this.msgType = msgType;
            this.bodyLength = bodyLength;
        }


    }

}
