/*
 * A packet whose body is a byte array grown by chained add calls and read back field by field
 * through a ByteBuffer cursor. Each add copies the whole body into a new, larger array. The reads
 * wrap the body on first use and share one advancing position, so fields must be read in the order
 * they were written. Strings are stored as an int byte count followed by the encoded bytes.
 */
package com.fensalor.esb.base.udp.packet;

import com.fensalor.esb.base.util.ConvertUtil;
import com.fensalor.esb.base.util.lang.StringUtil;

import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class DefaultPacket extends AbstractPacket {
    /**
     * Starts empty, so a fresh packet sends just the 6-byte header.
     */
    private byte[] bodyData = new byte[0];
    /**
     * Created by the first read and kept afterwards; ByteBuffer reads big-endian by default.
     */
    private ByteBuffer wrapBuffer = null;

    public DefaultPacket(int msgType) {
        super(msgType);
    }


    public DefaultPacket addByte(byte b) {
        byte[] data = new byte[1];
        data[0] = b;
        add(data);
        return this;
    }

    public DefaultPacket addByteArray(byte[] bArray) {
        add(bArray);
        return this;
    }

    public DefaultPacket addShort(short s) {
        byte[] data = ConvertUtil.convertShort2ByteArray(s);
        add(data);
        return this;
    }

    public byte readByte() {
        if (wrapBuffer == null) {
            wrapBuffer = ByteBuffer.wrap(bodyData);
        }

        return wrapBuffer.get();
    }

    public byte[] readBytes(int length) {
        if (wrapBuffer == null) {
            wrapBuffer = ByteBuffer.wrap(bodyData);
        }
        // Checked first so that a short body throws BufferUnderflowException before any bytes are
        // consumed.
        if (length > wrapBuffer.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] buf = new byte[length];
        wrapBuffer.get(buf, 0, length);
        return buf;
    }

    public short readShort() {
        if (wrapBuffer == null) {
            wrapBuffer = ByteBuffer.wrap(bodyData);
        }
        return wrapBuffer.getShort();
    }

    public int readInt() {
        if (wrapBuffer == null) {
            wrapBuffer = ByteBuffer.wrap(bodyData);
        }
        return wrapBuffer.getInt();
    }

    public long readLong() {
        if (wrapBuffer == null) {
            wrapBuffer = ByteBuffer.wrap(bodyData);
        }
        return wrapBuffer.getLong();
    }

    public String readString(String charsetName) throws UnsupportedEncodingException {
        if (wrapBuffer == null) {
            wrapBuffer = ByteBuffer.wrap(bodyData);
        }

        int strLen = wrapBuffer.getInt();
        // The count's 4 bytes are consumed before this check, so a failing read leaves the cursor
        // past them.
        if (strLen > wrapBuffer.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] strBytes = new byte[strLen];
        wrapBuffer.get(strBytes);
        return new String(strBytes, charsetName);
    }


    public DefaultPacket addInt(int i) {
        byte[] data = ConvertUtil.convertInt2ByteArray(i);
        add(data);
        return this;
    }

    private void add(byte[] data) {
        // Null or empty input leaves the body unchanged; an empty string still gets its zero count
        // from addInt.
        if (data == null || data.length == 0) {
            return;
        }
        byte[] newSpaceArray = new byte[bodyData.length + data.length]; //先申请新的空间
        System.arraycopy(bodyData, 0, newSpaceArray, 0, bodyData.length);
        System.arraycopy(data, 0, newSpaceArray, bodyData.length, data.length);
        bodyData = newSpaceArray;
    }

    public DefaultPacket addLong(long l) {
        byte[] data = ConvertUtil.convertLong2ByteArray(l);
        add(data);
        return this;
    }

    public DefaultPacket addString(String strContent, String charsetName) throws UnsupportedEncodingException {
        String text=strContent;
        // Null and empty text both encode as a zero count with no bytes, so readString returns an
        // empty string for either.
        if (StringUtil.isNullOrEmpty(text)) {
            text = "";
        }
        byte[] strBytes = text.getBytes(charsetName);
        int byteLen = strBytes.length;
        addInt(byteLen).add(strBytes);
        return this;
    }

    @Override
    public byte[] getBody() {
        return this.bodyData;
    }

    @Override
    public void setBody(byte[] body) {
        this.bodyData = body;
    }

}
