/*
 * Encrypts and decrypts strings with DES under a key held in a constant, carrying ciphertext as
 * uppercase hex text through HexUtil. Both public methods call one private routine that builds the
 * key factory, key and cipher afresh on every call and differs only in the Cipher mode. On any
 * exception they log it and return their own input unchanged, so a result equal to the argument
 * can mean the call failed.
 */
package com.fensalor.esb.base.util.codec.digest;

import com.fensalor.esb.base.util.codec.binary.HexUtil;
import com.fensalor.logging.Logger;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密算法（密钥为空）
 */
public class DESUtil {

    private static final Logger logger = Logger.getLogger(DESUtil.class.getName());
    //加密用的密钥
    private static final String PASSWORD_CRYPT_KEY = "";
    //加密算法名
    private static final String MESSAGE_DIGEST_ALGORITHMS = "DES";

    private DESUtil() {
    }

    /**
     * 加密
     *
     * @param keyStr
     * @return
     */
    public static String encrypt(String keyStr) {
        try {
            // Plaintext bytes come from getBytes with the platform default charset, and decrypt
            // rebuilds the string with the same default, so both sides must run with the same
            // charset.
            return HexUtil.byteArrToHexStr(encrypt(keyStr.getBytes(), Cipher.ENCRYPT_MODE));
        } catch (Exception e) {
            logger.error("encrypt error", e);
            return keyStr;
        }
    }

    /**
     * 解密
     *
     * @param keyStr
     * @return
     */
    public static String decrypt(String keyStr) {
        try {
            // Reverses encrypt: the hex text is parsed first, so an odd-length or non-hex argument
            // fails here and ends in the catch block.
            return new String(encrypt(HexUtil.hexStrToByteArr(keyStr), Cipher.DECRYPT_MODE));
        } catch (Exception e) {
            logger.error("decrypt error, keyStr: " + keyStr, e);
            return keyStr;
        }
    }

    /**
     * Runs in either direction despite its name: mode is Cipher.ENCRYPT_MODE or
     * Cipher.DECRYPT_MODE. Cipher.getInstance("DES") takes the provider's default mode and
     * padding, and decryption works only if both calls get the same defaults.
     */
    private static byte[] encrypt(byte[] keyStr, int mode) throws Exception {
        // DES算法要求有一个可信任的随机数源
        SecureRandom sr = new SecureRandom();
        // 从原始密钥数据创建DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(PASSWORD_CRYPT_KEY.getBytes());
        // 创建一个密钥工厂,然后用它把DESKeySpec转换成 一个SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(MESSAGE_DIGEST_ALGORITHMS);
        SecretKey securekey = keyFactory.generateSecret(dks);
        // Cipher对象实际完成加密或解密操作
        Cipher cipher = Cipher.getInstance(MESSAGE_DIGEST_ALGORITHMS);
        // 用密钥初始化Cipher对象
        cipher.init(mode, securekey, sr);
        return cipher.doFinal(keyStr);
    }

    /**
     * Demo that times one encrypt and one decrypt of a sample value and prints each result
     * together with the elapsed milliseconds.
     */
    public static void main(String[] args) {
        String pwd = "";

        // 使用DES不采用密钥的加密算法
        long beforeEncryptTime = System.currentTimeMillis();
        String encryptionPwd = encrypt(pwd);
        System.out.println("加密过的密码：" + encryptionPwd + "" + (System.currentTimeMillis() - beforeEncryptTime));
        // 使用DES不采用密钥的解密算法
        beforeEncryptTime = System.currentTimeMillis();
        String afterDecryptionPwd = decrypt(encryptionPwd);
        System.out.println("解密的密码：" + afterDecryptionPwd + "" + (System.currentTimeMillis() - beforeEncryptTime));
    }
}
