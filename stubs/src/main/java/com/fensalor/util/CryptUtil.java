/*
 * Stand-in for the application server's reversible password encryption (host product, not rebuilt):
 * AES under a key of this stand-in's, as Base64 text.
 */
package com.fensalor.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptUtil {

    private final SecretKeySpec key;

    public CryptUtil() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest("esb-host-stand-in".getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getEncryptString(String text) {
        return java.util.Base64.getEncoder().encodeToString(
                crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
    }

    public String getDecryptString(String text) {
        return new String(crypt(Cipher.DECRYPT_MODE, java.util.Base64.getDecoder().decode(text)),
                StandardCharsets.UTF_8);
    }

    private byte[] crypt(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, key);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
