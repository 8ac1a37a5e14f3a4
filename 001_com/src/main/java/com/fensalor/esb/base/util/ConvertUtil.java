package com.fensalor.esb.base.util;

/**
 * Conversions between numbers and bytes, big-endian (network order, as ByteBuffer reads them).
 */
public class ConvertUtil {

    private ConvertUtil() {
    }

    /**
     * @return the int held in the first 4 bytes
     */
    public static int convertByteArray2Int(byte[] bytes) {
        return (bytes[0] & 0xff) << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8 | bytes[3] & 0xff;
    }

    public static byte[] convertShort2ByteArray(short value) {
        return new byte[] { (byte) (value >> 8), (byte) value };
    }

    public static byte[] convertInt2ByteArray(int value) {
        return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
    }

    public static byte[] convertLong2ByteArray(long value) {
        byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>= 8;
        }
        return bytes;
    }

    /**
     * Converts a number or its text (e.g. a BigDecimal column value) to int. Null gives 0; a
     * fraction is cut off.
     * 
     * @throws NumberFormatException when the text is not a number
     */
    public static int convertObject2Int(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return new java.math.BigDecimal(value.toString().trim()).intValue();
    }
}
