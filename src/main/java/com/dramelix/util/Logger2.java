/*
 * Writes each message to logcat and, while the enabled flag is set, also appends a timestamped
 * line to a shared buffer that is then written to a log file on external storage. Ordinary calls
 * post a delayed message to a main-looper handler, so a burst of lines is written in one go.
 * logException writes at once instead. The log directory and file are set up lazily on the first
 * write, and stackTraceToString formats a throwable for these entries.
 */
package com.dramelix.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.Date;

public class Logger2 {
	/**
	 * Checked by every append path; initLogFile clears it when external storage is not mounted or
	 * the file cannot be created.
	 */
	private static boolean enabled = false;

	private static String logPath;
	private static File logDir;
	private static File logFile;

	/**
	 * Pending lines accumulate here and are removed only after a successful write, so after a
	 * failed write the text stays for the next flush.
	 */
	private static StringBuffer buffer = new StringBuffer();

	private static DateFormat dateFormat = DateFormat.getDateTimeInstance();

	private static void initLogFile() {
    	// Every path below leaves logPath non-null, so this setup runs at most once per process,
    	// even when it fails.
    	if(logPath == null) {
    		error("Lg", "initFile In just once");
    		
    		logPath = "";
    		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "dramelix" + File.separator + "log";
				Log.e("Lg", "log_path=" + path);
				logDir = new File(path);
				if(!logDir.exists()) {
					logDir.mkdirs();
		        }
				logDir = new File(path);
				logPath = path + File.separator + "DrameLix.log";
				logFile = new File(logPath);
				if(!logFile.exists()) {
					try {
						logFile.createNewFile();
					} catch (IOException ex) {
						ex.printStackTrace();
						logFile = null;
						logPath = "";
						enabled = false;					
					}
				}
			} else
				enabled = false;
    	}		
	}
	
	private static void flushLog()
	{
		initLogFile();
		if(enabled) {
			try {
				// Opened in append mode so earlier entries are kept; a new stream is opened and
				// closed for each flush.
				FileOutputStream fos = new FileOutputStream(logFile, true);
				fos.write(buffer.toString().getBytes("utf-8"));
				fos.close();
				buffer.delete(0, buffer.length());					
			} catch (IOException ex) {
				ex.printStackTrace();
				logFile = null;
			}
		}		
	}

	private static void appendAsync(String tag, String msg) {    			
		// Cancelling the pending flush and posting a new one 100 ms later coalesces a burst: ten
		// calls 10 ms apart lead to a single write about 100 ms after the last call.
		logHandler.removeMessages(WHAT_APPEND_TO_FILE);				
		
		Message logMsg = logHandler.obtainMessage(WHAT_APPEND_TO_FILE);
		buffer.append(dateFormat.format(new Date()))
			.append(" ")
			.append(Process.myPid())
			.append(" ").append(tag)
			.append(" ").append(msg).append("\n");
		logHandler.sendMessageDelayed(logMsg, 100);		
	}
	private static void appendSync(String tag, String msg) {
		// The pending delayed flush is cancelled because this call writes the whole buffer,
		// including lines queued by appendAsync, right away on the calling thread.
		logHandler.removeMessages(WHAT_APPEND_TO_FILE);				
		
		buffer.append(dateFormat.format(new Date()))
			.append(" ").append(Process.myPid())
			.append(" ").append(tag)
			.append(" ").append(msg).append("\n");
		flushLog();
	}

	private static final int WHAT_APPEND_TO_FILE = 10000;
	private static Handler logHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
        	switch (msg.what) {
        		case WHAT_APPEND_TO_FILE:
        			flushLog();
            	default:
            		break;
        	}
        }
	};	

	public static void debug(String tag, String msg) {
		if(enabled) {
			appendAsync(tag, msg);
		}		
		Log.d(tag, msg);
	}
	public static void info(String tag, String msg) {
		if(enabled) {
			appendAsync(tag, msg);
		}		
		Log.i(tag, msg);
	}
	
	public static void error(String tag, String msg) {
		if(enabled) {
			appendAsync(tag, msg);
		}
		Log.e(tag, msg);
	}
	
	/**
	 * Unlike the other levels, warnings go only to logcat and never reach the buffer or the file.
	 */
	public static void warn(String tag, String msg)
	{
		Log.w(tag, msg);
	}

	/**
	 * 在logger中记录异常及其堆栈
	 */
	public static void logException(String tag, Throwable t){
		
		
		// Written only when enabled, and skips logcat entirely.
		if(enabled){
			String log = new StringBuffer().append(t.toString()).append("\n").append(stackTraceToString(t)).toString();
			appendSync(tag, log);

		}
	}
	



	public static String stackTraceToString(Throwable e) {
		if (e != null) {
			Throwable t = e;
			// Any UnknownHostException in the cause chain suppresses the whole trace; for example,
			// an IOException caused by one yields an empty string.
			while (t != null) {
				if (t instanceof UnknownHostException) {
					return "";
				}
				t = t.getCause();
			}

			StringWriter sw = new StringWriter();
			TruncatingPrintWriter pw = new TruncatingPrintWriter(sw, false, 256);
			e.printStackTrace(pw);
			pw.flush();
			return sw.toString();
		} else {
			return "";
		}
	}

	

}
