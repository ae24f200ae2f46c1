/*
 * Encrypts a hard-coded URL string with StringEncryptionUtil and prints the result to standard
 * output.
 */
package com.velbeto.encryptlib;

public class EncryptURL {
    public static void main(String[] args) {
        String url = "";
        String encryptedUrl = StringEncryptionUtil.encrypt(url);
        System.out.println("Encrypted URL: " + encryptedUrl);
    }
}
