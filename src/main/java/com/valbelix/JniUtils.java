package com.valbelix;

/**
 * Loads the native library "Arch" once, when the class is first used.
 */
public class JniUtils {

    static {
        System.loadLibrary("Arch");
    }
    /**
     * Implemented in the native library. Calling it before the library loads throws
     * UnsatisfiedLinkError.
     */
    public static native String a();
}
