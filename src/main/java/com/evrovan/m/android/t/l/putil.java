/*
 * Bundles small Android helpers: leveled logging that can also append to a timestamped file on
 * external storage, a reference counter that switches something on and off, a state machine that
 * opens and closes a resource on a background handler thread, conversions between MAC strings and
 * longs, device-id lookup, reflection wrappers, azimuth maths, a re-schedulable delayed task and
 * basic text-file I/O. Logging feeds SDCardLog, which writes through FileOperate, so every file
 * write passes through FileOperate's class-level lock and needs mounted external storage.
 */
package com.evrovan.m.android.t.l;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class putil {
    public static class LogUtil{
        /**
         * Indexed by the android.util.Log priority constants, VERBOSE through ERROR; the other
         * slots stay null.
         */
        private static Method[] methodLs = new Method[7];
        static{
            try {
                methodLs[Log.VERBOSE] = Log.class.getMethod("v", String.class, String.class);
                methodLs[Log.DEBUG] = Log.class.getMethod("d", String.class, String.class);
                methodLs[Log.INFO] = Log.class.getMethod("i", String.class, String.class);
                methodLs[Log.WARN] = Log.class.getMethod("w", String.class, String.class);
                methodLs[Log.ERROR] = Log.class.getMethod("e", String.class, String.class);
            } catch (NoSuchMethodException e) {
            }
        }

        public static void log(String msg) {
            LogUtil.log(Log.DEBUG, "locate", msg);
        }

        /**
         * Messages below logLevel are dropped, so with the default ERROR only ERROR and higher get
         * through. A message that passes goes to the file logger and to Log.w under the tag
         * "locate", and, if its level has a slot in methodLs, again through the matching Log
         * method under the caller's tag.
         */
        public static void log(int logType, String tag, String msg) {
            if(logType < logLevel){
                return;
            }

            // The thread prefix lets interleaved entries from several threads be told apart in the
            // file.
            msg  = "xxx[" + Thread.currentThread() + "] " + msg;

            if(logger != null){
                logger.log(logType, tag, msg);
            }

            Log.w("locate", msg);

            // Keeps the methodLs lookup inside the populated range; ASSERT and unknown levels are
            // only written by the steps above.
            if(logType < Log.VERBOSE || logType > Log.ERROR){
                return;
            }

            try {
                methodLs[logType].invoke(LogUtil.class, tag, msg);
            } catch (Exception e) {
            }
        }

        interface ILog{
            void log(int logType, String tag, String msg);
        }

        /**
         * Sends each message to the shared SDCardLog file, but only while enableSdcardLog is set.
         */
        private static ILog logger = new ILog() {

            @Override
            public void log(int logType, String tag, String msg) {
                if(enableSdcardLog){
                SDCardLog.getInstance().addLog(" | " + tag + " | " + msg + " | ");
            }
            }
        };

    }

    private static boolean enableSdcardLog = true;

    private static int logLevel = Log.ERROR;

    /**
     * Fires turnOn when the count goes from 0 to 1 and turnOff when it goes from 1 to 0, so nested
     * users share one switch. Only those exact transitions fire, and the atomic counter keeps them
     * correct under concurrent calls.
     */
    abstract static class HitCounter{
        private AtomicInteger counter = new AtomicInteger();

        public void increaseHit(){
            if(counter.incrementAndGet() == 1){
                turnOn();
            }
        }

        public void decreaseHit(){
            if(counter.decrementAndGet() == 0){
                turnOff();
            }
        }

        /**
         * Zeroes the count without calling turnOff, so the caller is left to decide the on/off
         * state.
         */
        public void reset(){
            counter.set(0);
        }

        protected abstract void turnOn();
        protected abstract void turnOff();
    }

    /**
     * Opens and closes a resource on one handler thread. Its looper runs the posted runnables one
     * at a time and in order, so the sync methods never overlap. mState is volatile so isOpen can
     * be read from other threads.
     */
    abstract static class AsyncOpener{
        private static final int STATE_CLOSED = 0;
        private static final int STATE_OPENING = 1;
        private static final int STATE_OPENED = 2;
        private static final int STATE_CLOSING = 3;
        private final Handler mHandler;
        protected AsyncOpener(String name){
            // Each instance built this way starts its own HandlerThread named "async." plus the
            // given name.
            mHandler = BaseUtil.newLoopHandler("async."+name, Process.THREAD_PRIORITY_DEFAULT);
        }
        protected AsyncOpener(Handler pHandler){
            mHandler = pHandler;
        }
        volatile int mState = STATE_CLOSED;

        /**
         * OPENING counts as open, so a second open request while one is running is ignored.
         */
        public boolean isOpen(){
            return mState == STATE_OPENING || mState == STATE_OPENED;
        }

        public void asyncOpen(){
            mHandler.post(mOpenRunner);
        }

        public void asyncClose(){
            mHandler.post(mCloseRunner);
        }

        public void asyncRestart(){
            mHandler.post(mRestartRunner);
        }

        /**
         * Runs the task on the same thread as open and close, so it is ordered after any request
         * posted earlier.
         */
        public void asyncRun(Runnable task){
            mHandler.post(task);
        }

        protected abstract void syncOpen();

        protected abstract void syncClose();

        //--------------------------------
        //----------runnables-------------
        //--------------------------------
        private final Runnable mOpenRunner = new Runnable(){
            @Override
            public void run() {

                if(isOpen()){
                    return;
                }
                mState = STATE_OPENING;

                // A failing syncOpen puts the state back to CLOSED so that a later asyncOpen will
                // try again.
                try{
                    syncOpen();
                }catch(Exception e){
                    mState = STATE_CLOSED;
                    return;
                }

                mState = STATE_OPENED;
                return;
            }
        };

        private final Runnable mCloseRunner = new Runnable(){

            @Override
            public void run() {
                if(!isOpen()){
                    return;
                }
                mState = STATE_CLOSING;

                // Errors from syncClose are swallowed and the state still ends as CLOSED.
                try{
                    syncClose();
                }catch(Exception e){

                }

                mState = STATE_CLOSED;
            }

        };

        private final Runnable mRestartRunner = new Runnable(){

            @Override
            public void run() {
                // The open state is read before being overwritten, so syncClose runs only for a
                // resource that was open; a closed one is simply opened.
                final boolean isOpen = isOpen();
                mState = STATE_OPENING;

                if(isOpen){
                    try{
                        syncClose();
                    }catch(Exception e){
                    }
                }
                try{
                    syncOpen();
                }catch(Exception e){
                    mState = STATE_CLOSED;
                    return;
                }

                mState = STATE_OPENED;
            }

        };
    }

    static class BaseUtil {
        public static long now(){
            return System.currentTimeMillis();
        }

        public static boolean isEmpty(String text){
            // Treats null, "" and strings made only of whitespace as empty.
            return text == null || "".equals(text) || text.matches("\\s+");
        }

        /**
         * Skips null values, so the key is left out rather than set.
         */
        public static void optPut(JSONObject obj, String key, Object value){
            if(value == null){
                return;
            }
            try {
                obj.put(key, value);
            } catch (JSONException e) {
            }
        }

        //-------------------------------
        //-----------loopHandler---------
        //-------------------------------
        public static Looper newLooper(){
            return newLooper("Looper Thread", Process.THREAD_PRIORITY_DEFAULT);
        }

        public static Looper newLooper(String name, int priority){
            // HandlerThread.getLooper blocks until the started thread has prepared its looper, so
            // the returned Looper is ready to use.
            final HandlerThread ht = new HandlerThread(name, priority);
            ht.start();
            return ht.getLooper();
        }

        public static void closeLooper(Looper looper){
            if(looper != null){
                looper.quit();
            }
        }

        public static Handler newLoopHandler(){
            return new Handler(newLooper());
        }

        public static Handler newLoopHandler(String name, int priority){
            return new Handler(newLooper(name, priority));
        }

        public static void closeLoopHandler(Handler handler){
            if(handler != null){
                closeLooper(handler.getLooper());
            }
        }


        //-------------------------------
        //--------------convert----------
        //-------------------------------

        private static Pattern ptn = Pattern.compile("^([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2}):([0-9a-fA-F]{2})$");
        /**
         * Joins the six hex pairs and parses them as base 16, so "00:1A:2B:3C:4D:5E" gives
         * 0x001A2B3C4D5E. Anything not matching the colon-separated pattern gives -1.
         */
        public static long mac2Long(String macStr){
            if(macStr != null){
                final Matcher mth = ptn.matcher(macStr);
                if(mth.matches()){
                    return Long.parseLong(
                            new StringBuilder(mth.group(1)).append(mth.group(2)).append(mth.group(3)).append(mth.group(4)).append(mth.group(5)).append(mth.group(6)).toString()
                            , 16);
                }
            }
            return -1l;
        }

        public static String long2Mac(long mac){
            // -1 is the failure value from mac2Long, so it maps back to null.
            if (mac == -1l) return null;

            // Keeps the low 48 bits and sets bit 48, so the hex string always has 13 digits with a
            // leading 1; deleting that digit leaves 12 zero-padded digits. Colons go in from right
            // to left so earlier offsets stay valid: 0x1A2B3C4D5E becomes "1001a2b3c4d5e", then
            // "001a2b3c4d5e", then "00:1a:2b:3c:4d:5e". The output is lowercase.
            return new StringBuilder(Long.toHexString((mac&0x0000FFFFFFFFFFFFl)|0x0001000000000000l))
                    .deleteCharAt(0)
                    .insert(10, ':')
                    .insert(8, ':')
                    .insert(6, ':')
                    .insert(4, ':')
                    .insert(2, ':').toString();
        }

        public static byte[] getUTF8Bytes(String text){
            if(text != null){
                try {
                    return text.getBytes("UTF8");
                } catch (UnsupportedEncodingException e) {
                }
            }
            return null;
        }

        /**
         * Uses the telephony device id first, then falls back to ANDROID_ID with an "ad_" prefix
         * to mark where it came from; returns null when both are blank.
         */
        public static String getDeviceId(Context ctx){
            if(ctx == null){
                return null;
            }

            final TelephonyManager tm = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE));
            String deviceId;

            deviceId = tm.getDeviceId();
            if(!isEmpty(deviceId)){
                return deviceId;
            }

            deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

            if(!isEmpty(deviceId)){
                return new StringBuilder("ad_").append(deviceId).toString();
            }
            return null;
        }


        //-------------------------------
        //----------reflection-----------
        //-------------------------------
        public static Object saftyGetStaticField(Class<?> cls, String key){
            try {
                Field apField = cls.getField(key);
                apField.setAccessible(true);

                if(apField == null){
                    return null;
                }else{
                    return apField.get(cls);
                }
            } catch (Exception e) {
            }
            return null;
        }

        /**
         * Returns -1 when the field is missing or not an Integer, so a real value of -1 can't be
         * told apart from failure.
         */
        public static int saftyGetIntStaticField(Class<?> cls, String key){
            final Object field = saftyGetStaticField(cls, key);
            if(field instanceof Integer){
                return (Integer) field;
            }else{
                return -1;
            }
        }

        /**
         * Finds only public methods that take no parameters; returns null when there is none.
         */
        public static Method saftyGetMethod(Class<?> cls, String key){
            try {
                return cls.getMethod(key);
            } catch (Exception e) {
            }
            return null;
        }

        //-------------------------------
        //-----------math----------------
        //-------------------------------
        private static final double RTOD = 180.0/Math.PI;
        /**
         * Gives the bearing from a to b in degrees, clockwise from the +y axis. atan2 measures
         * counter-clockwise from +x, so PI/2 - theta turns it around; that lies in [-PI/2, 3PI/2),
         * and adding 2PI to negatives gives [0, 360). For b-a = (1,0) this is 90; for (-1,0),
         * atan2 is PI, PI/2-PI = -PI/2, wrapped to 270.
         */
        public static double azimuth(double ax, double ay, double bx, double by){
            double theta = Math.atan2(by-ay, bx-ax);
            theta = Math.PI/2-theta;
            if(theta < 0){
                theta += Math.PI * 2;
            }
            return theta*RTOD;
        }
    }

    /**
     * Each new delayRun replaces any pending run, so a burst of calls leaves one run after the
     * last delay.
     */
    static class DelayTask{
        private final Handler mHandler;
        private final Runnable mTask;
        private boolean mScheduled = false;

        public DelayTask(Handler pHandler, Runnable pTask){
            mHandler = pHandler;
            // The wrapper clears mScheduled once the task has finished.
            mTask = new Runnable(){
                @Override
                public void run() {
                    pTask.run();
                    mScheduled = false;
                }
            };
        }

        public synchronized void delayRun(long time){
            // Pending runs are removed first, so the task is never queued twice.
            if(mScheduled){
                mHandler.removeCallbacks(mTask);
            }
            mHandler.postDelayed(mTask, time);
            mScheduled = true;
        }

        public synchronized void cancelRun(){
            if(mScheduled){
                mHandler.removeCallbacks(mTask);
                mScheduled = false;
            }
        }

    }

    static class SDCardLog{
        /**
         * Created eagerly, so the log file name is fixed when the class is first loaded and all
         * entries from then on go to that one file.
         */
        private static SDCardLog instance = new SDCardLog();

        public static SDCardLog getInstance(){
            return instance;
        }
        private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");

        /**
         * The file name and each entry use the same millisecond timestamp format.
         */
        private File logFile = new File("/sdcard/debugx/", "log_"+df.format(new Date())+".txt");

        private SDCardLog(){
        }

        /**
         * Synchronized so entries are written one at a time and the shared formatter is used by
         * one thread at a time.
         */
        public synchronized void addLog(String log){
            FileOperate.appendContent(logFile, df.format(new Date())+" -- "+log+"\n");
        }
    }

    static class FileOperate{
        /**
         * Ends every line with a newline and appends them all with a single write.
         */
        public static boolean appendLines(File file, List<String> lines){
            final StringBuilder sb = new StringBuilder();
            for (String line : lines){
                sb.append(line).append("\n");
            }
            return FileOperate.appendContent(file, sb.toString());
        }

        /**
         * Creates missing parent directories and the file, then opens it in append mode as UTF-8.
         * Closing the writer in the finally block flushes the buffered text. Returns false when
         * storage is not mounted or an exception is thrown.
         */
        public static synchronized boolean appendContent(File file, String content){
            if(!isMounted()){
                return false;
            }

            BufferedWriter bw = null;
            try {
                final File dir = file.getParentFile();
                if(!dir.exists()){
                   dir.mkdirs();
                }
                if(!file.exists()){
                    file.createNewFile();
                }
                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
                bw.write(content);
                return true;
            }catch (Exception e) {
                e.printStackTrace();
            } finally{
                if(bw != null){
                    try {
                        bw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return false;
        }

        /**
         * Deletes only regular files; directories, missing paths and unmounted storage give false.
         */
        public synchronized static boolean deleteFile(File file){
            if(!isMounted()){
                return false;
            }

            try{
                if(file.exists() && file.isFile()){
                    return file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Returns the lines without their line endings, or an empty list for an empty file; null
         * means unmounted storage, no such regular file, or a read error.
         */
        public synchronized static List<String> readFromFile(File file) {
            if(!isMounted()){
                return null;
            }

            try{
                if(file.exists() && file.isFile()){
                    final List<String> lstResStr = new ArrayList<String>();
                    final BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

                    String tmp;
                    while((tmp = br.readLine()) != null){
                        lstResStr.add(tmp);
                    }
                    br.close();
                    return lstResStr;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Wraps the directory listing in a fixed-size list; null means unmounted storage, no such
         * directory, or an exception.
         */
        public static synchronized List<File> listFiles(File dir){
            if(!isMounted()){
                return null;
            }

            try{
                if(dir.exists() && dir.isDirectory()){
                    return Arrays.asList(dir.listFiles());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Every FileOperate method checks this first, so without mounted external storage they do
         * nothing and report failure.
         */
        private static boolean isMounted(){
            return android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        }
    }
}
