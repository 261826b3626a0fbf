/*
 * Keeps undelivered reports in a SQLite table named report and reads them back grouped by type.
 * insertReport adds one row. loadReports reads at most 15 rows ordered by type and groups them
 * into at most five types. buildItems then joins each group's contents into one ReportItem that
 * carries the group's row ids, which deleteReports removes once the caller has delivered the item.
 * The table is created in the constructor, so an instance can read and write as soon as it exists.
 */
package com.evrovan.valdatra.framework.report;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.evrovan.valdatra.core.database.BaseDatabase;
import com.evrovan.valdatra.core.database.DatabaseProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

class ReportDatabase extends BaseDatabase implements BaseColumns {
    /**
     * Maps one cursor row to a ReportRow. The _id column is looked up with getColumnIndex, unlike
     * the other two columns, which use the throwing variant.
     */
    private static final RowMapper rowMapper = new RowMapper() {
        @Override
        public Object map(Cursor cursor) {
            ReportRow row = new ReportRow();
            row.content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
            row.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
            row.id = cursor.getInt(cursor.getColumnIndex(_ID));
            return row; 
        }
    };
 
    public ReportDatabase(DatabaseProvider provider) {
        super(provider);
        // IF NOT EXISTS keeps stored rows when a later instance runs this against an existing
        // table.
        execute("CREATE TABLE IF NOT EXISTS report(_id INTEGER PRIMARY KEY,type INTEGER,content TEXT)");
    }
    
    /**
     * A null content is stored as the text "null", because String.valueOf turns a null object into
     * that string.
     */
    public void insertReport(int type, String content) {
        StringBuilder query = new StringBuilder();
        // single quotes are doubled so the content stays inside the SQL literal
        query.append("INSERT INTO report(type,content) VALUES (").append(type).append(",'").append(String.valueOf(content).replace("'", "''")).append("')");
        execute(query.toString());
    }

    public void deleteReports(int[] ids) {
        // Works through the database field directly, so nothing happens while it is null; a null
        // or empty id array also does nothing.
        if (database != null && ids != null && ids.length > 0) {
            StringBuilder buffer = null;
            for (int i = 0; i < ids.length; i++) {
                buffer = new StringBuilder();
                // One DELETE runs per id; an id with no matching row deletes nothing.
                buffer.append("DELETE FROM report WHERE _id=").append(ids[i]);
                database.execSQL(buffer.toString());
            }
        }
    }
    
    public ReportItem[] loadReports() {
        List<Object> results = new ArrayList<Object>(15);
        StringBuilder builder = new StringBuilder();
        // Ordering by type keeps rows of one type together, and the limit caps a load at 15 rows;
        // rows past it stay stored for a later load.
        builder.append("SELECT * FROM report ORDER BY type LIMIT 0,").append(15);
        queryList(builder.toString(), results, rowMapper);
        
        HashMap<String, ArrayList<ReportRow>> dataMap = new HashMap<String, ArrayList<ReportRow>>(5);
        if (results != null && results.size() > 0) {
            for (int i = 0; i < results.size(); i++) {
                ReportRow row = (ReportRow)results.get(i);
                // The type becomes a String key here; ReportManager parses it back with
                // Integer.parseInt.
                String key = row.type + "";
                if (dataMap.keySet().contains(key)) {
                    ArrayList<ReportRow> value = dataMap.get(key);
                    value.add(row);
                } else {
                    // Only the first five distinct types get a group. Rows of a sixth type are
                    // skipped but stay in the table, so they can come back in a later load once
                    // earlier rows are deleted.
                    if (dataMap.keySet().size() < 5) {
                        ArrayList<ReportRow> value = new ArrayList<ReportRow>();
                        value.add(row);
                        dataMap.put(key,value);
                    }
                }
            }
        }
        
        return buildItems(dataMap, "$#*");
    }
    
    private ReportItem[] buildItems(HashMap<String, ArrayList<ReportRow>> dataMap, String content) {
        // Every list placed in the map holds at least one row, so every slot of the array gets
        // filled; HashMap iteration decides the order of the items.
        ReportItem[] items = new ReportItem[dataMap.size()];
        // Each row's content is followed by the separator. For example, rows "a" and "b" of type 3
        // give the content "a$#*b$#*" and the ids of both rows.
        String splitter = "%s" + content;
        
        Set<String> keys = dataMap.keySet();
        if (keys != null && keys.size() > 0)  {
            int itemIndex = -1;
            StringBuilder builder = null;
            for (String key : keys) {                
                ArrayList<ReportRow> lstContent = dataMap.get(key);
                if (lstContent != null && lstContent.size() > 0) {
                    itemIndex++;

                    //aggregates rows with same type into one item
                    ReportItem item = new ReportItem();
                    builder = new StringBuilder();
                    int[] ids = new int[lstContent.size()];
                    for (int i=0;i<lstContent.size();i++) {
                        ReportRow row = lstContent.get(i);                        
                        builder.append(String.format(splitter, row.content));
                        ids[i] = row.id;
                    }    
                    item.content = builder.toString();
                    item.type = key;
                    // The item gets its own copy of the id array.
                    item.ids = ids.clone();
                    items[itemIndex] = item;
                }
            }
        }
        return items;        
    }
    
    private static final class ReportRow {
        private int id;
        private String content;
        private int type;
    }
}
