/*
 * Stores phone-number marks for each signed-in user in the markphone_passport SQLite table. Every
 * query, update and delete is limited to the user id read from the account service. Rows are built
 * from the parent class's buildValues plus the bookkeeping columns user_id, last_modify,
 * oper_state and sync_state, and cursorMapper turns rows back into MarkRecord objects. The
 * base-class insertRow and updateRow hooks write sync_state 0, which is what listUnsynced selects;
 * updateSyncState sets it to 1 or back to 0.
 */
package com.evrovan.valdatra.framework.mark;

import android.content.ContentValues;
import android.database.Cursor;

import com.evrovan.valdatra.core.database.BaseDatabase;
import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.passport.PassportService2;

import java.util.ArrayList;
import java.util.List;

public class MarkPhoneDao extends MarkPhoneTable{
	
	/**
	 * The table is created only if it is absent, so running upgrade again keeps existing rows.
	 * Columns declared DEFAULT 0 (mark_type, mark_source, pos) start at zero when an insert leaves
	 * them out, and there is no unique constraint on number and user_id.
	 */
	private static final String CREATE_TABLE_SQL =String.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s TEXT, %s TEXT, %s INTEGER DEFAULT 0,%s TEXT,%s INTEGER,%s TEXT,%s INTEGER )", 
			"markphone_passport","_id", "number", "tag", "mark", "mark_time", "mark_type", "mark_source","mark_call_time","mark_call_duration","pos", "user_id","last_modify","oper_state","sync_state");
	
	/**
	 * The account service is looked up once, at construction. currentUserId asks it for the id on
	 * every call, so after a user switch, later queries use the new user.
	 */
	private PassportService2 userAccount;
	
	/**
	 * Maps the current cursor row to a MarkRecord. The columns from mark_type to pos are read
	 * inside a try, so a failure partway leaves the fields not yet read at their defaults (0 or
	 * "0") instead of losing the row. mark becomes true only for the exact string "marked".
	 * mark_time is read twice, into markTime and markTimeStr.
	 */
	private static BaseDatabase.RowMapper cursorMapper = new BaseDatabase.RowMapper() {
		@Override
		public Object map(Cursor c) {
			int id = c.getInt(c.getColumnIndex("_id"));
			String number = c.getString(c.getColumnIndex("number"));
			String tag = c.getString(c.getColumnIndex("tag"));
			String markTime = c.getString(c.getColumnIndex("mark_time"));
			
			int markType = 0;
			int markSource = 0;
			String markTimeStr = "0";
			String markCallTimeStr = "0";
			String markCallDuration = "0";
			int pos = 0;
			
			try {
				markType = c.getInt(c.getColumnIndex("mark_type"));
				markSource = c.getInt(c.getColumnIndex("mark_source"));
				markTimeStr = c.getString(c.getColumnIndex("mark_time"));
				markCallTimeStr = c.getString(c.getColumnIndex("mark_call_time"));
				markCallDuration = c.getString(c.getColumnIndex("mark_call_duration"));
				pos = c.getInt(c.getColumnIndex("pos"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			boolean markStatus = false;
			try {
				markStatus = "marked".equals(c.getString(c.getColumnIndex("mark")));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			String userID = c.getString(c.getColumnIndex("user_id"));
			long lastModify = c.getLong(c.getColumnIndex("last_modify"));
			String operState = c.getString(c.getColumnIndex("oper_state"));
			int syncState = c.getInt(c.getColumnIndex("sync_state"));
			
			return new MarkRecord(id, number, tag, markTime, markType, markStatus, markSource, markTimeStr, markCallTimeStr, markCallDuration, pos, userID, lastModify, operState, syncState);
		}
	};
	
	public MarkPhoneDao(DatabaseProvider dbProvider){
		super(dbProvider);
		userAccount = ServiceLocator.getInstance().getService(PassportService2.class);
	}
	
	@Override
	protected void upgrade(DatabaseProvider provider) {
		execute(CREATE_TABLE_SQL);
	}
	
	@Override
	protected void updateRow(String number, String tag, boolean mark,
			int type, int source, String secondsEpoch, String callTime,
			String callDuration, int pos) {
		// Base-class hook that delegates with sync_state 0, so an updated row counts as unsynced.
		updateMark(number, tag, mark, type, source, secondsEpoch, callTime, callDuration, pos, 0);
	}
	
	/**
	 * Updates only the row matching both number and the current user, setting oper_state to
	 * "update" and last_modify to the current epoch milliseconds. If no row matches, nothing is
	 * written; this method never inserts.
	 */
	protected void updateMark(String number, String tag, boolean mark,
			int type, int source, String secondsEpoch, String callTime,
			String callDuration, int pos,int syncState) {
		ContentValues cv = buildValues(number, tag, mark, type, source, secondsEpoch, callTime, callDuration, pos);
		cv.put("user_id", currentUserId());
		cv.put("last_modify", System.currentTimeMillis());
		cv.put("oper_state", "update");
		cv.put("sync_state", syncState);
		String whereClause =	"number = ? and user_id = ? ";
		database.update("markphone_passport", cv, whereClause, new String[]{String.valueOf(number), String.valueOf(currentUserId())});
	}
	
	/**
	 * Sets oper_state to "add". Because the schema does not enforce uniqueness, inserting the same
	 * number twice for one user creates two rows, and a lookup by number then sees more than one.
	 */
	protected void insertMark(String number, String tag, boolean mark,
			int type, int source, String secondsEpoch, String callTime,
			String callDuration, int pos, int syncState) {
		ContentValues cv = buildValues(number, tag, mark, type, source, secondsEpoch, callTime, callDuration, pos);
		cv.put("user_id", currentUserId());
		cv.put("last_modify", System.currentTimeMillis());
		cv.put("oper_state", "add");
		cv.put("sync_state", syncState);
		database.insert("markphone_passport", null, cv);
	}
	
	@Override
	protected void insertRow(String number, String tag, boolean mark, int type,
			int source, String secondsEpoch, String callTime,
			String callDuration, int pos) {
		insertMark(number, tag, mark, type, source, secondsEpoch, callTime, callDuration, pos, 0);
	}
	
	@Override
	public int countAll() {
		// Counts only the current user's rows whose oper_state is not "delete". deleteByNumber and
		// removeByNumber remove rows outright rather than setting that state.
		String countSQL = String.format("select count(%s) from %s where  %s='%s' and %s<>'%s'", "_id","markphone_passport","user_id",currentUserId(),"oper_state","delete"); 
		return queryInt(countSQL);
	}

	@Override
	public void deleteByNumber(String number) {
		// The number is passed as a bound argument, so it needs no quote escaping here.
		String deleteHql = String.format("%s=? and %s=?", "number","user_id");
		database.delete("markphone_passport", deleteHql, new String[]{String.valueOf(number), String.valueOf(currentUserId())});
	}

	@Override
	public ArrayList<CallLogGroup> getUnmarked() {
		// Only rows whose mark is exactly "unmark" match; a null mark fails the SQL comparison and
		// is left out.
		String selectSQL = String.format("select * from %s where %s='%s' and  %s='%s'", "markphone_passport", "mark","unmark","user_id",currentUserId());
		ArrayList<CallLogGroup> list = new ArrayList<CallLogGroup>();
		queryList(selectSQL, list, cursorMapper);
		return list;
	}
	
	@Override
	public ArrayList<CallLogGroup> getAll() {
		String selectSQL = String.format("select * from %s where %s='%s'", "markphone_passport","user_id",currentUserId());
		ArrayList<CallLogGroup> list = new ArrayList<CallLogGroup>();
		queryList(selectSQL, list, cursorMapper);
		return list;
	}
	
	@Override
	public ArrayList<CallLogGroup> getUnmarkedSample() {
		// Same filter as getUnmarked, capped at five rows with no ORDER BY, so which five come
		// back is not fixed.
		String selectSQL = String.format("select * from %s where %s='%s' and %s='%s' LIMIT 5","markphone_passport","mark","unmark","user_id",currentUserId());
		ArrayList<CallLogGroup> list = new ArrayList<CallLogGroup>();
		queryList(selectSQL, list, cursorMapper);
		return list;
	}
	
    @Override
    public CallLogGroup findByNumber(String number) {
   		return findRecordByNumber(number);
    }
    
    public MarkRecord findRecordByNumber(String number){
    	// The number slot is written as %%s so that the first format leaves a literal %s; the
    	// second format then fills it. For example, the number 12'3 ends up in the query as
    	// '12''3'.
    	String queryTmpl = String.format("select * from %s where %s='%%s' and %s='%s'",
    			"markphone_passport", "number","user_id",currentUserId());
        // quotes in the number are doubled so they stay inside the SQL literal
        String queryHql = String.format(queryTmpl, String.valueOf(number).replace("'", "''"));
        
        Object obj = queryFirst(queryHql, cursorMapper);
        // Returns null when no row matches.
        return  obj instanceof MarkRecord ? (MarkRecord)obj : null;
    }
    
	public List<MarkRecord> listUnsynced(){
		// sync_state is compared with the text literal '0'; SQLite's numeric affinity on the
		// INTEGER column converts the literal, so rows storing 0 match.
		String selectSQL = String.format("select * from %s where  %s='%d' and %s='%s'","markphone_passport","sync_state",0,"user_id",currentUserId());
		ArrayList<MarkRecord> list = new ArrayList<MarkRecord>();
		queryList(selectSQL, list, cursorMapper);
		return list;
	}
	
	public void updateSyncState(String number, boolean updated){
		ContentValues cv = new ContentValues();
		// The number is written back unchanged next to sync_state; last_modify and oper_state are
		// not touched.
		cv.put("number", number);
		cv.put("sync_state", updated?1:0);
		String whereClause =	"number = ? and user_id = ? ";
		database.update("markphone_passport", cv, whereClause, new String[]{String.valueOf(number), String.valueOf(currentUserId())});
	}
	
	 private String currentUserId(){
		 return String.valueOf(userAccount.getUserId());
	 }
	 
	 public void removeByNumber(String number){
    	// Same rows as deleteByNumber, but built as literal SQL, so single quotes in the number
    	// are doubled to keep them inside the literal.
    	String deleteSQL = String.format("DELETE FROM %s WHERE %s='%s'  and  %s='%s'", "markphone_passport", "number", String.valueOf(number).replace("'", "''"),"user_id",currentUserId());
        execute(deleteSQL);
	 }
	 
}
