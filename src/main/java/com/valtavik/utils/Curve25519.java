package com.valtavik.utils;

import java.math.BigInteger;

/**
 * X25519 (RFC 7748): Diffie-Hellman on Curve25519 with 32-byte little-endian keys. The private
 * key is clamped as X25519 does; the caller's array is left as it is.
 */
public final class Curve25519 {
    /**
     * p = 2^255 - 19, the field prime.
     */
    private static final BigInteger PRIME = BigInteger.ONE.shiftLeft(255).subtract(BigInteger.valueOf(19));
    /**
     * a24 = (486662 - 2) / 4 = 121665, the ladder constant.
     */
    private static final BigInteger A24 = BigInteger.valueOf(121665);
    /**
     * The base point's u-coordinate 9, little-endian.
     */
    private static final byte[] BASE_POINT = new byte[32];

    static {
        BASE_POINT[0] = 9;
    }

    /**
     * Writes into P the public key of the private key k. s would take a signing key; none is
     * made here, so it is left untouched (callers pass null).
     */
    public static void keygen(byte[] P, byte[] s, byte[] k) {
        curve(P, k, BASE_POINT);
    }

    /** Writes into Z the shared secret of the private key k and the other side's public key P. */
    public static void curve(byte[] Z, byte[] k, byte[] P) {
        byte[] result = x25519(k, P);
        // Z must hold at least 32 bytes, and only the first 32 are written.
        System.arraycopy(result, 0, Z, 0, 32);
    }

    private static byte[] x25519(byte[] k, byte[] u) {
        byte[] scalar = k.clone();
        // Clamping on the copy: clear the low 3 bits, clear bit 255 and set bit 254.
        scalar[0] &= (byte) 248;
        scalar[31] &= 127;
        scalar[31] |= 64;
        byte[] coordinate = u.clone();
        // The top bit of u is ignored, as RFC 7748 asks.
        coordinate[31] &= 127;

        BigInteger x1 = decode(coordinate).mod(PRIME);
        BigInteger x2 = BigInteger.ONE, z2 = BigInteger.ZERO, x3 = x1, z3 = BigInteger.ONE;
        int swap = 0;
        // The Montgomery ladder of RFC 7748 section 5.
        for (int t = 254; t >= 0; t--) {
            // Bit t of the little-endian scalar is bit t%8 of byte t/8. For example, t = 254 is
            // bit 6 of byte 31.
            int bit = (scalar[t >> 3] >> (t & 7)) & 1;
            // swap holds the exchange still pending from the previous bit, so the points are
            // exchanged only where the bit changes.
            swap ^= bit;
            if (swap == 1) {
                BigInteger tmp = x2; x2 = x3; x3 = tmp;
                tmp = z2; z2 = z3; z3 = tmp;
            }
            swap = bit;

            BigInteger a = x2.add(z2).mod(PRIME);
            BigInteger aa = a.multiply(a).mod(PRIME);
            // BigInteger.mod always gives a value in [0, p), so the differences need no further
            // correction.
            BigInteger b = x2.subtract(z2).mod(PRIME);
            BigInteger bb = b.multiply(b).mod(PRIME);
            BigInteger e = aa.subtract(bb).mod(PRIME);
            BigInteger c = x3.add(z3).mod(PRIME);
            BigInteger d = x3.subtract(z3).mod(PRIME);
            BigInteger da = d.multiply(a).mod(PRIME);
            BigInteger cb = c.multiply(b).mod(PRIME);
            x3 = da.add(cb).pow(2).mod(PRIME);
            z3 = x1.multiply(da.subtract(cb).pow(2)).mod(PRIME);
            x2 = aa.multiply(bb).mod(PRIME);
            z2 = e.multiply(aa.add(A24.multiply(e))).mod(PRIME);
        }
        if (swap == 1) {
            x2 = x3;
            z2 = z3;
        }
        // Divides by z2 through Fermat: z2^(p-2) is its inverse mod p. z2 = 0 gives 0.
        return encode(x2.multiply(z2.modPow(PRIME.subtract(BigInteger.valueOf(2)), PRIME)).mod(PRIME));
    }

    private static BigInteger decode(byte[] littleEndian) {
        // 33 bytes with a zero top byte keep BigInteger's sign positive.
        byte[] bigEndian = new byte[33];
        for (int i = 0; i < 32; i++)
            bigEndian[32 - i] = littleEndian[i];
        return new BigInteger(bigEndian);
    }

    private static byte[] encode(BigInteger value) {
        // toByteArray may add a leading 0 sign byte or be shorter than 32 bytes. The low 32 bytes
        // are taken and the rest stay zero.
        byte[] bigEndian = value.toByteArray();
        byte[] littleEndian = new byte[32];
        for (int i = 0; i < 32 && i < bigEndian.length; i++)
            littleEndian[i] = bigEndian[bigEndian.length - 1 - i];
        return littleEndian;
    }
}
