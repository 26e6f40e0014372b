package com.valtavik.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex decoding and SHA-256 hashing for the key material of UuidEncryptor.
 */
public final class HashGenerator {

    /** The bytes of a hex string, two digits a byte (either case). */
    public static byte[] fromHex(String hex) {
        // An odd trailing digit is dropped, and a non-hex pair throws NumberFormatException. For
        // example, "0aFF" gives {0x0A, (byte) 0xFF}.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    /** The SHA-256 digest of the data (32 bytes). */
    public static byte[] makeSHA256Hash(byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }
}
