/*
 * Keeps subscription items in one database table of seven columns and maps its rows to
 * SubscribeItem objects. The constructor creates the table if needed; after that, callers insert
 * items, list all rows or only unread ones, and clear the unread flag. Each public method is
 * synchronized on the DAO, so inserts from the executor and reads from the UI do not interleave
 * through this instance. An unread value of 1 marks a row as not yet seen.
 */
package com.evrovan.valdatra.app.subscription.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.evrovan.valdatra.app.subscription.entity.SubscribeItem;
import com.evrovan.valdatra.core.database.BaseDatabase;
import com.evrovan.valdatra.core.database.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionDao extends BaseDatabase
{
private static final String SUBSCRIPTIONS_TABLE = "subscriptions";
private static final String CREATE_TABLE_SQL;
static {
	String idCol = "_id";
	String titleCol = "title";
	String descCol = "desc";
	String iconCol = "icon_url";
	String actCol = "act";
	String timeCol = "rece_time";
	String unreadCol = "unread";
	StringBuilder builder = new StringBuilder();
	// _id is assigned by the database, which is why inserts leave it out.
	builder.append("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
	builder.append("%s TEXT,");
	builder.append("%s TEXT,");
	builder.append("%s TEXT,");
	builder.append("%s TEXT, %s INTEGER, %s INTEGER)");
	
	CREATE_TABLE_SQL = String.format(builder.toString(),
			SUBSCRIPTIONS_TABLE, idCol, titleCol, descCol, iconCol, actCol, timeCol, unreadCol);
}

/**
 * Columns are looked up by name, so the mapping holds for the select * queries whatever the column
 * order.
 */
private static BaseDatabase.RowMapper cursorMapper = new RowMapper()
{	
	@Override
	public Object map(Cursor cursor)
	{
		long id = cursor.getLong(cursor.getColumnIndex("_id"));
		String title = cursor.getString(cursor.getColumnIndex("title"));
		String desc = cursor.getString(cursor.getColumnIndex("desc"));
		String iconUrl = cursor.getString(cursor.getColumnIndex("icon_url"));
		String act = cursor.getString(cursor.getColumnIndex("act"));
		long receTime = cursor.getLong(cursor.getColumnIndex("rece_time"));
		int unread = cursor.getInt(cursor.getColumnIndex("unread"));
		SubscribeItem result = new SubscribeItem();
		result._id = id;
		result.act = act;
		result.desc = desc;
		result.icon_url  = iconUrl;
		result.recev_time = receTime;
		result.title = title;
		result.unread = unread;
		return result;
	}
};

public SubscriptionDao(DatabaseProvider databaseProvider)
{
	super(databaseProvider);
	// IF NOT EXISTS means a repeated construction leaves an existing table and its rows alone.
	this.execute(CREATE_TABLE_SQL);
}

/**
 * Rows whose unread value is anything other than 1 are left out.
 */
private static final String QUERY_UNREAD_SQL = String.format("select * from %s where %s=1",
		SUBSCRIPTIONS_TABLE, "unread");
public synchronized List<SubscribeItem> queryUnread()
{
	List<SubscribeItem> list = new ArrayList<SubscribeItem>();
	this.queryList(QUERY_UNREAD_SQL, list, cursorMapper);
	return list;
}

private static final String QUERY_ALL_SQL = String.format(
		"select * from %s", SUBSCRIPTIONS_TABLE);
public synchronized List<SubscribeItem> queryAll()
{
	List<SubscribeItem> list = new ArrayList<SubscribeItem>();
	this.queryList(QUERY_ALL_SQL, list, cursorMapper);
	return list;
}

private final String INSERT_SQL;
{
	StringBuilder builder = new StringBuilder();
	List<String> placeHolderStr = new ArrayList<String>();
	// Six placeholders, one per listed column; the argument array in insert must keep the same
	// count and order.
	for(int i=0; i<6; i++)
		placeHolderStr.add("?");
	builder.append("INSERT INTO %s (%s, %s, %s,%s, %s, %s) VALUES (");
	builder.append(TextUtils.join(", ", placeHolderStr));
	builder.append(")");
	INSERT_SQL = String.format(
			builder.toString(),
			SUBSCRIPTIONS_TABLE,
			"title", "desc", "icon_url", "act", "rece_time", "unread");
}
public synchronized void insert(SubscribeItem item)
{
	this.executeWithArgs(INSERT_SQL, new Object[]{item.title, item.desc, item.icon_url, item.act, item.recev_time, item.unread});
}

/**
 * There is no WHERE clause, so one call sets unread to 0 on every row.
 */
private final String MARK_READ_SQL = String.format("UPDATE %s SET %s=? ",
		SUBSCRIPTIONS_TABLE,
		"unread");
public synchronized void markAllRead()
{
	executeWithArgs(MARK_READ_SQL, new Object[]{0});
}

}
