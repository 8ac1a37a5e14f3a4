/*
 * Computes MD5 digests of strings and byte arrays, either plain or with a fixed salt, and returns
 * raw bytes or uppercase hex through HexUtil. Strings are encoded as UTF-8 through StringUtil
 * before hashing. The salted form hashes the salt and then the input, and puts the first
 * SALT_LENGTH salt bytes in front of the 16-byte digest, giving 21 bytes or 42 hex characters.
 * Because the salt is constant, equal inputs always give equal outputs, which main checks.
 */
package com.fensalor.esb.base.util.codec.digest;

import com.fensalor.esb.base.util.codec.binary.HexUtil;
import com.fensalor.esb.base.util.codec.binary.StringUtil;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * MD5加密算法
 */
public class MD5Util {

    //自定义盐值
    private static final String FENSALOR_ESB_SALT = "FENSALOR_ESB_SALT";

    //盐值长度
    private static final Integer SALT_LENGTH = 5;

    //加密算法名
    private static final String MESSAGE_DIGEST_ALGORITHMS = "MD5";

    private MD5Util() {
    }

    /**
     * 不加盐值，返回字节字符串（16进制有效字节字符串）
     *
     * @param keyStr
     * @return
     */
    public static String md5Crypt(String keyStr) {
        return HexUtil.byteArrToHexStr(md5CryptBytes(StringUtil.getBytesUnchecked(keyStr, "UTF-8")));
    }

    /**
     * 不加盐值，返回原始数组（有可能为非法字符，不可直接lob入库，需用字符格式入库）
     *
     * @param keyBytes
     * @return
     */
    public static byte[] md5CryptBytes(byte[] keyBytes) {
        MessageDigest md = DigestUtil.getDigest(MESSAGE_DIGEST_ALGORITHMS);
        // reset discards any bytes already fed to this instance, so the digest covers keyBytes
        // alone.
        md.reset();
        md.update(keyBytes);
        return md.digest();
    }

    /**
     * 不加盐值，只对前len个字节计算摘要，返回原始数组
     *
     * @param keyBytes
     * @param len
     * @return
     */
    public static byte[] md5CryptBytes(byte[] keyBytes, int len) {
        MessageDigest md = DigestUtil.getDigest(MESSAGE_DIGEST_ALGORITHMS);
        md.reset();
        // Only bytes 0 to len-1 are hashed; a len larger than the array makes update throw
        // IllegalArgumentException.
        md.update(keyBytes,0,len);
        return md.digest();
    }

    /**
     * 加盐值，返回字节字符串（16进制有效字节字符串）
     *
     * @param keyStr
     * @return
     */
    public static String md5CryptSalt(String keyStr) {
        return HexUtil.byteArrToHexStr(md5CryptSaltBytes(keyStr));
    }

    /**
     * 加盐值，返回原始数组（有可能为非法字符，不可直接lob入库，需用字符格式入库）
     *
     * @param keyStr
     * @return
     */
    public static byte[] md5CryptSaltBytes(String keyStr) {
        byte[] salt = StringUtil.getBytesUnchecked(FENSALOR_ESB_SALT, "UTF-8");
        MessageDigest md = DigestUtil.getDigest(MESSAGE_DIGEST_ALGORITHMS);
        // Order matters: the digest is MD5 of the salt bytes followed by the UTF-8 input, so
        // swapping the two updates would change every stored value.
        md.update(salt);
        md.update(StringUtil.getBytesUnchecked(keyStr, "UTF-8"));
        byte[] digest = md.digest();

        //结果为盐值的前SALT_LENGTH个字节加上digest值
        byte[] pwdBytes = new byte[digest.length + SALT_LENGTH];
        // The result has the salt's first five bytes at indexes 0-4 and the 16 digest bytes at
        // indexes 5-20, for 21 bytes in total.
        System.arraycopy(salt, 0, pwdBytes, 0, SALT_LENGTH);
        System.arraycopy(digest, 0, pwdBytes, SALT_LENGTH, digest.length);
        return pwdBytes;
    }

    /**
     * Demo checking that unsalted and salted hashes repeat for the same input, and that decoding
     * the salted hex gives back the raw salted bytes.
     */
    public static void main(String[] args) {
        String pwd = "admin";
        //不加盐值的加密算法
        String p1 = md5Crypt(pwd);
        String p2 = md5Crypt(pwd);
        System.out.println("加密不加盐1：" + p1);
        System.out.println("加密不加盐2：" + p2);
        // Comparing the decoded bytes rather than the strings also checks that the hex form
        // round-trips through HexUtil.
        boolean flag1 = Arrays.equals(HexUtil.hexStrToByteArr(p1), HexUtil.hexStrToByteArr(p2));
        if (flag1) {
            System.out.println("加密不加盐一样");
        }

        //加盐的加密算法
        String s1 = md5CryptSalt(pwd);
        String s2 = md5CryptSalt(pwd);
        System.out.println("" + s1);
        System.out.println("" + s2);
        boolean flag2 = Arrays.equals(HexUtil.hexStrToByteArr(s1), HexUtil.hexStrToByteArr(s2));
        if (flag2) {
            System.out.println("加密加盐也一样");
        }

        //加盐的byte数组形式的密文和16进制转换成byte数组形式的密文是否一样
        boolean flag3 = Arrays.equals(HexUtil.hexStrToByteArr(s1), md5CryptSaltBytes(pwd));
        if (flag3) {
            System.out.println("加密加盐的byte数组形式的密文和16进制转换成byte数组形式的密文一样");
        }
    }
}
