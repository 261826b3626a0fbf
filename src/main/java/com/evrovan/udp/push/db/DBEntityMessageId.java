/*
 * Holds one row of the message id table, together with that table's name, column names and CREATE
 * TABLE statement, and orders rows by their timestamp.
 */
package com.evrovan.udp.push.db;

import java.util.Map;

public class DBEntityMessageId implements Comparable<DBEntityMessageId> {
	public static final String TABLE_MSG_ID = "message_id";

	public static final String COL_MSG_ID_PRIMARY = "col_primary";
	public static final String COL_MSG_ID_MSG_ID = "col_msg_id";
	public static final String COL_MSG_ID_TIME = "col_timestamp";

	/**
	 * Columns are an autoincrement integer key, then the timestamp and the message id, both stored
	 * as text.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_MSG_ID + "(" + COL_MSG_ID_PRIMARY + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ COL_MSG_ID_TIME + " TEXT,"
			+ COL_MSG_ID_MSG_ID + " TEXT)";

	private String messageId;
	private String time;
	public String getMessageId() {
		return messageId;
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
	/**
	 * Builds an entity from a row map keyed by column names, which is the form queryItemByKey
	 * returns. Missing keys leave the fields null.
	 */
	public static DBEntityMessageId parse(Map<String ,String> map){
	    DBEntityMessageId dbEntityMsgId = new DBEntityMessageId();
	    dbEntityMsgId.setMessageId(map.get(COL_MSG_ID_MSG_ID));
	    dbEntityMsgId.setTime(map.get(COL_MSG_ID_TIME));
	    return dbEntityMsgId;
	}

    @Override
    public int compareTo(DBEntityMessageId obj) {
        int result = 0;
        try {
            long time1 = Long.parseLong(this.time);
            long time2 = Long.parseLong(obj.getTime());
            if (time1 > time2) {
                result = 1;
            } else if (time1 == time2) {
                result = 0;
            } else {
                result = -1;
            }
        } catch (Exception e) {
        }
        return result;
    }
	
}
