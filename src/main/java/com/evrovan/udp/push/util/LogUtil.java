package com.evrovan.udp.push.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The push SDK's log: console lines while ENABLE_LOG is set, and an upload log (errors kept in a
 * file, read back and cleared when the SDK reports them).
 */
public class LogUtil {
    public static final boolean ENABLE_LOG = false;
    private static final String TAG = "SGPush";
    private static final String UPLOAD_LOG = "push_upload_log.txt";
    /** Lines kept in the upload log; older ones are dropped. */
    private static final int MAX_UPLOAD_LINES = 100;

    public static void log4Console(String tag, String msg) {
        if (ENABLE_LOG) {
            Log.d(tag, msg);
        }
    }

    /** A line for the log: its level (0 error, 1 info, 2 debug), time and text. */
    public static String getLogMsg(int level, String msg) {
        return "[" + level + "] " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + msg;
    }

    public static void logNative(Context context, String msg) {
        log4Console(TAG, msg);
    }

    public static String getExceptionInfo(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static synchronized void writeUpLoadlog(Context context, String msg) {
        if (context == null) {
            return;
        }
        List<String> lines = read(context);
        lines.add(msg.replace('\n', ' '));
        while (lines.size() > MAX_UPLOAD_LINES) {
            lines.remove(0);
        }
        try {
            FileWriter writer = new FileWriter(new File(context.getFilesDir(), UPLOAD_LOG));
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
            writer.close();
        } catch (IOException e) {
            log4Console(TAG, getExceptionInfo(e));
        }
    }

    /** The upload log's lines, which are then cleared. */
    public static synchronized List<String> readUploadLog(Context context) {
        List<String> lines = read(context);
        new File(context.getFilesDir(), UPLOAD_LOG).delete();
        return lines;
    }

    private static List<String> read(Context context) {
        List<String> lines = new ArrayList<String>();
        File file = new File(context.getFilesDir(), UPLOAD_LOG);
        if (file.isFile()) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                for (String line; (line = reader.readLine()) != null; ) {
                    lines.add(line);
                }
                reader.close();
            } catch (IOException e) {
                log4Console(TAG, getExceptionInfo(e));
            }
        }
        return lines;
    }
}
