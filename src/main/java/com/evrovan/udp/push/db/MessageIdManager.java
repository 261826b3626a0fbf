/*
 * Deduplicates pushed messages by id using the message id table. checkMsg decides whether a
 * message may be shown, records its id with the current time, then purges ids older than thirty
 * days. It reads the database-exists flag that DBHelper stores in AssistPreferences, and it
 * reaches SQLite only through the DBManager singleton.
 */
package com.evrovan.udp.push.db;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.evrovan.udp.push.prefs.AssistPreferences;
import com.evrovan.udp.push.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageIdManager {

    private static MessageIdManager mInstance;
    private Context mContext;
    
    /**
     * Millisecond constants; the purge uses 30 * ONE_DAY, which is 2,592,000,000 ms.
     */
    private static final long ONE_MIN = 1 * 60 * 1000;
    private static final long ONE_HOUR = 60 * 1 * ONE_MIN;
    private static final long ONE_DAY = 24 * ONE_HOUR;
    private static final long ONE_MONTH = 30 * ONE_DAY;

    public synchronized static MessageIdManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MessageIdManager(context);
        }
        return mInstance;
    }

    private MessageIdManager(Context context) {
        mContext = context;
    }

    /**
     * @param msgId
     *            上层传过来的msgId;
     * @return 是否可以展示, true可以, false不可以;
     */
    public boolean checkMsg(String msgId, String overdue) {
        boolean flag = false;
        // True is returned only when the database already existed or overdue is "1", and the id is
        // not yet in the table; the id is then stored. A known id gives false. When the database
        // did not exist and overdue is not "1", the id is still stored but the result is false.
        if (AssistPreferences.getInstances(mContext).readDBExist() || "1".equals(overdue)) {
            ArrayList<HashMap<String, String>> arraylist = queryMessageId(msgId);
            if (arraylist == null || arraylist.size() == 0) {
                // 在msgId库表中没有对应的msgId记录;
                LogUtil.log4Console("TAG", "checkMsg--2");
                DBEntityMessageId messageId = new DBEntityMessageId();
                messageId.setMessageId(msgId);
                messageId.setTime(System.currentTimeMillis() + "");
                insertMessageId(messageId);
                flag = true;
            } else {
                // 在msgId的库表中有对应的mesgId记录;
                LogUtil.log4Console("TAG", "checkMsg--3");
                flag = false;
            }
        } else {
            // 表示从没有存过msgId到本地;
            LogUtil.log4Console("TAG", "checkMsg--1");
            DBEntityMessageId messageId = new DBEntityMessageId();
            messageId.setMessageId(msgId);
            messageId.setTime(System.currentTimeMillis() + "");
            insertMessageId(messageId);
            flag = false;
        }
        // 删除30天前的数据;
        ArrayList<HashMap<String, String>> hashList = queryMessageId(null);
        if(hashList != null){
            for (int i = 0; i < hashList.size(); i++) {
                String messageId = hashList.get(i).get(DBEntityMessageId.COL_MSG_ID_TIME);
                long time = Long.parseLong(messageId);
                if (System.currentTimeMillis() - time > 30 * ONE_DAY) {
                    // The delete is by id, so every row with that id is removed, including any
                    // newer one.
                    deleteMessageId(hashList.get(i).get(DBEntityMessageId.COL_MSG_ID_MSG_ID));
                }
            }
        }
        return flag;
    }

    /**
     * insertMessageId:(插入的表中). <br/>
     * 
     * @param messageId
     */
    private void insertMessageId(DBEntityMessageId messageId) {
        // Null entities and empty ids are skipped, so an empty msgId from checkMsg is never
        // stored.
        if (messageId == null || TextUtils.isEmpty(messageId.getMessageId())) {
            return;
        }
        ContentValues contentvalues = new ContentValues();
        contentvalues.put(DBEntityMessageId.COL_MSG_ID_MSG_ID, messageId.getMessageId());
        contentvalues.put(DBEntityMessageId.COL_MSG_ID_TIME, messageId.getTime());
        DBManager dbManager = DBManager.getInstance(mContext);
        dbManager.insertItem(DBEntityMessageId.TABLE_MSG_ID, contentvalues);
    }

    /**
     * deleteMessageId:(删除整条表项). <br/>
     * 
     * @param messageId
     */
    private void deleteMessageId(String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            return;
        }
        DBManager dbManager = DBManager.getInstance(mContext);
        dbManager.deleteItemByKey(DBEntityMessageId.TABLE_MSG_ID, messageId, DBEntityMessageId.COL_MSG_ID_MSG_ID);

    }

    /**
     * queryMessageId:(查询整张表的所有数组). <br/>
     * 
     */
    private ArrayList<HashMap<String, String>> queryMessageId(String messageId) {
        // A null messageId makes queryItemByKey drop the filter and return every row. Both columns
        // are read so the purge can see the timestamps.
        DBManager dbManager = DBManager.getInstance(mContext);
        String[] arrayString = new String[] { DBEntityMessageId.COL_MSG_ID_MSG_ID, DBEntityMessageId.COL_MSG_ID_TIME };
        return dbManager.queryItemByKey(DBEntityMessageId.TABLE_MSG_ID, messageId, DBEntityMessageId.COL_MSG_ID_MSG_ID,
                arrayString);
    }

}
