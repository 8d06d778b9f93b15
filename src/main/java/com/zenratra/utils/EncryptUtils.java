/*
 * Hashes the UTF-8 bytes of a string with MD5 or SHA-1 and writes the digest as upper-case hex.
 */
package com.zenratra.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests as upper-case hex.
 */
public class EncryptUtils {

    public static String encryptMD5(String data) {
        return digest("MD5", data);
    }

    public static String encryptToSHA(String data) {
        return digest("SHA-1", data);
    }

    private static String digest(String algorithm, String data) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // %02X pads each byte to two digits, so byte 0x0A gives "0A". The result is always
                // 32 characters for MD5 and 40 for SHA-1.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5 and SHA-1. Rethrowing unchecked spares callers
            // a try block.
            throw new IllegalStateException(e);
        }
    }
}
