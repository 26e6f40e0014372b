/*
 * Turns a UUID string into a 64-byte token encoded as Base64. The UUID's 16 bytes are hashed with
 * SHA-256; the hash goes to Curve25519.keygen to fill a public key, and to Curve25519.curve with
 * the fixed server key to fill a 32-byte agreement. That agreement serves as the AES key for
 * encrypting the UUID bytes, and the token is the public key followed by the ciphertext.
 */
package com.valtavik.utils;

import android.util.Base64;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// Code to encrypt device UUID.
class UuidEncryptor {

    // keep public server key here (32 bytes)
    private static final byte[] serverPublicKey = HashGenerator.fromHex("4299074479b51df59d9b27f12e75e4b726af1811aeff41ef85c611aa293f3927");

    /**
     * Returns null and logs the message on any failure, including a malformed uuid string rejected
     * by UUID.fromString.
     */
    static String encryptUuid(@NonNull String uuid) {
        try {
            byte[] uuidBytes = uuidToBytes(UUID.fromString(uuid));

            byte[] hash = HashGenerator.makeSHA256Hash(uuidBytes);

            byte[] publicKey = new byte[32];
            Curve25519.keygen(publicKey, null, hash);

            byte[] agreement = new byte[32];
            Curve25519.curve(agreement, hash, serverPublicKey);

            // The 16 input bytes with PKCS5 padding give exactly 32 bytes of ciphertext, because a
            // full padding block is added; that is why the copy below takes 32 bytes.
            Cipher symmetricCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            symmetricCipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(agreement, "AES"),
                    new IvParameterSpec(new byte[16]));
            byte[] encoded = symmetricCipher.doFinal(uuidBytes);

            // Layout: bytes 0 to 31 hold the public key and bytes 32 to 63 the ciphertext. Base64
            // without line breaks turns these 64 bytes into 88 characters.
            byte[] result = new byte[64];
            System.arraycopy(publicKey, 0, result, 0, 32);
            System.arraycopy(encoded, 0, result, 32, 32);

            return Base64.encodeToString(result, Base64.NO_WRAP);

        } catch (Exception e) {
            Log.e(String.format("Failed to encrypt UUID: %s", e.getMessage()));
            return null;
        }
    }

    // Lays out the UUID bytes in .NET Guid byte order.
    private static byte[] uuidToBytes(@NonNull UUID uuid) {
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        // Example: high bits 0x0011223344556677 give the first eight bytes 33 22 11 00 55 44 77
        // 66, with the first four-byte field reversed and each following two-byte field reversed.
        // The low 64 bits are written big-endian, unchanged.
        long high = uuid.getMostSignificantBits();
        bb.put(0, (byte) (high >> 32));
        bb.put(1, (byte) (high >> 40));
        bb.put(2, (byte) (high >> 48));
        bb.put(3, (byte) (high >> 56));

        bb.put(4, (byte) (high >> 16));
        bb.put(5, (byte) (high >>  24));

        bb.put(6, (byte) (high));
        bb.put(7, (byte) (high >> 8));

        bb.putLong(8, uuid.getLeastSignificantBits());

        return bb.array();
    }
}
