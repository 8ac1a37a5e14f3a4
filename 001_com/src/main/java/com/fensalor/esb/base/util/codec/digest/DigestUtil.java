package com.fensalor.esb.base.util.codec.digest;

import java.security.MessageDigest;

import org.apache.commons.codec.digest.DigestUtils;

public class DigestUtil {

    private DigestUtil() {
    }

    /**
     * @return a new MessageDigest for the algorithm; an unknown algorithm is an
     *         IllegalArgumentException
     */
    public static MessageDigest getDigest(String algorithm) {
        return DigestUtils.getDigest(algorithm);
    }
}
