/*
 * Captures what EncryptURL.main prints and checks that it is exactly one line: the label, then
 * StringEncryptionUtil.encrypt applied to an empty string.
 */
package com.velbeto.encryptlib;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class EncryptURLTest {
    @Test
    public void printsTheEncodedUrl() {
        // Kept so the finally block can restore the real stream even if main throws.
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush is on so that println output reaches the buffer before it is read.
        System.setOut(new PrintStream(out, true));
        try {
            EncryptURL.main(new String[0]);
        } finally {
            System.setOut(original);
        }
        assertEquals("Encrypted URL: " + StringEncryptionUtil.encrypt("") + System.lineSeparator(), out.toString());
    }
}
