package com.lanlevio.config;

/**
 * Stand-in for the UCS VoIP SDK (a VoIP service, not rebuilt): its log switches. UCSService.openSdkLog
 * turns logging to logcat on or off; this replacement never saves logs to files.
 */
public final class LogConfig {

    private static volatile boolean logEnabled;

    private LogConfig() {
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isSaveLogEnabled() {
        return false;
    }
}
