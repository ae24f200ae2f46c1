/*
 * Exposes two strings from a native library loaded when the class initializes.
 */
package com.velbeto.ffunityadmin.Model;

public class NativeUtils {
    static {
        System.loadLibrary("native-lib");
    }
    public static native String getWebsiteURL();
    public static native String getApiKey();
}
