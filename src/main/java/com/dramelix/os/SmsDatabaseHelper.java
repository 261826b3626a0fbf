package com.dramelix.os;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.dramelix.bean.BlacklistEntry;
import com.dramelix.bean.InterceptRecord;
import com.dramelix.bean.MergedMsgNode;
import com.dramelix.bean.MergedMsgNode.MergeSnapshot;
import com.dramelix.bean.MergedMsgNode.MergeType;
import com.dramelix.bean.MsgNode;
import com.dramelix.bean.ThreadInfo;
import com.dramelix.kernel.ContentRecognHelper.TrainBackRecogn;
import com.dramelix.kernel.ContentRecognHelper.TrainChangeRecogn;
import com.dramelix.kernel.PeopleRecognizer.RecogItem;
import com.dramelix.search.SearchItem;
import com.dramelix.telephony.settings.AppInfo;
import com.dramelix.threadchat.MsgAction;
import com.dramelix.util.AppUtil;
import com.dramelix.util.DataUtil;
import com.dramelix.util.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Both static getters hand out the same instance, so every caller shares one open database
 * connection managed by SQLiteOpenHelper.
 */
public class SmsDatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * Passed to SQLiteOpenHelper; when the stored database reports a lower version, onUpgrade
	 * walks every step from the stored version plus one up to this value.
	 */
	private static final int DATABASE_VERSION = 14;
	
	/**
	 * Template for addTextColumn: the first %s is the table and the second the column; the new
	 * column defaults to NULL for existing rows.
	 */
	private final String alterTextFormat = "ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL;";
	/**
	 * Template for addIntColumn; %d receives the long default, so existing rows get that number in
	 * the new column.
	 */
	private final String alterIntFormat = "ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT %d;";
	
	/**
	 * Lazily created shared helper; only the two synchronized static getters assign it, so only
	 * one instance is built even when threads race.
	 */
	private static SmsDatabaseHelper instance = null;
	
	/**
	 * Creates the helper from the given context on the first call only; later calls return the
	 * existing instance and ignore their argument.
	 */
	public synchronized static SmsDatabaseHelper getInstance(Context context)
	{
		if (instance == null)
			instance = new SmsDatabaseHelper(context);
		return instance;
	}

	/**
	 * Same lazy creation as getInstance, but takes the context from ServiceLocator, for callers
	 * that hold no context of their own.
	 */
	public synchronized static SmsDatabaseHelper getDefaultInstance()
    {
        if (instance == null)
            instance = new SmsDatabaseHelper(ServiceLocator.getInstance().getContext());
        return instance;
    }
	
	/**
	 * Private so construction always goes through the getters; the version argument is what makes
	 * the framework call onCreate on a new file and onUpgrade on an older one.
	 */
	private SmsDatabaseHelper(Context context)
    {
        super(context, "sogousms.db", null, DATABASE_VERSION);
    }


    /**
     * Runs once, when the database file has no schema yet. Column names for four tables come from
     * the contract classes below, while the rest are literal strings that the query methods must
     * repeat exactly.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
    	Logger2.error("SQL", "onCreate");
    	db.execSQL("create table "+MsgListContract.TABLE_NAME+"("
				+ MsgListContract._ID +" INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ MsgListContract.THREADID +" INTEGER,"
				+ MsgListContract.NAME +" TEXT,"
				+ MsgListContract.TEL +" TEXT,"
				+ MsgListContract.ACTIONTIME +" INTEGER DEFAULT 0," 
				+ MsgListContract.DATA01 + " INTEGER DEFAULT 0," 
				+ MsgListContract.DATA02 + " TEXT" +");");
    
    	db.execSQL("create table "+ CollectionMsgContract.TABLE_NAME +"("
				+ CollectionMsgContract._ID +" INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ CollectionMsgContract.CONTACTID +" INTEGER,"
				+ CollectionMsgContract.THREADID +" INTEGER,"
				+ CollectionMsgContract.MSGID +" INTEGER,"
				+ CollectionMsgContract.TEL +" TEXT,"
				+ CollectionMsgContract.NAME +" TEXT,"
				+ CollectionMsgContract.BODY +" TEXT," 
				+ CollectionMsgContract.TIME + " TEXT,"
				+ CollectionMsgContract.MSGTYPE + " INTEGER DEFAULT 1,"
				+ CollectionMsgContract.DATA01 + " INTEGER DEFAULT 0,"
				+ CollectionMsgContract.DATA02 + " TEXT" + ");");
    	
    	
    	db.execSQL("CREATE TABLE "+ TodoListContract.TABLE_NAME +" ("
				+ TodoListContract._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ TodoListContract.TYPE + " INTEGER DEFAULT 0,"
				+ TodoListContract.THREADID + " INTEGER,"
				+ TodoListContract.MSGID + " INTEGER,"
				+ TodoListContract.TEL + " TEXT,"
				+ TodoListContract.TIME + " INTEGER DEFAULT 0,"
				+ TodoListContract.BODY + " TEXT,"
				+ TodoListContract.NOTIFYTIME + " INTEGER DEFAULT 0,"
				+ TodoListContract.FINISHE + " INTEGER DEFAULT 0,"
				+ TodoListContract.DATA01 + " INTEGER DEFAULT 0,"
				+ TodoListContract.DATA02 + " TEXT" +");");
    	
    	// Shares its SQL with the version 2 upgrade through MergeSplitContract, so both paths
    	// produce the same mergesplit layout.
    	db.execSQL(MergeSplitContract.createMergeSplitSql);
    	
    	db.execSQL("CREATE TABLE threadaddon (" 
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "threadid INTEGER,"
				+ "operationtype INTEGER DEFAULT 0,"
				+ "operationtime INTEGER DEFAULT 0,"
				+ "data01 INTEGER DEFAULT 0,"
				+ "data02 INTEGER DEFAULT 0,"
				+ "data03 INTEGER DEFAULT 0,"
				+ "data04 INTEGER DEFAULT 0,"
				+ "data05 INTEGER DEFAULT 0,"
				+ "data06 TEXT,"
				+ "data07 TEXT,"
				+ "data08 TEXT,"
				+ "data09 TEXT,"
				+ "data10 TEXT" + ");");
    	
    	db.execSQL("create table oftenperson("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "contactid INTEGER,"
				+ "mtype INTEGER,"
				+ "name TEXT,"
				+ "tel TEXT,"
				+ "data01 INTEGER DEFAULT 0,"
				+ "data02 TEXT" + ");");
    	
    	db.execSQL("create table stangeraction("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "contactid INTEGER,"
				+ "actiontype INTEGER DEFAULT 0,"
				+ "actiontime INTEGER DEFAULT 0,"
				+ "name TEXT,"
				+ "tel TEXT,"
				+ "data01 INTEGER DEFAULT 0,"
				+ "data02 TEXT" + ");");
    	
    	db.execSQL("CREATE TABLE kpidata ("
    			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
    			+ "kpi_key INTEGER,"
    			+ "kpi_value INTEGER DEFAULT 0,"
    			+ "kpi_name TEXT" + ");");
    	
    	// priority defaults to 1000000 and the recogname readers sort by priority ascending, so a
    	// row inserted without a priority sorts after any row given a smaller value.
    	db.execSQL("CREATE TABLE recogname ("
    			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
    			+ "addr TEXT,"
    			+ "date TEXT,"
    			+ "priority INTEGER DEFAULT 1000000,"
    			+ "name TEXT,"
    			+ "body TEXT,"
    			+ "title TEXT DEFAULT NULL,"
    			+ "threadid INTEGER,"
    			+ "msgid INTEGER" + ");");
    	
    	// Column order matters: getAllSpamMessages and getSpamMessagesGroupedByAddress read select
    	// * by position, 1 type, 2 read, 3 date, 4 address, 5 body, 6 simid, and trimSpamOverflow
    	// reads date at index 3.
    	db.execSQL("CREATE TABLE spammsg ("
    			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
    			+ "type INTEGER,"
    			+ "read INTEGER,"
    			+ "date INTEGER,"
    			+ "address TEXT,"
    			+ "body TEXT,"
    			+ "simid INTEGER" + ");");
    	
    	db.execSQL("CREATE TABLE contactpinyin ("
    			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
    			+ "name TEXT,"
    			+ "pinyin TEXT" + ");");
    	
    	db.execSQL("CREATE TABLE msgring ("
    			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
    			+ "ringtype INTEGER DEFAULT 0,"
    			+ "storagetype INTEGER DEFAULT 0,"
    			+ "ringuri TEXT,"
    			+ "ringname TEXT,"
    			+ "data01 TEXT,"
    			+ "data02 TEXT,"
    			+ "data03 INTEGER,"
    			+ "data04 INTEGER" + ");");
    	
    	db.execSQL("CREATE TABLE threadinfo ("
    			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
    			+ "thread_id INTEGER,"
    			+ "msgcnt INTEGER,"
    			+ "mmscnt INTEGER,"
    			+ "unmsgcnt INTEGER,"
    			
    			+ "snippet_cs INTEGER,"
    			+ "read INTEGER,"
    			+ "attach INTEGER,"
    			+ "error INTEGER,"
    			
    			+ "is_group INTEGER,"
    			+ "sms_draft INTEGER,"
    			+ "mms_draft INTEGER,"
    			+ "msg_box INTEGER,"
    			
    			+ "replyed INTEGER,"
    			+ "version_date TEXT,"
    			+ "date TEXT,"
    			+ "snippet TEXT,"
    			
    			+ "address TEXT" + ");");
    	
    	// Holds two kinds of row in one table: log rows written by saveLingLog with type -10000,
    	// and recognized messages written by saveRecogMsg with any other type.
    	db.execSQL("CREATE TABLE msgrecog ("
    			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
    			+ "type INTEGER DEFAULT 0,"
    			+ "threadid INTEGER,"
    			+ "msgid TEXT,"
    			+ "time INTEGER DEFAULT 0,"
    			+ "name TEXT,"
    			+ "addr TEXT,"
    			+ "body TEXT,"
    			+ "str01 TEXT,"
    			+ "str02 TEXT,"
    			+ "int01 INTEGER DEFAULT 0,"
    			+ "int02 INTEGER DEFAULT 0" + ");");

    	db.execSQL("CREATE TABLE chatbg ("
    			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
    			+ "threadid INTEGER,"
    			+ "tel TEXT,"
    			+ "time INTEGER DEFAULT 0,"
    			+ "filepathid TEXT" + ");");
    	
    	db.execSQL("CREATE TABLE SpamFilter ("
    			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
    			+ "type INTEGER,"
    			+ "address TEXT,"
    			+ "date INTEGER" + ");");
    	
    	db.execSQL("CREATE TABLE contactRemarks ("
    			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
    			+ "tel TEXT,"
    			+ "remarks TEXT" + ");");
    	
    	db.execSQL("CREATE TABLE TrainTicketBackTable (" 
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "threadid INTEGER," 
				+ "msgid TEXT," 
				+ "order_num TEXT," 
				+ "depart_date TEXT," 
				+ "train_num TEXT," 
				+ "seat_num TEXT," 
				+ "data01 INTEGER DEFAULT 0," 
				+ "data02 INTEGER DEFAULT 0," 
				+ "data03 TEXT," 
				+ "data04 TEXT" + ");"); 

		db.execSQL("CREATE TABLE TrainTicketChangeTable (" 
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "threadid INTEGER," 
				+ "msgid TEXT," 
				+ "order_num TEXT," 
				+ "depart_date TEXT," 
				+ "depart_time TEXT," 
				+ "depart_loc TEXT," 
				+ "train_num TEXT," 
				+ "passengers TEXT," 
				+ "seats TEXT," 
				+ "data01 INTEGER DEFAULT 0," 
				+ "data02 INTEGER DEFAULT 0," 
				+ "data03 TEXT," 
				+ "data04 TEXT" + ");"); 
		
		db.execSQL("CREATE TABLE MainListItemTable (" 
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "tssid TEXT," 
				+ "threadid INTEGER," 
				+ "addr TEXT," 
				+ "title TEXT," 
				+ "type INTEGER," 
				+ "lastclick INTEGER," 
				+ "clickcount INTEGER," 
				+ "decay REAL," 
				+ "smstime INTEGER," 
				+ "optime INTEGER," 
				+ "abstract TEXT" + ");"); 

		db.execSQL("CREATE TABLE faceImagepath (" 
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "imagename TEXT," 
				+ "imagepath TEXT" + ");"); 
		
		db.execSQL("CREATE TABLE faceInagenotexit (" 
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "ver INTEGER DEFAULT 0," 
				+ "imagename TEXT" + ");"); 
    }

    /**
     * Applies each version step in order. For example, going from 10 to 14 calls upgradeTable with
     * 11, 12, 13 and 14; a step with no matching branch runs nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    	Logger2.error("SQL", "onUpgrade In");
    	for (int i=oldVersion+1; i<=newVersion; ++i)
    		this.upgradeTable(db, i);
    	Logger2.error("SQL", "onUpgrade OK!!!");
    }

    /**
     * Brings the schema from version-1 to version. Most branches drop and recreate a table, which
     * discards its rows; the version 8 and 9 branches and the spammsg step in version 11 add
     * columns instead and keep existing data.
     */
    private void upgradeTable(SQLiteDatabase db, int version) {
		if (version == 2)
    	{
    		// Dropping mergesplit here means merge groups stored before version 2 are lost, and
    		// the table is rebuilt with the firstmsgdate column included.
    		db.execSQL("DROP TABLE IF EXISTS mergesplit");
    		db.execSQL(MergeSplitContract.createMergeSplitSql);
    		
    		db.execSQL("DROP TABLE IF EXISTS spammsg");
    		db.execSQL("CREATE TABLE spammsg ("
        			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        			+ "type INTEGER,"
        			+ "read INTEGER,"
        			+ "date INTEGER,"
        			+ "address TEXT,"
        			+ "body TEXT,"
        			+ "simid INTEGER" + ");");
    	}
		
		else if (version == 3)
    	{
			db.execSQL("DROP TABLE IF EXISTS contactpinyin");
			db.execSQL("CREATE TABLE contactpinyin (" 
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ "name TEXT," 
					+ "pinyin TEXT" + ");");
    	}
		
		else if (version == 4)
    	{
			db.execSQL("DROP TABLE IF EXISTS msgring");
			db.execSQL("CREATE TABLE msgring ("
	    			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
	    			+ "ringtype INTEGER DEFAULT 0,"
	    			+ "storagetype INTEGER DEFAULT 0,"
	    			+ "ringuri TEXT,"
	    			+ "ringname TEXT,"
	    			+ "data01 TEXT,"
	    			+ "data02 TEXT,"
	    			+ "data03 INTEGER,"
	    			+ "data04 INTEGER" + ");");
    	}
		
		else if (version == 5)
    	{
			db.execSQL("DROP TABLE IF EXISTS todolist");
			db.execSQL("CREATE TABLE todolist ("
	    			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
	    			+ "type INTEGER DEFAULT 0,"
	    			+ "threadid INTEGER,"
	    			+ "msgid INTEGER,"
	    			+ "tel TEXT,"
	    			+ "time INTEGER DEFAULT 0,"
	    			+ "body TEXT,"
	    			+ "notifytime INTEGER DEFAULT 0,"
	    			+ "finished INTEGER DEFAULT 0,"
	    			+ "data01 INTEGER DEFAULT 0,"
	    			+ "data02 TEXT" + ");");
    	}
		
		else if (version == 6)
    	{
			db.execSQL("DROP TABLE IF EXISTS threadinfo");
			db.execSQL("CREATE TABLE threadinfo ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
	    			+ "thread_id INTEGER,"
	    			+ "msgcnt INTEGER,"
	    			+ "mmscnt INTEGER,"
	    			+ "unmsgcnt INTEGER,"
	    			
	    			+ "snippet_cs INTEGER,"
	    			+ "read INTEGER,"
	    			+ "attach INTEGER,"
	    			+ "error INTEGER,"
	    			
	    			+ "is_group INTEGER,"
	    			+ "sms_draft INTEGER,"
	    			+ "mms_draft INTEGER,"
	    			+ "msg_box INTEGER,"
	    			
	    			+ "replyed INTEGER,"
	    			+ "version_date TEXT,"
	    			+ "date TEXT,"
	    			+ "snippet TEXT,"
	    			
	    			+ "address TEXT" + ");");
    	}
		
		else if (version == 7)
    	{
			db.execSQL("DROP TABLE IF EXISTS msgrecog");
			db.execSQL("CREATE TABLE msgrecog ("
	    			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
	    			+ "type INTEGER DEFAULT 0,"
	    			+ "threadid INTEGER,"
	    			+ "msgid TEXT,"
	    			+ "time INTEGER DEFAULT 0,"
	    			+ "name TEXT,"
	    			+ "addr TEXT,"
	    			+ "body TEXT,"
	    			+ "str01 TEXT,"
	    			+ "str02 TEXT,"
	    			+ "int01 INTEGER DEFAULT 0,"
	    			+ "int02 INTEGER DEFAULT 0" + ");");
    	}
		
		else if (version == 8)
    	{
    		// addIntColumn checks hasColumn first, so this step is a no-op on databases whose
    		// recogname table already has the column.
    		this.addIntColumn(db, "recogname", "threadid", 0);
    		this.addIntColumn(db, "recogname", "msgid", 0);
    	}
		
		else if (version == 9)
    	{
    		this.addTextColumn(db, "recogname", "title");
    	}
		
		else if (version == 10)
    	{
			// SpamFilter and chatbg are dropped first, so any rows they held before version 10 are
			// discarded.
			db.execSQL("DROP TABLE IF EXISTS SpamFilter");
			db.execSQL("CREATE TABLE SpamFilter (" 
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ "type INTEGER," 
					+ "address TEXT," 
					+ "date INTEGER" + ");");
			
			db.execSQL("DROP TABLE IF EXISTS chatbg");
			db.execSQL( 
	    			"CREATE TABLE chatbg ("
	    			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
	    			+ "threadid INTEGER,"
	    			+ "tel TEXT,"
	    			+ "time INTEGER DEFAULT 0,"
	    			+ "filepathid TEXT" + ");");
			
    	}
		
		else if (version == 11)
    	{
			db.execSQL("DROP TABLE IF EXISTS contactRemarks");
			db.execSQL("CREATE TABLE contactRemarks (" 
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ "tel TEXT," 
					+ "remarks TEXT" + ");");

			// Plain CREATE TABLE without IF NOT EXISTS: this step assumes the train ticket tables
			// do not exist yet, and running it against a database that has them would fail.
			db.execSQL("CREATE TABLE TrainTicketBackTable (" 
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ "threadid INTEGER," 
					+ "msgid TEXT," 
					+ "order_num TEXT," 
					+ "depart_date TEXT," 
					+ "train_num TEXT," 
					+ "seat_num TEXT," 
					+ "data01 INTEGER DEFAULT 0," 
					+ "data02 INTEGER DEFAULT 0," 
					+ "data03 TEXT," 
					+ "data04 TEXT" + ");"); 

			db.execSQL("CREATE TABLE TrainTicketChangeTable (" 
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ "threadid INTEGER," 
					+ "msgid TEXT," 
					+ "order_num TEXT," 
					+ "depart_date TEXT," 
					+ "depart_time TEXT," 
					+ "depart_loc TEXT," 
					+ "train_num TEXT," 
					+ "passengers TEXT," 
					+ "seats TEXT," 
					+ "data01 INTEGER DEFAULT 0," 
					+ "data02 INTEGER DEFAULT 0," 
					+ "data03 TEXT," 
					+ "data04 TEXT" + ");"); 
			
			// A spammsg table recreated by the version 2 branch already has simid, so hasColumn
			// turns this into a no-op for those databases.
			this.addIntColumn(db, "spammsg", "simid", 0);
    	}
		
		else if (version == 12)
    	{
			// Like the train tables, MainListItemTable is created without IF NOT EXISTS, so this
			// step requires that the table is absent.
			db.execSQL("CREATE TABLE MainListItemTable (" 
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ "tssid TEXT," 
					+ "threadid INTEGER," 
					+ "addr TEXT," 
					+ "title TEXT," 
					+ "type INTEGER," 
					+ "lastclick INTEGER," 
					+ "clickcount INTEGER," 
					+ "decay REAL," 
					+ "smstime INTEGER," 
					+ "optime INTEGER," 
					+ "abstract TEXT" + ");");  			
    	}

		else if(version == 13)
		{		
			// The version 13 step creates the two face image tables that onCreate also builds,
			// giving both paths the same result for these tables.
			db.execSQL("CREATE TABLE faceImagepath (" 
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ "imagename TEXT," 
					+ "imagepath TEXT" + ");"); 
			
			db.execSQL("CREATE TABLE faceInagenotexit (" 
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ "ver INTEGER DEFAULT 0," 
					+ "imagename TEXT" + ");"); 
			
		}
    	
	}

	/*
	 * 列不存在时添加TEXT列
	 */
	private void addTextColumn(SQLiteDatabase db, String tableName, String columnName) {
		// Existing columns are left alone, so the same upgrade step can run on databases that
		// already got the column from an earlier table rebuild.
		if (!this.hasColumn(db, tableName, columnName))
			db.execSQL(String.format(alterTextFormat, tableName, columnName));
	}

	/*
	 * 列不存在时添加INTEGER列
	 */
	private void addIntColumn(SQLiteDatabase db, String tableName, String columnName, long defaultValue) {
		// Locale.CHINA fixes how %d renders the default value, so the generated SQL does not
		// depend on the device's default locale.
		if (!this.hasColumn(db, tableName, columnName))
			db.execSQL(String.format(Locale.CHINA, alterIntFormat, tableName, columnName, defaultValue));
	}

	/**
	 * Reads column names without fetching data: LIMIT 0 yields an empty cursor that still carries
	 * the table's columns, and getColumnIndex returns -1 for a missing name. The table name is
	 * formatted straight into the SQL text.
	 */
	private boolean hasColumn(SQLiteDatabase db, String tableName,
			String columnName) {
		String sqlFormat = "SELECT * FROM %s LIMIT 0";
		String sql = String.format(sqlFormat, tableName);
		Cursor cursor = db.rawQuery(sql, null);
		boolean bFound = (cursor != null && cursor.getColumnIndex(columnName) >=0);
		if(cursor != null){
			cursor.close();
		}
		return bFound;
	}

    /**
     * Overriding with an empty body replaces SQLiteOpenHelper's default downgrade behaviour, which
     * throws; opening a newer database from a lower version therefore keeps the newer schema
     * untouched.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {    	
    	
    }
    
    //////////////////////////////////////////////////////////////////////////////
    //*************************** Contract Define *******************************
    private static abstract class MsgListContract implements BaseColumns{
    	/**
    	 * msglist column names; _ID comes from BaseColumns. In the code shown these constants feed
    	 * onCreate and deleteMsgsByThread.
    	 */
    	public static final String TABLE_NAME = "msglist";
    	
    	public static final String THREADID = "threadid";
    	public static final String NAME = "name";
     	public static final String TEL = "tel";
     	public static final String ACTIONTIME = "actiontime";
     	public static final String DATA01 = "data01";
     	public static final String DATA02 = "data02";
    }
    
    /**
     * collectionmsg column names; in the code shown they are used only to build the table in
     * onCreate.
     */
    private static abstract class CollectionMsgContract implements BaseColumns{
    	public static final String TABLE_NAME = "collectionmsg";
    	
    	public static final String CONTACTID = "contactid";
    	public static final String THREADID = "threadid";
    	public static final String MSGID = "msgid";
    	public static final String TEL = "tel";
    	public static final String NAME = "name";
     	public static final String BODY = "body";
     	public static final String TIME = "time";
     	public static final String MSGTYPE = "msgtype";
     	public static final String DATA01 = "data01";
     	public static final String DATA02 = "data02";
    }
    
    private static abstract class TodoListContract implements BaseColumns{
    	public static final String TABLE_NAME = "todolist";
    	
    	public static final String THREADID = "threadid";
    	public static final String MSGID = "msgid";
    	public static final String TYPE = "type";
    	public static final String TEL = "tel";
     	public static final String BODY = "body";
     	public static final String TIME = "time";
     	public static final String NOTIFYTIME = "notifytime";
     	/**
     	 * The constant name differs from the column it maps to, finished; SQL built from it uses
     	 * the column name.
     	 */
     	public static final String FINISHE = "finished";
     	public static final String DATA01 = "data01";
     	public static final String DATA02 = "data02";     	
    }
    
    /**
     * mergesplit column names and create statement, shared by onCreate, the version 2 upgrade and
     * all merge-group methods.
     */
    private static abstract class MergeSplitContract implements BaseColumns{
    	public static final String TABLE_NAME = "mergesplit";
    	
    	public static final String THREADID = "threadid";
    	public static final String GROUPMSGID = "mergegroupmsgid";
    	public static final String MERGETYPE = "mergetype";
    	public static final String MSGBOX = "msgbox";
    	public static final String LASTMSGDATE = "lastmsgdate";
    	public static final String MERGEDTEXT = "mergedtext";
    	public static final String FIRSTMSGDATE = "firstmsgdate";
    	
    	/**
    	 * mergetype defaults to MergeType.None's value, so a row inserted without a type reads
    	 * back as None in getMergedGroups.
    	 */
    	public static final String createMergeSplitSql="CREATE TABLE " + TABLE_NAME + " ("
    			+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
    			+ THREADID + " INTEGER,"
    			+ GROUPMSGID + " TEXT,"
    			+ MERGETYPE + " INTEGER DEFAULT " + MergeType.None.getValue() + ","
    			+ MSGBOX + " INTEGER,"
    			+ LASTMSGDATE + " INTEGER,"
    			+ MERGEDTEXT + " TEXT,"
    			+ FIRSTMSGDATE + " INTEGER" + ");";
    	
    	
    }
	    
    /*
     * 从消息列表里删除某线程的所有消息
     */
    public void deleteMsgsByThread(int threadId)
    {
    	// Any failure, including failing to open the database, is swallowed, so callers cannot
    	// tell whether rows were removed.
    	try {
	    	String whereClause = MsgListContract.THREADID + "=?";
	    	String[] whereArgs = new String[]{String.valueOf(threadId)};
	    	this.getWritableDatabase().delete(MsgListContract.TABLE_NAME, whereClause, whereArgs);
    	}
    	catch (Exception e)
    	{
    		
    	}
    }
    
    /*
     * 从线程操作数据库中删除某线程的所有操作
     */
    public void deleteThreadOperations(int threadId)
    {
    	// Removes every threadaddon row of the thread whatever its operation type, the same effect
    	// as deleteThreadAddonsByThread.
    	try {
	    	String whereClause = "threadid=?";
	    	String[] whereArgs = new String[]{String.valueOf(threadId)};
	    	this.getWritableDatabase().delete("threadaddon", whereClause, whereArgs);
    	}
    	catch (Exception e)
    	{
    		
    	}
    }
    
    
	/***********************************合并拆分*****************************************/
    public List<MergeSnapshot> getMergedGroups(int threadId)
	{
		// Builds one MergeSnapshot per stored row of the thread; the group id text is parsed back
		// into message ids by DataUtil.stringToIntArray. Returns an empty list, never null, when
		// there are no rows or the query fails.
		List<MergeSnapshot> mergeMsgs = new ArrayList<MergedMsgNode.MergeSnapshot>();
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().query(MergeSplitContract.TABLE_NAME, 
					new String[] { MergeSplitContract.GROUPMSGID , MergeSplitContract.MERGETYPE },
					MergeSplitContract.THREADID + "=?",
					new String[] { String.valueOf(threadId) }, 
					null, null, null);

			if (cursor != null)
				while (cursor.moveToNext()) {
					try
					{
						// The per-row try means a row whose id text cannot be parsed is skipped
						// while the remaining rows are still returned.
						int[] gm = DataUtil.stringToIntArray(cursor.getString(0));
						short mtype = cursor.getShort(1);
						// Any stored type value other than SmartMerge or DragMerge, including
						// unknown numbers, is reported as None.
						MergeType t = MergeType.None;
						if (mtype == MergeType.SmartMerge.getValue())
							t = MergeType.SmartMerge;
						else if (mtype == MergeType.DragMerge.getValue())
							t = MergeType.DragMerge;
						MergeSnapshot snap=new MergeSnapshot(gm,t);
						mergeMsgs.add(snap);
					}
					catch (Exception e)
					{
					}
				}
		}
		catch (Exception e)
		{
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return mergeMsgs;
	}
	
	/**
	 * Unlike the delete methods above, this one has no try block, so database errors reach the
	 * caller.
	 */
	public void deleteMergeSplitByThread(int threadId)
	{
		String[] whereArgs = new String[] { String.valueOf(threadId) };
		this.getWritableDatabase().delete(MergeSplitContract.TABLE_NAME, MergeSplitContract.THREADID + "=?", whereArgs);
	}
	
	/**
	 * The id string is placed inside quotes in the WHERE clause instead of being bound; it matches
	 * only if DataUtil.intArrayToString yields exactly the text that was stored for the group.
	 */
	public void deleteMergeSplitGroup(int threadId, int[] gm)
	{
		String idstr = DataUtil.intArrayToString(gm);
		String[] whereArgs = new String[] { String.valueOf(threadId) };
		this.getWritableDatabase().delete(MergeSplitContract.TABLE_NAME, MergeSplitContract.THREADID + "=? and "
				+ MergeSplitContract.GROUPMSGID + " = '" + idstr+"'", whereArgs);
	}
	
	/**
	 * Same deletion as deleteMergeSplitGroup but takes the stored group id text directly and binds
	 * both values as arguments.
	 */
	public void deleteMergeSplitGroupById(int threadId, String id)
	{
		
		String[] whereArgs = new String[] { String.valueOf(threadId), String.valueOf(id) };
		this.getWritableDatabase().delete(MergeSplitContract.TABLE_NAME, MergeSplitContract.THREADID + "=? and "
				+ MergeSplitContract.GROUPMSGID + " = ?", whereArgs);
	}
	
	/**
	 * Removes every group of the thread whose first message date equals the given value; used by
	 * saveMergeGroupWithFirstDate before it stores a replacement group.
	 */
	private void deleteMergeSplitByFirstDate(int threadId, long date){
		String[] whereArgs = new String[] { String.valueOf(threadId), String.valueOf(date)};
		this.getWritableDatabase().delete(MergeSplitContract.TABLE_NAME, MergeSplitContract.THREADID + "=?"
				+" and "+MergeSplitContract.FIRSTMSGDATE + "=?", whereArgs);
	}
	
	/**
	 * Stores the union of two groups as one row. If the joined id is not yet stored, any input
	 * with more than one message has its own row deleted first, then the joined row is inserted.
	 * Example: gm1 {5,6} and gm2 {7} delete the row for {5,6} only, since single messages are
	 * never stored as groups. firstmsgdate is not set here and stays NULL.
	 */
	public void saveMergeSplit(int threadId, int[] gm1, int[] gm2, MergeType mtype, int folder, long ddate, 
			String body){
		String id = DataUtil.joinIntArrays(gm1, gm2);
		if(!this.mergeExists(threadId, id)){
			if(gm1.length > 1)
				deleteMergeSplitGroup(threadId, gm1);
			if(gm2.length > 1)
				deleteMergeSplitGroup(threadId, gm2);
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(MergeSplitContract.THREADID, threadId);
			values.put(MergeSplitContract.GROUPMSGID, id);
			values.put(MergeSplitContract.MERGETYPE, mtype.getValue());
			values.put(MergeSplitContract.MSGBOX, folder);
			values.put(MergeSplitContract.LASTMSGDATE, ddate);
			values.put(MergeSplitContract.MERGEDTEXT, body);
			db.insert(MergeSplitContract.TABLE_NAME, null, values);
		}
	}
	
	/**
	 * Passes a first date of 0, which skips the first-date cleanup and stores 0 in firstmsgdate.
	 */
	public void saveMergeGroup(int threadId, int[] gm, MergeType t, int folder, long date, String body)
	{
		saveMergeGroupWithFirstDate(threadId, gm, t, folder, date, body, 0);
	}
	
	/**
	 * Groups of one message or none are ignored entirely. With a positive firstDate, older groups
	 * in the thread that started at the same date are deleted before the existence check, so a
	 * grown group replaces its shorter predecessor: an old {3,4} stored with firstDate 1000 is
	 * removed when {3,4,5} arrives with firstDate 1000.
	 */
	public void saveMergeGroupWithFirstDate(int threadId, int[] gm, MergeType t, int folder, long date, String body, long firstDate)
	{
		//移除旧的合并信息
		if(gm.length>1)
		{
			if(firstDate>0){
				deleteMergeSplitByFirstDate(threadId, firstDate);
			}
			String id = DataUtil.intArrayToString(gm);
			try
			{
				// Skips the insert when the exact id is already stored, so saving the same group
				// twice leaves a single row.
				if(!mergeExists(threadId, id))
				{
					SQLiteDatabase db = getWritableDatabase();
					ContentValues values = new ContentValues();
					values.put(MergeSplitContract.THREADID, threadId);
					values.put(MergeSplitContract.GROUPMSGID, id);
					values.put(MergeSplitContract.MERGETYPE, t.getValue());
					values.put(MergeSplitContract.MSGBOX, folder);
					values.put(MergeSplitContract.LASTMSGDATE, date);
					values.put(MergeSplitContract.MERGEDTEXT, body);
					values.put(MergeSplitContract.FIRSTMSGDATE, firstDate);
					db.insert(MergeSplitContract.TABLE_NAME, null, values);
				}
			}
			catch (Exception e)
			{
				
			}
		}
	}
	
	
	/**
	 * True when at least one row of the thread carries the exact group id text; a query error
	 * returns false, which makes the callers go on to insert.
	 */
	private boolean mergeExists(int threadId, String gid)
	{
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().query(MergeSplitContract.TABLE_NAME, 
					new String[] { MergeSplitContract._ID },
					MergeSplitContract.THREADID + "=? and "
							+ MergeSplitContract.GROUPMSGID + "='" + gid+"'",
					new String[] { String.valueOf(threadId) }, 
					null, null, null);
			
			if (cursor != null && cursor.getCount() > 0)
				return true;
		}
		catch (Exception e)
		{
			return false;
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return false;
	}

	
	/*******************************************Thread Addon********************************************/
	
	/*
	 * 检查线程含有相应操作
	 */
	public boolean hasThreadAddonOperation(int threadId)
	{
		// True when the thread has at least one row whose operation type is one of seven MsgAction
		// codes; rows with other codes do not count. Query errors are not caught and reach the
		// caller.
		Cursor cursor = null;
		int cnt = 0;
		try {
			// The codes are concatenated into the SQL as numbers; this list must stay the same as
			// the one in getThreadIdsWithOperation for the two methods to agree.
			cursor = getReadableDatabase().query("threadaddon",
					new String[] { "_id" },
					"threadid=? and (operationtype=" 
							+ MsgAction.SetTodo.getCode() 
							+ " or operationtype=" 
							+ MsgAction.SetMoveToTop.getCode()
							+ " or operationtype=" 
							+ MsgAction.DragMerge.getCode()
							+ " or operationtype=" 
							+ MsgAction.Split.getCode()
							+ " or operationtype=" 
							+ MsgAction.Forward.getCode()
							+ " or operationtype=" 
							+ MsgAction.Reply.getCode()
							+ " or operationtype=" 
							+ MsgAction.OutGoingCall.getCode()
							+ ")",
							new String[] { String.valueOf(threadId) }, 
							null, null, null);

			if (cursor != null)
				cnt = cursor.getCount();
		} 
		finally {
			if (cursor != null)
				cursor.close();
		}
		return cnt > 0;
	}
	
	
	public long getThreadAddonTime(int threadId, MsgAction action)
	{
		// Returns the operationtime of the first row for the thread and action, or 0 when there is
		// none or the query fails; saveThreadAddonTime keeps one row per pair, so the first row is
		// the only row.
		Cursor cursor = null;
		long t = 0;
		
		try {
			cursor = this.getReadableDatabase().query("threadaddon",
					new String[] { "operationtime" },
					"threadid=? and operationtype=?",
							new String[] { String.valueOf(threadId), String.valueOf(action.getCode()) }, 
							null, null, null);
			
			if (cursor != null && cursor.moveToFirst()){
				t = cursor.getLong(0);
			}
		} 
		catch (Exception e)
		{
			return 0;
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return t;
	}
	
	public Set<Integer> getThreadIdsWithOperation()
	{
		Cursor cursor = null;
		// A set, so a thread with several qualifying operations appears once; an empty set is
		// returned on no rows or on error.
		Set<Integer> set = new HashSet<Integer>();
		try {
			// No selection arguments: the seven codes are inlined, and because the clause has only
			// OR terms no parentheses are needed here.
			cursor = this.getReadableDatabase().query("threadaddon", 
					new String[]{"threadid"},
					"operationtype=" + MsgAction.SetTodo.getCode()
							+ " or operationtype=" + MsgAction.SetMoveToTop.getCode()
							+ " or operationtype=" + MsgAction.DragMerge.getCode()
							+ " or operationtype=" + MsgAction.Split.getCode()
							+ " or operationtype=" + MsgAction.Forward.getCode()
							+ " or operationtype=" + MsgAction.Reply.getCode()
							+ " or operationtype=" + MsgAction.OutGoingCall.getCode(),
					null, null, null, null);
    		
			if (cursor == null || cursor.getCount() <= 0)
				return set;
			
			while (cursor.moveToNext())
    		{
    			set.add(cursor.getInt(0));
    		}
		}
		catch (Exception e)
		{
		}
		finally {
			if (cursor != null)
				cursor.close();
		}
		return set;
	}
	
	public void saveThreadAddonTime(int threadId, long t, MsgAction action)
	{
		// Upsert keyed by thread and action code: counts matching rows, then updates only
		// operationtime or inserts a full row. The count and the write are separate statements.
		SQLiteDatabase db = this.getWritableDatabase();

		String whereStr = "threadid=? and operationtype=?";
		String[] whereArgs = new String[] { String.valueOf(threadId), String.valueOf(action.getCode()) };

		if (countThreadAddon(whereStr, whereArgs) > 0) {
			ContentValues values = new ContentValues();
			values.put("operationtime", t);
			db.update("threadaddon", values, whereStr, whereArgs);
		} 
		else {
			ContentValues values = new ContentValues();
			values.put("threadid", threadId);
			values.put("operationtype", action.getCode());
			values.put("operationtime", t);
			db.insert("threadaddon", null, values);
		}
	}

	/**
	 * Returns the number of threadaddon rows matching the clause, or 0 on any error, which sends
	 * saveThreadAddonTime down the insert path.
	 */
	private int countThreadAddon(String where, String[] selectionAgrs)
	{
		Cursor cursor = null;
		int n = 0;
		try {
    		cursor = getReadableDatabase().query("threadaddon", 
    				new String[]{"_id"},
    				where, 
    				selectionAgrs, 
    				null, null, null);

    		if (cursor != null)
    			n = cursor.getCount();

    	} 
		catch (Exception e)
		{
			return 0;
		}
    	finally {
			if (cursor != null)
				cursor.close();
		}
		return n;
	}
	
	public void deleteThreadAddonsByThread(int threadId)
	{
		try {
			String[] whereArgs = new String[] { String.valueOf(threadId) };
			getWritableDatabase().delete("threadaddon", "threadid=?", whereArgs);
		}
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Deletes by the thread_id column of threadinfo and prints any failure instead of throwing it.
	 */
	public void deleteThreadInfo(int threadId)
	{
		try {
			String[] whereArgs = new String[] { String.valueOf(threadId) };
			getWritableDatabase().delete("threadinfo", "thread_id=?", whereArgs);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The string from AppUtil.intArrayToString is appended directly after IN, so its format must
	 * be a valid SQL value list; there is no exception handling here.
	 */
	public void deleteThreadInfos(int[] threadIds)
    {
    	getWritableDatabase().delete("threadinfo", "thread_id in " + AppUtil.intArrayToString(threadIds), null);
    }
	
	/*
	 *********************************** 线程概要 *****************************************
	 */
	public void saveThreadInfo(ThreadInfo threadInfo, Context context)
	{
		// TextUtils.isEmpty covers both null and empty, so a summary without an address is never
		// stored.
		if (TextUtils.isEmpty(threadInfo.address))
			return;

		try {
			SQLiteDatabase db = getWritableDatabase();

			String[] whereArgs = new String[] { String.valueOf(threadInfo.threadId) };

			ContentValues values = ThreadInfo.toContentValues(threadInfo, context);

			// Update first, insert only when no row for the thread exists; because every failure
			// is swallowed, the caller gets no signal when neither happens.
			int updateCount = db.update("threadinfo", values, 
					"thread_id=?", whereArgs);

			if (updateCount == 0)
			{
				db.insert("threadinfo", null, values);
			}

		} 
		catch (Exception e) {
		}

	}
	
	/***********************************PinyinMap*****************************************/
	public HashMap<String, String> getPinyinMap()
	{
		// Returns null, not an empty map, when the table has no rows or the cursor is null;
		// callers must check for null.
		HashMap<String, String> pinyinMap = null;
		Logger2.error("DatabaseHelper", "getPinyinList In !!!!");
		// The query sits outside the try block, so an error while opening or querying propagates
		// to the caller.
		Cursor cursor = getReadableDatabase().query("contactpinyin", 
													new String[]{"name", "pinyin"}, 
													null,
													null,
													null, null, null);
		if (cursor == null)
			return pinyinMap;
		
		try
		{
			Logger2.warn("DatabaseHelper", "getPinyinList count="+String.valueOf(cursor.getCount()));
			// The map is created only when rows exist; when there are none the loop body never
			// runs, so the null map is never dereferenced.
			if (cursor.getCount() > 0)
				pinyinMap = new HashMap<String, String>();
			
			while (cursor.moveToNext())
			{
				pinyinMap.put(cursor.getString(0), cursor.getString(1));
			}
			
		}
		catch (Exception e)
		{
			Logger2.warn("DatabaseHelper", "getPinyinList Break !!!!");
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		
		return pinyinMap;
		
	}
	
	/**
	 * Upsert keyed by name: an existing name gets its pinyin overwritten, otherwise a new row is
	 * inserted.
	 */
	public void savePinyin(String name, String pinyin)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		String selectionStr = "name=?";
		
		String[] selectionArgs = new String[]{ name };
		
		Cursor cursor = db.query("contactpinyin", 
												new String[]{"name", "pinyin"}, 
												selectionStr,
												selectionArgs,
												null, null, null);
		if (cursor == null)
			return;
		
		try
		{
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("pinyin", pinyin);
			if (cursor.getCount() > 0)
			{
				db.update("contactpinyin", values, selectionStr, selectionArgs);
			}
			else
			{
				db.insert("contactpinyin", null, values);
			}
			
		}
		catch (Exception e)
		{
			Logger2.warn("DatabaseHelper", "getLastSpamTm Break !!!!");
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
	}
	
	/***********************************垃圾短信过滤*****************************************/
	public boolean addSpamFilter(BlacklistEntry entry)
	{
		// A number containing any ASCII letter is rejected and nothing is written; the method
		// returns false only in this case.
		Pattern p = Pattern.compile("[a-zA-Z]");
		Matcher m = p.matcher(entry.number);
		if(m.find()){
			return false;
		}
		// Deleting by address first keeps one filter row per address, so re-adding a number
		// replaces its type and date.
		deleteSpamFilter(entry.number);
		
		try{
			SQLiteDatabase db = getReadableDatabase();
			
			ContentValues value = new ContentValues();
			value.put("type", entry.type);
			value.put("address", entry.number);
			value.put("date", entry.time);
			db.insert("SpamFilter", null, value);
		}catch(Exception e){
			e.printStackTrace();
		}
		// Returns true even when the insert threw, because the exception is caught and only
		// printed.
		return true;
	}

	public void deleteSpamFilter(String address)
	{
		String[] whereArgs = { String.valueOf(address) };
		try{
			getWritableDatabase().delete("SpamFilter", "address=?", whereArgs);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public ArrayList<BlacklistEntry> getSpamFilters(int type)
	{
		// Rows of the requested type, newest date first; returns null when none match.
		ArrayList<BlacklistEntry> mlist = null;
		Cursor cursor = getReadableDatabase().query("SpamFilter", 
				new String[] { "type","address","date" },
				"type=? ", new String[]{String.valueOf(type)} , null, null, "date desc");
		if (cursor != null){
			try{
				if (cursor.getCount() > 0)
					mlist = new ArrayList<BlacklistEntry>();
				
				while (cursor.moveToNext())
				{
					BlacklistEntry data = new BlacklistEntry();
					data.type = cursor.getInt(0);
					data.number = cursor.getString(1);
					data.time = cursor.getLong(2);
					mlist.add(data);
				}
			}catch(Exception e) {
				e.printStackTrace();
			}finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return mlist;
	}
	
	/*
	 * 只检查最新的一条记录
	 */
	public int getSpamType(String address){
		// Only the newest row for the address decides the result; its type is returned if it is 0
		// or 1, and -1 covers other values, no row and query failure.
		Cursor cursor = getReadableDatabase().query("SpamFilter", 
				new String[] { "type"},
				"address=? ", new String[]{address} , null, null, "date desc");
		if (cursor != null){
			try{
				if (cursor.moveToNext())
				{
					int type=cursor.getInt(0);
					if(type==0 || type==1){
						return type;
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
			}finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return -1;
	}
	
	/********************************** 垃圾短信  ****************************************/
	public  void deleteSpamByDate(long date) {
		// The date is matched exactly, so every spam row sharing that timestamp is deleted, not
		// just one.
		String[] selectionArgs = new String[] { String.valueOf(date) };
		getWritableDatabase().delete("spammsg",
				"date=?", selectionArgs);
	}
	
	public void deleteSpamByAddress(String address) {
		String[] selectionArgs = new String[] { address };
		getWritableDatabase().delete("spammsg",
				"address=?", selectionArgs);
	}
	
	/**
	 * Always returns a new record; when nothing matches, its fields keep their defaults, so
	 * callers cannot rely on null to mean absent.
	 */
	public InterceptRecord getLatestSpam(String address) {
		Cursor cursor = getReadableDatabase().query("spammsg", new String[]{"type","read","address", "date", "body","simid"},
				"address=? ", new String[]{address} , 
				null, null, "date desc");
		InterceptRecord data = new InterceptRecord();
		if (cursor != null){
			try{
				if (cursor.moveToNext())
				{
					data.type = cursor.getInt(0);
					data.read = cursor.getInt(1);
					data.address = cursor.getString(2);
					data.date = cursor.getLong(3);
					data.body = cursor.getString(4);
					data.simId=cursor.getInt(5);
				}
			}catch(Exception e) {
				e.printStackTrace();
			}finally {
				if (cursor != null)
					cursor.close();
			}
		}

		return data;
	}
	
	/**
	 * Inserts one intercepted message and then trims the table to the configured size.
	 */
	public void saveSpamMessage(MsgNode msg) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		String address=String.valueOf(msg.address);
		int type=getSpamType(msg.address);
		// A number with the +86 prefix and no filter row of its own is retried without the prefix;
		// if that shorter form has type 0, the message is stored under it. Example: +8612345 with
		// no entry, and 12345 with type 0, is saved as 12345.
		if(msg.address.startsWith("+86") && type==-1){// 带+86判断
			String sub=msg.address.substring(3,msg.address.length());
			int shortType=getSpamType(sub);
			if(shortType==0){
				address=String.valueOf(sub);
			}
		}
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("date", msg.date);
		values.put("body", msg.body);
		// The type column is filled from msg.size and the read column from msg.folder;
		// markSpamRead and getUnreadSpamCount treat read value 0 as unread.
		values.put("type", msg.size);
		values.put("read", msg.folder);
		values.put("simid", msg.simId);
		
		db.insert("spammsg", null, values);
		
		trimSpamOverflow();
	}
	
	/**
	 * A limit of 0 disables trimming. Otherwise it counts rows, and the excess is total minus
	 * limit; for 105 rows and a limit of 100 the excess is 5.
	 */
	public void trimSpamOverflow()
	{// 超出最大条数的删除，删除最早的
		SQLiteDatabase db = this.getReadableDatabase();
		
		int limit = AppInfo.getInstance().getSpamVolume();
		Logger2.error("DatabaseHelper", "delSpamOverflow out="+String.valueOf(limit));
		if (limit != 0){
			int excess=0;
			Cursor cursor = db.rawQuery("select count(_id) as cnt from spammsg", null);
			if (cursor != null){
				try
				{
					if (cursor.moveToNext())
					{
						int total = cursor.getInt(0);
						if (total > limit){
							excess = total - limit ;
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (cursor != null)
						cursor.close();
				}
			}
			if (excess > 0){
				// Walks rows oldest first and deletes by each visited row's date (column 3). Every
				// row sharing that date goes in the same delete, so ties can remove more rows than
				// the excess.
				Cursor oldestFirst = db.rawQuery("select *  from spammsg  order by date asc ", null);
				if (oldestFirst != null){
					try
					{
						int cnt=0;
						while (oldestFirst.moveToNext() && cnt<excess)
						{
							String[] args=new String[1];
							args[0]=String.valueOf(oldestFirst.getLong(3));
							getWritableDatabase().delete("spammsg", "date=?", args);
							cnt++;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						if (oldestFirst != null)
							oldestFirst.close();
					}
				}
			}
		}
	}
	
	public ArrayList<InterceptRecord> getSpamMessages(String address) {
		ArrayList<InterceptRecord> mlist = null;
		
		// Runs before the query, so rows for this address that were read 0 come back with read 1.
		markSpamRead(address);
		
		// Messages for one address in ascending date order; returns null when there are none.
		Cursor cursor = getReadableDatabase().query("spammsg",
				new String[]{"type","read","address", "date", "body","simid"},
				"address=? ",
				new String[] { address }, 
				null, null, 
				"date asc");
		
		if (cursor != null)
			try {
				if (cursor.getCount() > 0)
					mlist = new ArrayList<InterceptRecord>();
				while (cursor.moveToNext()) {
					InterceptRecord data = new InterceptRecord();
					data.type = cursor.getInt(0);
					data.read = cursor.getInt(1);
					data.address = cursor.getString(2);
					data.date = cursor.getLong(3);
					data.body = cursor.getString(4);
					data.simId=cursor.getInt(5);
					
					mlist.add(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		

		return mlist;
	}
	
	public ArrayList<InterceptRecord> getAllSpamMessages() {
		ArrayList<InterceptRecord> mlist = null;
		
		// Reads by position from select *, which follows the spammsg column order set when the
		// table is created.
		Cursor cursor = getReadableDatabase().rawQuery("select * from spammsg order by date desc", null);
		if (cursor != null)
			try {
				if (cursor.getCount() > 0)
					mlist = new ArrayList<InterceptRecord>();
				while (cursor.moveToNext()) {
					InterceptRecord data = new InterceptRecord();
					data.type = cursor.getInt(1);
					data.read = cursor.getInt(2);
					data.date = cursor.getLong(3);
				 	data.address= cursor.getString(4);
					data.body = cursor.getString(5);
					data.simId=cursor.getInt(6);
					mlist.add(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		
		return mlist;
	}
	
	public ArrayList<InterceptRecord> getSpamMessagesGroupedByAddress() {
		ArrayList<InterceptRecord> mlist = null;
		
		// GROUP BY address without an aggregate gives one row per address, but SQLite takes the
		// other column values from an arbitrary row of each group, so the body and date shown are
		// not guaranteed to be the newest.
		Cursor cursor = getReadableDatabase().rawQuery("select * from spammsg group by address order by date desc", null);
		if (cursor != null)
			try {
				if (cursor.getCount() > 0)
					mlist = new ArrayList<InterceptRecord>();
				while (cursor.moveToNext()) {
					InterceptRecord data = new InterceptRecord();
					data.type = cursor.getInt(1);
					data.read = cursor.getInt(2);
					data.date = cursor.getLong(3);
					data.address= cursor.getString(4);
					data.body = cursor.getString(5);
					data.simId=cursor.getInt(6);
					mlist.add(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		
		return mlist;
	}
	
	public void clearSpam()
	{
		getWritableDatabase().delete("spammsg", null, null);
	}
	
	private void markSpamRead(String address)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues value = new ContentValues();
		value.put("read", 1);
		
		// Only rows with read 0 change; rows carrying any other read value are left as they are.
		db.update("spammsg", value, "read=? and address=?", new String[]{"0", address});
	}
	
	public int getUnreadSpamCount(String address)
	{
		// count() always yields one row, so the result is the unread count, with 0 only on a null
		// cursor or a failure.
		Cursor cursor = getReadableDatabase().query("spammsg", new String[]{"count(_id)"},
								"address=? and read=0 " , new String[]{address}, 
								null, null, "date desc");
		if (cursor != null){
			try{
				if (cursor.moveToNext())
				{
					return cursor.getInt(0);
				}
			}catch(Exception e) {
				e.printStackTrace();
			}finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return 0;
	}

	public ArrayList<RecogItem> getRecogItems(String addr)
	{
		Cursor cursor = null;
		// Returns null when no row has this address; otherwise all of them ordered by priority,
		// lowest first. mData receives the date column.
		ArrayList<RecogItem> items = null;
		try {
			cursor = getReadableDatabase().query("recogname", 
					new String[] { "name","priority", "body", "date","addr","title" },
					"addr=? ", new String[] { addr }, null, null, "priority asc");

			if (cursor != null) {
				if (cursor.getCount() > 0) {
					items = new ArrayList<RecogItem>();

					if (cursor == null)
						return items;

					while (cursor.moveToNext()) {
						RecogItem item = new RecogItem();
						item.mName = cursor.getString(0);
						item.mPriority = cursor.getInt(1);
						item.mBody = cursor.getString(2);
						item.mData = cursor.getLong(3);
						item.mTitle = cursor.getString(5);
						items.add(item);
					}
				}
			}
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
			return items;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return items;
	}
	
	public RecogItem getRecogItem(String addr)
	{
		Cursor cursor = null;
		RecogItem item = null;
		try {
			// Only the first row is used, which with ascending order is the lowest priority value
			// for the address; null when none match.
			cursor = getReadableDatabase().query("recogname", 
					new String[] { "name","priority", "body","title","addr" },
					"addr=? ", new String[] { addr }, null, null, "priority asc");

			if (cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				item = new RecogItem();
				item.mName = cursor.getString(0);
				item.mPriority = cursor.getInt(1);
				item.mBody = cursor.getString(2);
				item.mTitle = cursor.getString(3);
			}
		}
		
		catch (Exception e)
		{
			if (cursor != null)
				cursor.close();
			return item;
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return item;
	}

	public RecogItem getRecogItemByThread(int threadId)
	{
		Cursor cursor = null;
		RecogItem item = null;
		try {
			// The int thread id is concatenated into the clause; as with getRecogItem, the lowest
			// priority row wins.
			cursor = getReadableDatabase().query("recogname", 
					new String[] { "name","priority", "body","title" },
					"threadid="+threadId, null, null, null, "priority asc");

			if (cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				item = new RecogItem();
				item.mName = cursor.getString(0);
				item.mPriority = cursor.getInt(1);
				item.mBody = cursor.getString(2);
				item.mTitle = cursor.getString(3);
			}
		}
		
		catch (Exception e)
		{
			if (cursor != null)
				cursor.close();
			return item;
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return item;
	}
	
	/**
	 * Upsert keyed by address and priority, so one address can hold several entries at different
	 * priorities, and getRecogItem returns the one with the smallest value. msgid is not written
	 * here.
	 */
	public void saveRecogItem(int threadId, String addr,String name,String title, int priority, String body, long data)
	{
		SQLiteDatabase db = getWritableDatabase();
		String[] whereArgs = new String[] { addr, String.valueOf(priority) };

		ContentValues values = new ContentValues();
		values.put("addr", addr);
		values.put("name", name);
		values.put("title", title);
		values.put("priority", priority);
		values.put("body", body);
		values.put("date", data);
		values.put("threadid", threadId);

		int updateCount = db.update("recogname", values, "addr=? and priority=? ",
				whereArgs);

		if (updateCount == 0)
			db.insert("recogname", null, values);
	}

	/******************************************** KPI  **********************************************/

	/*
	 * 清空KPI表
	 */
	public void clearKpiData()
	{
		try
		{
			// Deletes all KPI rows; errors are printed and not rethrown.
			getWritableDatabase().delete("kpidata", null,null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/*
	 * Kpi键对应的值加一，不存在时插入1
	 */
	public int incrementKpi(String key) {
		// Returns 0 on success and -1 on any exception. The first matching row's value is read and
		// value+1 written to every row with that key; a stored 4 becomes 5, and a missing key is
		// inserted with 1.
		Cursor cursor = null;

		try {
			SQLiteDatabase db = getWritableDatabase();
			String[] columns = { "kpi_key", "kpi_value" };
			String selection = "kpi_key=? ";
			String[] selectionArgs = { key };
			cursor = db.query("kpidata", columns, selection, selectionArgs, null,
					null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int curValue = cursor.getInt(1);
				ContentValues values = new ContentValues();
				values.put("kpi_value", curValue + 1);
				db.update("kpidata", values, selection, selectionArgs);
			} 
			else {
				ContentValues values = new ContentValues();
				values.put("kpi_key", key);
				values.put("kpi_value", 1);
				db.insert("kpidata", null, values);
			}
		} 
		catch (Exception e) {
			return -1;
		} 
		finally {
			if (cursor != null)
				cursor.close();
		}

		return 0;
	}
	
	/**
	 * Same flow as incrementKpi but adds an arbitrary long; a missing key starts at the given
	 * value, so adding 7 to an absent key stores 7.
	 */
	public int addKpiValue(String key, long value) {
		Cursor cursor = null;

		try {
			SQLiteDatabase db = getWritableDatabase();
			String[] columns = { "kpi_key", "kpi_value" };
			String selection = "kpi_key=? ";
			String[] selectionArgs = { key };
			cursor = db.query("kpidata", columns, selection, selectionArgs, null,
					null, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				long curValue = cursor.getLong(1);
				ContentValues values = new ContentValues();
				values.put("kpi_value", curValue + value);
				db.update("kpidata", values, selection, selectionArgs);
			} 
			else {
				ContentValues values = new ContentValues();
				values.put("kpi_key", key);
				values.put("kpi_value", value);
				db.insert("kpidata", null, values);
			}
		} 
		catch (Exception e) {
			return -1;
		} 
		finally {
			if (cursor != null)
				cursor.close();
		}
		return 0;
	}
	
	/**
	 * Overwrites or inserts the value. Only SQLException is caught, so other runtime exceptions
	 * reach the caller instead of producing -1.
	 */
	public int setKpiValue(String key, long value) {
		Cursor cursor = null;

		try {
			SQLiteDatabase db = getWritableDatabase();
			String[] columns = { "kpi_key", "kpi_value" };
			String selection = "kpi_key=? ";
			String[] selectionArgs = { key };
			cursor = db.query("kpidata", columns, selection, selectionArgs, null,
					null, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) { 
					ContentValues values = new ContentValues();
					values.put("kpi_value", value);
					db.update("kpidata", values, selection, selectionArgs);
				}
			} 
			else {
				ContentValues values = new ContentValues();
				values.put("kpi_key", key);
				values.put("kpi_value", value);
				db.insert("kpidata", null, values);
			}
		}
		catch (SQLException e) {
			return -1;
		} 
		finally {
			if (cursor != null)
				cursor.close();
		}

		return 0;
	}
	
	public ArrayList<HashMap<String, Object>> getKpiList() {
		ArrayList<HashMap<String, Object>> list = null;

		// Values are read with getInt although addKpiValue and setKpiValue store longs; keys come
		// back sorted by kpi_key, and the method returns null when the table is empty.
		Cursor cursor = getReadableDatabase().query("kpidata", new String[] {"kpi_key","kpi_value" },
				null, null, null, null, "kpi_key");
		
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0)
					list = new ArrayList<HashMap<String, Object>>();
				
				while (cursor.moveToNext()) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("Key", cursor.getString(0));
					map.put("Value", cursor.getInt(1));
					list.add(map);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}

		return list;
	}
	
	/**********************************************聊天背景********************************************/
	
	/*
	 * 设置线程为无背景，返回更新行数或插入的行号
	 */
	public long setNoBackgroundByThread(int threadId, long time)
	{
		// Writes the marker text NoBackGround in filepathid. Whether a row exists is decided by
		// getChatBgPathByThread returning non-null, so a row whose filepathid is NULL counts as
		// absent and a new row is inserted. Returns the updated row count or the new row id, which
		// is -1 if the insert fails.
		String[] whereArgs = new String[] { String.valueOf(threadId) };
		ContentValues values = new ContentValues();
		values.put("filepathid", "NoBackGround");
		values.put("time", time);
		long ret;
		if (getChatBgPathByThread(threadId) != null) {
			ret = getWritableDatabase().update("chatbg", values, "threadid=?", whereArgs);
		}
		else {
			values.put("threadid", threadId);
			ret = getWritableDatabase().insert("chatbg", null, values);
		}
		return ret;
	}
	
	/*
	 * 设置号码为无背景，返回更新行数或插入的行号
	 */
	public long setNoBackgroundByTel(String tel, long time)
	{
		// Same as setNoBackgroundByThread but keyed by tel; the inserted row carries a tel and no
		// threadid.
		String[] whereArgs = new String[] { String.valueOf(tel) };
		ContentValues values = new ContentValues();
		values.put("filepathid", "NoBackGround");
		values.put("time", time);
		long ret;
		if (getChatBgPathByTel(tel) != null) {
			ret = getWritableDatabase().update("chatbg", values, "tel=?", whereArgs);
		}
		else {
			values.put("tel", tel);
			ret = getWritableDatabase().insert("chatbg", null, values);
		}
		return ret;
	}
	
	public long getChatBgTimeByTel(String tel)
	{
		// Time of the first row for the number, or 0 when none exists or an SQLException occurs.
		Cursor cursor = null;
		long time = 0;
		try {
			cursor = getReadableDatabase().query("chatbg",
					new String[] { "time" }, "tel=?",
					new String[] { tel }, null, null, null);

			if (cursor != null && cursor.moveToNext()) {
				time = cursor.getLong(0);
			}
		} catch (SQLException sqle) {
			return 0;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return time;
	}
	
	public long getChatBgTimeByThread(int threadId)
	{
		// Time of the first row for the thread, or 0 when none exists or an SQLException occurs.
		Cursor cursor = null;
		long time = 0;
		try {
			cursor = getReadableDatabase().query("chatbg",
					new String[] { "time" }, "threadid=?",
					new String[] { String.valueOf(threadId) }, null, null, null);

			if (cursor != null && cursor.moveToNext()) {
				time = cursor.getLong(0);
			}
		} catch (SQLException sqle) {
			return 0;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return time;
	}
	
	public String getChatBgPathByTel(String tel)
	{
		Cursor cursor = null;
		// Returns the filepathid text of the first row for the number, which may be the
		// NoBackGround marker; null means no row or a NULL value.
		String filePathId = null;
		try {
			cursor = getReadableDatabase().query("chatbg",
					new String[] { "filepathid" }, "tel=?",
					new String[] { tel }, null, null, null);

			if (cursor != null && cursor.moveToNext()) {
				filePathId = cursor.getString(0);
			}
		} catch (SQLException sqle) {
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return filePathId;
	}
	
	public String getChatBgPathByThread(int threadId)
	{
		Cursor cursor = null;
		// Used by setNoBackgroundByThread as its existence test, so its null result decides
		// between update and insert.
		String filePathId = null;
		try {
			cursor = getReadableDatabase().query("chatbg",
					new String[] { "filepathid" }, "threadid=?",
					new String[] { String.valueOf(threadId) }, null, null, null);

			if (cursor != null && cursor.moveToNext()) {
				filePathId = cursor.getString(0);
			}
		} catch (SQLException sqle) {
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return filePathId;
	}
	
	/**********************************************待办********************************************/
	
	public int[] getTodoMsgIds(int threadId)
	{
		// The array is sized to the row count and filled in cursor order. Rows cleared by
		// cancelTodo keep msgid 0 and come back as zeros; an empty array means no rows or a failed
		// query.
		Cursor cursor = null;
		int[] msgIds = new int[0];
		try {
			cursor = getReadableDatabase().query("todolist",
					new String[] { "msgid" }, "threadid=?",
					new String[] { String.valueOf(threadId) }, null, null, null);

			if (cursor != null) {
				msgIds = new int[cursor.getCount()];
				int i = 0;
				while (cursor.moveToNext()) {
					msgIds[i] = cursor.getInt(0);
					i++;
				}
			}
		} catch (SQLException sqle) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return msgIds;
	}
	
	public int[] getTodoMsgIdsByThreads(int[] threadIds)
	{
		Cursor cursor = null;
		int[] msgIds = new int[0];
		try {
			// As in deleteThreadInfos, the output of AppUtil.intArrayToString follows IN directly,
			// so its format must be a valid value list.
			cursor = getReadableDatabase().query("todolist",
					new String[] { "msgid" }, "threadid in " + AppUtil.intArrayToString(threadIds),
					null, null, null, null);

			if (cursor != null) {
				msgIds = new int[cursor.getCount()];
				int i = 0;
				while (cursor.moveToNext()) {
					msgIds[i] = cursor.getInt(0);
					i++;
				}
			}
		} catch (SQLException sqle) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return msgIds;
	}
	
	public void cancelTodo(int threadId, int msgId)
	{
		String[] whereArgs = new String[] { String.valueOf(threadId), String.valueOf(msgId) };
		ContentValues values = new ContentValues();
		values.put("msgid", 0);
		getWritableDatabase().update("todolist", values, "threadid=? and msgid=?", whereArgs);
	}
	
	public void cancelTodo(int threadId)
	{
		String[] whereArgs = new String[] { String.valueOf(threadId) };
		ContentValues values = new ContentValues();
		values.put("msgid", 0);
		getWritableDatabase().update("todolist", values, "threadid=?", whereArgs);
	}
	
	/**
	 * Issues one delete per id, reusing a single argument array; no transaction wraps the loop, so
	 * a failure part way leaves the earlier deletes done.
	 */
	public void deleteTodoByMsgIds(Set<Long> msgIds)
	{
		String[] whereArgs = new String[1];
		SQLiteDatabase db = getWritableDatabase();
		Iterator<Long> it = msgIds.iterator();
		while (it.hasNext()) {
			whereArgs[0] = String.valueOf(it.next());
			db.delete("todolist", "msgid=?", whereArgs);
		}
	}
	
	/**********************************************Ring********************************************/
	public static class MsgRingInfo
	{
		/**
		 * False when no ringtone row exists; the other fields are meaningful only when this is
		 * true.
		 */
		public boolean ringEnabled;
		public int ringType;
		public int storageType;
		public String ringUri;
		public String ringName;
	}
	
	public void saveRingtone(int type, int storeType, String uri, String name)
	{
		// Clearing the table first keeps at most one ringtone row after each save.
		getWritableDatabase().delete("msgring", null, null);
		
		ContentValues values = new ContentValues();
		values.put("ringtype", type);
		values.put("storagetype", storeType);
		values.put("ringuri", uri);
		values.put("ringname", name);
		
		getWritableDatabase().insert("msgring", null, values);
	}
	
	public MsgRingInfo getRingtone()
	{
		MsgRingInfo ring = new MsgRingInfo();
		ring.ringEnabled = false;
		// Takes the newest row by _id; with saveRingtone clearing the table, that is normally the
		// only row.
		Cursor cursor = getReadableDatabase().query("msgring", 
				new String[]{"ringtype", "storagetype", "ringuri", "ringname"},
				null, 
				null, 
				null, null, "_id desc");
		
		if (cursor != null)
		{
			if (cursor.moveToNext())
			{
				ring.ringEnabled = true;
				ring.ringType = cursor.getInt(0);
				ring.storageType = cursor.getInt(1);
				ring.ringUri = cursor.getString(2);
				ring.ringName = cursor.getString(3);
			}
			cursor.close();
		}
		
		return ring;
		
	}
	
	

	
	/*
	 * 功能：保存翎通日志
	 */
	public void saveLingLog(String info)
	{
		// The fixed type -10000 separates these log rows from recognized-message rows;
		// getLingLogList and cleanLingLogInfo select it and getSmsInfoList excludes it.
		Logger2.error("DatabaseHelper", "saveLingItem ++++++++ In");
		ContentValues values = new ContentValues();
		values.put("type", -10000);
		values.put("time", System.currentTimeMillis());
		values.put("body", info);
		
		getWritableDatabase().insert("msgrecog", null, values);
	}
	
	
	/*
	 * 功能：保存识别出的短信信息
	 */
	public void saveRecogMsg(int type, int threadId, String msgId, long time, String name, String addr, String body)
	{
		// Any type is accepted, so passing -10000 would make the row read as a log entry.
		Logger2.error("DatabaseHelper", "saveRecogItem ++++++++ In");
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("threadid", threadId);
		values.put("msgid", msgId);
		values.put("time", time);
		values.put("name", name);
		values.put("addr", addr);
		values.put("body", body);
		
		getWritableDatabase().insert("msgrecog", null, values);
	}
	
	
	/*
	 *功能：获取翎通日志
	 */
	public ArrayList<HashMap<String, String>> getLingLogList()
	{
		Logger2.error("DatabaseHelper", "getLingLogList ++++++++ In");
		// Returns null when no log rows exist. The type is read with getString, so the integer
		// column comes back as its decimal text.
		ArrayList<HashMap<String, String>> logs = null;
		Cursor cursor = null;
		try
		{
			cursor = getReadableDatabase().query("msgrecog", 
					new String[]{"type", "body"}, 
					"type=?",
					new String[]{ "-10000" },
					null, null, null);
			
			if (cursor != null)
			{
				Logger2.warn("DatabaseHelper", "getLingLogList count="+String.valueOf(cursor.getCount()));
				if (cursor.getCount() > 0)
					logs = new ArrayList<HashMap<String, String>>();
				
				while (cursor.moveToNext())
				{
					HashMap<String, String> log = new HashMap<String, String>();
					String typeStr = cursor.getString(0);
					String bodyStr = cursor.getString(1);
					log.put("infoType", typeStr);
					log.put("infoBody", bodyStr);
					logs.add(log);
				}
			}
			
		}
		catch (Exception e)
		{
			Logger2.warn("DatabaseHelper", "getLingLogList Break !!!!");
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return logs;
	}
	
	
	
	/*
	 * 获取短信识别记录（最多40条）
	 */
	public ArrayList<HashMap<String, String>> getSmsInfoList()
	{
		Logger2.error("DatabaseHelper", "getSmsInfoList ++++++++ In");
		ArrayList<HashMap<String, String>> logs = null;
		Cursor cursor = null;
		try
		{
			// Excludes log rows and caps the result at 40 via the limit argument; with no ORDER
			// BY, which 40 rows come back is left to SQLite. Every value is returned as a string.
			cursor = getReadableDatabase().query("msgrecog", 
					new String[]{"type", "threadid", "msgid", "time", "name", "addr", "body"}, 
					"type!=?",
					new String[]{ "-10000" },
					null, null, null, Integer.toString(40));
			
			if (cursor != null)
			{
				Logger2.warn("DatabaseHelper", "getSmsInfoList count="+String.valueOf(cursor.getCount()));
				if (cursor.getCount() > 0)
					logs = new ArrayList<HashMap<String, String>>();
				
				while (cursor.moveToNext())
				{
					String type = cursor.getString(0);
					HashMap<String, String> log = new HashMap<String, String>();
					String typeStr = cursor.getString(0);
					String threadIdStr = cursor.getString(1);
					String msgIdStr= cursor.getString(2);
					String timeStr =cursor.getString(3);
					String nameStr= cursor.getString(4);
					String addrStr= cursor.getString(5);
					String bodyStr = cursor.getString(6);
					
					log.put("infoType", typeStr);
					log.put("infoThreadId", threadIdStr);
					log.put("infoMsgId", msgIdStr);
					log.put("infoDate", timeStr);
					log.put("infoName", nameStr);
					log.put("infoAddress", addrStr);
					log.put("infoBody", bodyStr);
					
					logs.add(log);
				}
			}
		}catch (Exception e)
		{
			Logger2.warn("DatabaseHelper", "getMsgNumGroupByType Break !!!!");
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return logs;
	}
	
	
	/*
	 * 清除翎通日志
	 */
	public void cleanLingLogInfo()
	{
		Logger2.warn("DatabaseHelper", "cleanLingLogInfo In");
		// Deletes only the log rows (type -10000), leaving recognized-message rows in place; the
		// count is logged.
		SQLiteDatabase db = getReadableDatabase();
		String selection = "type=?";
		String[] selectionArgs = new String[]{ "-10000" };
		try
		{
			int rdet = db.delete("msgrecog", selection, selectionArgs);
			Logger2.warn("DatabaseHelper", "cleanLingLogInfo delte row="+String.valueOf(rdet));
		}
		catch (Exception e)
		{
			Logger2.warn("DatabaseHelper", "cleanLingLogInfo Break !!!!");
			e.printStackTrace();
		}
	}
	

	
	
	/*
	 * 删除短信识别表中查询到的前40条记录
	 */
	public void trimMsgRecog() 
	{
		// Collects up to 40 _id values from an unordered query over all msgrecog rows, log rows
		// included, then deletes them one at a time.
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		String[] cols = new String[]{"_id"};
		int[] ids = new int[40];
		// Zero marks an unused slot; AUTOINCREMENT ids start at 1, so a real row id is never 0 and
		// the delete loop skips only empty slots.
		for(int i = 0; i < 40; ++i )
		{
			ids[i] = 0;
		}
		int count = 0;
		try
		{
			cursor = db.query("msgrecog", cols, null, null, null, null, null);
			if (cursor != null)
			{
				while(count<40 && cursor.moveToNext())
				{
					int id = cursor.getInt(0);
					ids[count++] = id;
				}
			}
		}
		catch (Exception e)
		{
			Logger2.warn("DatabaseHelper", "getMsgNumGroupByType Break !!!!");
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		for(int i = 0; i < 40; ++i )
		{
			if( ids[i] != 0)
			{
				deleteMsgRecogById(ids[i]);
			}
		}
	}
	
	private void deleteMsgRecogById(int nid)
	{
		String[] whereArgs = new String[] { String.valueOf(nid) };
		try
		{
			getWritableDatabase().delete("msgrecog", "_id = ?", whereArgs);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	

    /*
     * 获取火车票返乘信息
     */
    public Map<String, TrainBackRecogn> getTrainBackRecogs(int threadid)
    {
	    // Maps each row's msgid to its parsed ticket; a msgid stored more than once ends up with
	    // its last row read, since saveTrainBack inserts without checking. Returns an empty map
	    // when nothing matches.
	    Map<String, TrainBackRecogn> map = new HashMap<String, TrainBackRecogn>();
	    
	    Cursor cursor = null;
	    
	    try 
	    {
    		String sWhere = "threadid=?";

	    	cursor = getReadableDatabase().query("TrainTicketBackTable",
	    			    new String[]{"msgid", "order_num", "depart_date", "train_num", "seat_num"}, 
	    			    sWhere,
			    		new String[]{String.valueOf(threadid)},
			    		null,
			    		null, 
			    		null);
	    	if (cursor != null)
	    	{
	    		if (cursor.getCount() > 0)
	    		{
	    			while (cursor.moveToNext()) 
	                {
    				    String sMsgId = cursor.getString(0);
    				    TrainBackRecogn tbr = new TrainBackRecogn();
    				    tbr.strNumber = cursor.getString(1);
    				    tbr.RecDateStr = cursor.getString(2);
    				    tbr.strTrain = cursor.getString(3);
    				    tbr.strSeat = cursor.getString(4);
    				    map.put(sMsgId, tbr);
    			    }
	    		}
    			
	    	}
	    }
	    catch (SQLException sqle) 
	    {
	        sqle.printStackTrace();
	    } 
	    finally
	    {
	    	if (cursor != null)
	    		cursor.close();
	    }

	    return map;
    }

	
    /*
     * 保存火车票返乘信息
     */
    public void saveTrainBack(int nThreadId, String sMsgId, TrainBackRecogn tbr)
    {
	    // Plain insert with no duplicate check; the data columns keep their defaults.
	    ContentValues values = new ContentValues();
	    values.put("threadid", nThreadId);
	    values.put("msgid", sMsgId);
	    values.put("order_num", tbr.strNumber);
	    values.put("depart_date", tbr.RecDateStr);
	    values.put("train_num", tbr.strTrain);
	    values.put("seat_num", tbr.strSeat);
	    
	    getWritableDatabase().insert("TrainTicketBackTable", null, values);  
    }

		
    /*
     * 获取火车票改签信息
     */
    public Map<String, TrainChangeRecogn> getTrainChangeRecogs(int threadid)
    {
	    // Like getTrainBackRecogs, keyed by msgid with later rows overwriting earlier ones for the
	    // same id.
	    Map<String, TrainChangeRecogn> map = new HashMap<String, TrainChangeRecogn>();
	    
	    Cursor cursor = null;
	    
	    try 
	    {
    		String sWhere = "threadid=?";
    		
	    	cursor = getReadableDatabase().query("TrainTicketChangeTable",
	    			 new String[] {"msgid", "order_num", "depart_date", "depart_time", "depart_loc",
	    						   "train_num", "passengers", "seats"}, 
				 	 sWhere,
		    		 new String[] {String.valueOf(threadid)},
		    		 null,
		    		 null, 
		    		 null);
	    	
	    	if (cursor != null)
	    	{
	    		if (cursor.getCount() > 0)
	    		{    			
            	    String sMsgId ;
            	    TrainChangeRecogn tcr;
            	    while (cursor.moveToNext())
                    {
        				sMsgId = cursor.getString(0);
        				tcr = new TrainChangeRecogn();
        				tcr.strNumber = cursor.getString(1);
        				tcr.RecDateStr = cursor.getString(2);
        				tcr.RecTimeStr = cursor.getString(3);
           				tcr.strLocation = cursor.getString(4);
            			tcr.strTrain = cursor.getString(5);
            			// Passengers and seats are stored as one joined string by
            			// DataUtil.joinStrings; splitCommaString must reverse that encoding for
            			// the lists to round-trip.
            			tcr.passengers = DataUtil.splitCommaString(cursor.getString(6));
            			tcr.seats = DataUtil.splitCommaString(cursor.getString(7));
            			map.put(sMsgId, tcr);
        			}
	    		}
	    	}
	    } 
	    catch (SQLException sqle) 
	    {
	        sqle.printStackTrace();
	    } 
	    finally
	    {
	    	if (cursor != null)
	    		cursor.close();
	    }

	    return map;
    }

	
    /*
     * 保存火车票改签信息
     */
    public void saveTrainChange(int nThreadId, String sMsgId, TrainChangeRecogn tcr)
    {
	    // Plain insert with no duplicate check; the passenger and seat lists are flattened into
	    // single text columns.
	    ContentValues values = new ContentValues();
	    values.put("threadid", nThreadId);
	    values.put("msgid", sMsgId);
	    values.put("order_num", tcr.strNumber);
	    values.put("depart_date", tcr.RecDateStr);
	    values.put("depart_time", tcr.RecTimeStr);
	    values.put("depart_loc", tcr.strLocation);
	    values.put("train_num", tcr.strTrain);
	    values.put("passengers", DataUtil.joinStrings(tcr.passengers));
	    values.put("seats", DataUtil.joinStrings(tcr.seats));
	    
	    getWritableDatabase().insert("TrainTicketChangeTable", null, values);  
    }    

	
	/*
	 ***********************************超级搜索*****************************************
	 */
	public boolean loadMainListItem(SearchItem item){
		// Fills lastTime, count and score from the row with this tssid and returns true; when no
		// row exists, or on SQLException, the item is left untouched and false is returned.
		Cursor cursor = null;
		boolean ret = false;
		try{
			cursor = getReadableDatabase().query("MainListItemTable",
					new String[] {"lastclick","clickcount","decay"}, "tssid=?",
					new String[]{ item.tssid }, null, null, null);
			if (cursor != null && cursor.moveToNext()){
				item.lastTime = cursor.getLong(0);
				item.count = cursor.getInt(1);
				// The score is kept in the decay column as a REAL and read back as a float.
				item.score = cursor.getFloat(2);
				ret = true;
			}
		}
		catch (SQLException sqle){
		}
		finally{
			if (cursor != null)
				cursor.close();
		}
		return ret;
	}
	public void insertMainListItem(SearchItem item){
		// Writes only the ranking and display fields; threadid, smstime, optime and abstract stay
		// NULL.
		ContentValues values = new ContentValues();
		values.put("tssid",item.tssid);		
		values.put("decay",item.score);
		values.put("clickcount",item.count);
		values.put("lastclick",item.lastTime);
		values.put("type",item.getType());
		values.put("title",item.getTitle());
		values.put("addr",item.getAddr());
		getWritableDatabase().insert("MainListItemTable", null, values);  
	}
	
	public void updateMainListItem(SearchItem item){
		// Rewrites every ranking field for the matching tssid; when no row has that tssid nothing
		// changes and nothing is inserted.
		SQLiteDatabase db = getWritableDatabase();
	    String[] whereArgs = new String[] {item.tssid};
	    ContentValues values = new ContentValues();
	    values.put("tssid", item.tssid);
	    values.put("decay", item.score);
	    values.put("clickcount", item.count);
	    values.put("lastclick", item.lastTime);
	    values.put("type", item.getType());
	    values.put("title", item.getTitle());
	    values.put("addr", item.getAddr());
	    db.update("MainListItemTable", values, "tssid=?", whereArgs);  
	}

	
	/*
     ***********************************表情**********************************************
     */
	
	
	public long saveFaceImagePath(String imageName, String imagePath) {

		// Inserts without checking for an existing name, so repeated saves create duplicates and
		// getFaceImagePath returns whichever row the query yields first. Returns the row id, or -1
		// on failure.
		ContentValues values = new ContentValues();

		values.put("imagename", imageName);
		values.put("imagepath", imagePath);

		long updateCount = getWritableDatabase().insert(
				"faceImagepath", null, values);
		return updateCount;
	}

	public String getFaceImagePath(String imageName) {
		// Null when no row has the name or an SQLException occurs.
		Cursor cursor = null;
		String imagePath = null;
		try {
			cursor = getReadableDatabase().query("faceImagepath",
					new String[] { "imagepath" }, "imagename=?",
					new String[] { imageName }, null, null, null);

			if (cursor != null && cursor.moveToNext()) {
				imagePath = cursor.getString(0);
			}
		} catch (SQLException sqle) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return imagePath;
	}
	
	/**
	 * Removes every row with the name, covering duplicates left by repeated saves; errors are
	 * swallowed.
	 */
	public void deleteFaceImagePath(String imageName) {
		String[] whereArgs = new String[] { imageName };
		try {
			getWritableDatabase().delete("faceImagepath",
					"imagename=?", whereArgs);
		} catch (Exception e) {

		}
	}

	
	/**
	 * Inserts a version and image name pair and returns the new row id, or -1 if the insert fails.
	 */
	public long saveFaceNotExist(int ver, String imageName){
		ContentValues values = new ContentValues();

		values.put("ver", ver);
		values.put("imagename", imageName);
		long rowid = getWritableDatabase().insert(
				"faceInagenotexit", null, values);
		return rowid;
	}
	
	/**
	 * Changes the image name for rows with this version only; when none exist nothing is written,
	 * so saveFaceNotExist must be used first.
	 */
	public void updateFaceNotExist(int ver, String imageName){
		SQLiteDatabase db = getWritableDatabase();
		String[] whereArgs = new String[] { String.valueOf(ver) };
		ContentValues values = new ContentValues();
		values.put("imagename", imageName);
		db.update("faceInagenotexit", values,
				"ver=?", whereArgs);
	}
	
	public String getFaceNotExistImage(int ver){
		// Image name of the first row for the version, or null when there is none or an
		// SQLException occurs.
		Cursor cursor = null;
		String imageName = null;
		try {
			cursor = getReadableDatabase().query("faceInagenotexit",
					new String[] { "imagename" }, "ver=?",
					new String[] { String.valueOf(ver) }, null, null, null);

			if (cursor != null && cursor.moveToNext()) {
				imageName = cursor.getString(0);
			}
		} catch (SQLException sqle) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return imageName;
	}
}
