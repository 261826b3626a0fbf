/*
 * Keeps a set of normalised numbers the user recently contacted, taken from outgoing calls and
 * sent SMS. onInitialize scans both sources newest first, adding at most 50 new numbers from each.
 * A single ContentObserver, registered on both sources at construction, marks the cache
 * uninitialised on any change, and onClearInitedState empties the set so the next initialisation
 * rebuilds it. isKnown answers true only while checkInit succeeds.
 */
package com.evrovan.valdatra.framework.incoming;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.text.TextUtils;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.init.AbstractInitializable;
import com.evrovan.valdatra.framework.telephony.NumberLookup;

import java.util.HashSet;

/** 
 * 最近联系人存储器。
 * <br>1、号码总量控制50个。2、一个号只保留最近的一次联系，一通一通累加的联系不保存。
 * <br>3、通话和信息号码一起考虑，是否出现无悬念，并不关心你是通话还是发信息。4、启动时扫描一
 * <br>次，平时利用ContentObserver接口监听变动，更新本类记录。
 * */
public class RecentContactCache extends AbstractInitializable {
    /**
     * Column order matters: scanCallLog reads the number at index 0 and the type at index 1.
     */
    private static final String[] CALL_LOG_PROJECTION = new String[]{
            CallLog.Calls.NUMBER,
            CallLog.Calls.TYPE
    };

    /**
     * Normalised numbers from both scans; a number seen in calls and in SMS is stored once.
     */
    private HashSet<String> processedNumbers = null;
    private Context context;
    private NumberLookup numberNormalizer;
    private ContentObserver contentObserver = null;

    /**
     * Only outgoing rows are considered, and only newly added numbers count toward the 50, e.g.
     * rows A-out, B-in, A-out add only A and count 1.
     */
    private void scanCallLog() {
        //处理的号码数量上限
        int PROCESS_NUMBER_COUNT = 50;
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                CALL_LOG_PROJECTION, null, null,
                CallLog.Calls.DATE + " DESC");
        try {
            if (cursor != null) {
                int numberCount = 0;
                while (numberCount < PROCESS_NUMBER_COUNT && cursor.moveToNext()) {
                    int callType = cursor.getInt(1);
                    if (callType == CallLog.Calls.OUTGOING_TYPE) {//打出去的
                        String number = cursor.getString(0);
                        if (addNumber(number)) {
                            numberCount++;
                        }
                    }
                }
            }
        } finally {
            // The cursor is closed in finally, so an exception during the scan still releases it.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
    
    /** 检查短信表的已发送的表信息号码,看是否需要添加进，最近联系电话 */
    private void scanSentSms() {
    	//处理的号码数量上限
        int PROCESS_NUMBER_COUNT = 50;
    	// This scan has its own counter, so the set can hold up to 100 numbers after both scans.
    	Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/sent"), null, null, null, "date DESC");
    	try {
    		if (cursor != null) {
    			int numberCount = 0;
    			while (numberCount < PROCESS_NUMBER_COUNT && cursor.moveToNext()) {
    				String number = cursor.getString(cursor.getColumnIndex("address"));
    				if(addNumber(number)){
    					numberCount++;
    				}
    			}
    		}
    	} finally {
    		if (cursor != null && !cursor.isClosed()) {
    			cursor.close();
    		}
    	}
    }

    private boolean addNumber(String number) {
        // The key is whatever getNameByNumber returns; empty results are dropped, and true means
        // the key was new, which is what the scans count.
        String normalNumber = numberNormalizer.getNameByNumber(number);
        boolean added = false;
        if (!TextUtils.isEmpty(normalNumber) && !processedNumbers.contains(normalNumber)) {
            added = true;
            processedNumbers.add(normalNumber);
        }
        return added;
    }

    public RecentContactCache(NumberLookup numberNormalizer) {
        processedNumbers = new HashSet<String>();
        context = ServiceLocator.getInstance().getContext();
        this.numberNormalizer = numberNormalizer;
        // One shared observer is registered for both call log and sent SMS, so a change to either
        // resets the cache.
        registerCallLogObserver();
        registerSmsObserver();
    }

    /**
     * The number is matched as given against the stored keys, so callers must pass the same form
     * addNumber stores; false while checkInit fails.
     */
    public synchronized boolean isKnown(String number) {
        if (checkInit() && processedNumbers.contains(number)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onInitialize() throws Exception {
        scanCallLog();
        scanSentSms();
    }

    @Override
    public void onClearInitedState() {
        // Emptying the set here lets the next initialisation rebuild it without stale numbers.
        processedNumbers.clear();
    }

    /**
     * Created lazily once and reused for both URIs; new Handler() binds it to the constructing
     * thread's Looper. A change only marks the cache uninitialised, and the rescan is left to
     * onInitialize.
     */
    private ContentObserver getObserver() {
        if (contentObserver == null) {
            contentObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    setUnInited();
                }
            };
        }
        return contentObserver;
    }

    private void registerCallLogObserver() {
        context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI,
                true, getObserver());
    }
    
    private void registerSmsObserver() {
    	context.getContentResolver().registerContentObserver(Uri.parse("content://sms/sent"),
                true, getObserver());
    }
}
