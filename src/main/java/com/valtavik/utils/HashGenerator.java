package com.valtavik.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex decoding and SHA-256 hashing for the key material of UuidEncryptor.
 */
public final class HashGenerator {

    /** The bytes of a hex string, two digits a byte (either case). */
    public static byte[] fromHex(String hex) {
        if (hex.length() % 2 != 0)
            throw new IllegalArgumentException("Odd number of hex digits");
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0)
                throw new IllegalArgumentException("Not a hex digit at " + 2 * i);
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /** The SHA-256 digest of the data (32 bytes). */
    public static byte[] makeSHA256Hash(byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }
}
