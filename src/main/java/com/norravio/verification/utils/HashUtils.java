package com.norravio.verification.utils;

/**
 * This class provides utility methods for the handling of hash values.
 */
public final class HashUtils {

    private HashUtils() {
    }

    /**
     * @return the bytes as lower-case hex string, as sha256sum prints it
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // %02x pads to two digits and prints negative bytes unsigned: 10 gives "0a", -1 gives
            // "ff".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
