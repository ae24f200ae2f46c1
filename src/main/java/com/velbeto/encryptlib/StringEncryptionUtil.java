package com.velbeto.encryptlib;

/**
 * Stand-in: decodes nothing. The original encoding is not part of this project, so both methods
 * hand their input back unchanged; the native library supplies the plain URL and key.
 */
public class StringEncryptionUtil {
    public static String encrypt(String value) {
        return value;
    }

    public static String decrypt(String value) {
        return value;
    }
}
