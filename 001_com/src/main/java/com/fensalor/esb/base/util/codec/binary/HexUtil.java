/*
 * Converts between byte arrays and hexadecimal text, using two characters per byte.
 * byteArrToHexStr writes uppercase pairs and hexStrToByteArr parses such pairs back, so the output
 * of one round-trips through the other. The DES and MD5 helpers use it to carry binary results as
 * text.
 */
package com.fensalor.esb.base.util.codec.binary;

/**
 * 处理16进制的工具类
 */
public class HexUtil {

    /**
     * 字节数组转16进制字节字符串
     * 
     * @param byteArr
     * @return
     */
    public static String byteArrToHexStr(byte[] byteArr) {
        StringBuilder hexSb = new StringBuilder();
        for (int i = 0; i < byteArr.length; i++) {
            // Masking with 0xFF turns a signed byte such as -1 into 255, so toHexString gives "ff"
            // rather than "ffffffff".
            String hexStr = Integer.toHexString(byteArr[i] & 0xFF);
            // Values below 16 give one digit, for example 10 gives "a", which is padded to "0a" so
            // every byte takes exactly two characters.
            if (hexStr.length() == 1) {
                hexSb.append("0").append(hexStr);
            } else {
                hexSb.append(hexStr);
            }
        }
        return hexSb.toString().toUpperCase();
    }

    /**
     * 将16进制的字节字符串解析为一个新的byte数组。
     * 
     * @param hexStr
     * @throws NumberFormatException : 如果是无法识别的16进制字符串
     * @throws IllegalArgumentException : 如果是奇数长度
     * @return
     */
    public static byte[] hexStrToByteArr(String hexStr) throws NumberFormatException {
        byte[] byteArr = hexStr.getBytes();
        int len = byteArr.length;

        if (len % 2 != 0) {
            throw new IllegalArgumentException("data length is not even number!");
        }

        byte[] results = new byte[len / 2];
        for (int n = 0; n < len; n += 2) {
            // 每次处理2个字节，转换后放入results数组中
            String item = new String(byteArr, n, 2);
            // parseInt yields 0..255 and the cast wraps values above 127, so "C8" (200) becomes
            // -56; a non-hex pair such as "G1" throws NumberFormatException.
            results[n / 2] = (byte) Integer.parseInt(item, 16);
        }
        return results;
    }
}
