/*
 * Lazily created singleton that stores two values through BasePreferences in the "push_assist"
 * file: a flag saying whether the database exists and the last message id. Every read and write
 * uses the Context held from the first getInstances call.
 */
package com.evrovan.udp.push.prefs;

import android.content.Context;

/**
 * Push辅助类
 */
public class AssistPreferences {

    private static final String FILE_NAME = "push_assist";

    private static final String KEY_DB_EXIST = "db_exist";

    private static final String KEY_LAST_MSG_ID = "last_msg_id";

    private Context mContext;

    private static AssistPreferences mInstance;

    private AssistPreferences(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Synchronized so that two threads cannot both create an instance; the context from the first
     * caller is kept, and later contexts are ignored.
     */
    public synchronized static AssistPreferences getInstances(Context context) {
        if (mInstance == null) {
            mInstance = new AssistPreferences(context);
        }
        return mInstance;
    }

    public void writeDBExist(boolean exist) {
        BasePreferences.writeBoolPrefs(mContext, FILE_NAME, KEY_DB_EXIST, exist);
    }

    public boolean readDBExist() {
        return BasePreferences.readBoolPrefs(mContext, FILE_NAME, KEY_DB_EXIST, false);
    }

    public void writeLastMsgId(String lastMsgId){
        BasePreferences.writeStringPrefs(mContext, FILE_NAME, KEY_LAST_MSG_ID, lastMsgId);
    }
    
    public String readLastMsgId(){
        // The default passed is the string "-1", so callers that compare ids get text and must
        // treat it as such.
        return BasePreferences.readStringPrefs(mContext, FILE_NAME, KEY_LAST_MSG_ID, "-1");
    }
}
