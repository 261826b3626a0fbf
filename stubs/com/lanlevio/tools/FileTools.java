package com.lanlevio.tools;

/**
 * Stand-in for the UCS VoIP SDK (a VoIP service, not rebuilt): its log files. LogConfig never asks
 * for them, so nothing is saved.
 */
public final class FileTools {

    private FileTools() {
    }

    public static void saveSdkLog(String message, String prefix) {
    }
}
