package com.dramelix.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.Telephony.TextBasedSmsColumns;

import com.dramelix.smsmms.ContactRecord;
import com.dramelix.smsmms.ContactRepository;
import com.dramelix.smsmms.MessageItem;

import java.util.Vector;

public class SmsSearcher {

	/**
	 * Adds SMS rows whose body contains key, newest first, to searchResults. Rows of type 3 are
	 * skipped.
	 */
	public static void searchSmsByKeyword(Context context,String key,Vector<MessageItem> searchResults,boolean getAll) {
		try {
			ContentResolver contentResolver = context.getContentResolver();
			String[] projection = new String[] { "_id", "address", "person",
					"body", "date", "type", "thread_id","read"};
			// The key is passed as an argument, not joined into the SQL. Any % or _ inside it
			// still acts as a LIKE wildcard.
			String[] selectionArgs = new String[] { "%" + key + "%" };
			String where = "body like ?";
			Uri uri = Uri.parse("content://sms/");

			Cursor cur = contentResolver.query(uri, projection, where, selectionArgs,
					"date desc");
			try {
				if (cur != null && cur.moveToFirst()) {
					int id;
					String name;
					String phoneNumber;
					String body;
					long d;
					int thread_id;
					int type = 1;
					boolean read = true;
					int index_id = cur.getColumnIndex("_id");
					int index_Person = cur.getColumnIndex("person");
					int index_Phone = cur.getColumnIndex("address");
					int index_Body = cur.getColumnIndex("body");
					int index_Date = cur.getColumnIndex("date");
					int index_Type = cur.getColumnIndex("type");
					int index_thread = cur.getColumnIndex("thread_id");
					int index_read = cur.getColumnIndex("read");

					do {
						id = cur.getInt(index_id);
						name = cur.getString(index_Person);
						phoneNumber = cur.getString(index_Phone);
						body = cur.getString(index_Body);
						// Date and thread id are read as strings and parsed. A parse failure ends
						// the whole search through the catch below.
						d = Long.parseLong(cur.getString(index_Date));
						thread_id = Integer.parseInt(cur.getString(index_thread));
						type = cur.getInt(index_Type);
						
						if(cur.getInt(index_read) == 1){
							read = true;	
						}else{
							read = false;
						}
						
						// The display name is chosen from the contact matched by person id, then
						// the contact matched by number, then the raw address.
						if (name != null ){
							ContactRecord info = ContactRepository.getInstance().getById(
									Integer.parseInt(name));
							if (info != null && info.name != null) {
								name = info.name;
							} else {
								ContactRecord contact = ContactRepository.getInstance()
										.getByNumber(phoneNumber);
								if (contact != null && contact.name != null) {
									name = contact.name;
								} else {
									name = phoneNumber;
								}
							}
						}else{
							ContactRecord contact = ContactRepository.getInstance()
									.getByNumber(phoneNumber);
							if (contact != null && contact.name != null) {
								name = contact.name;
							}else{
								name = phoneNumber;
							}
						}
						
						MessageItem newMsg = new MessageItem(name, phoneNumber, body, d, type,  thread_id, id);

						// continue in a do/while still runs moveToNext, so skipping a row does not
						// stop the loop.
						if(type == TextBasedSmsColumns.MESSAGE_TYPE_DRAFT){
							continue;
						}else{
							searchResults.add(newMsg);
							if(!getAll){
								// Without getAll, the loop stops once the list holds more than 3
								// items, counting any items already in it.
								if(searchResults.size() > 3){
									break;
								}
							}
						}
					} while (cur.moveToNext());

					// The cursor is closed here after a full loop, and otherwise in the finally
					// below.
					if (cur != null) {
						cur.close();
						cur = null;
					}
				}
			} catch (Exception e) {
				Logger2.debug("SearchSmsByKey err", e.getMessage());
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		} catch (SQLiteException ex) {
			Logger2.debug("SQLiteException in getSmsInPhone", ex.getMessage());
		}
	}
	
	/**
	 * Returns the contact name found by person id, then by number, and otherwise returns the
	 * address. Person must parse as an int.
	 */
	public static String resolveDisplayName(String person, String address) {
        String display = null;
        if (person != null){
            ContactRecord info = ContactRepository.getInstance().getById(Integer.parseInt(person));
            if (info != null && info.name != null) {
                display = info.name;
            } else {
                ContactRecord contact = ContactRepository.getInstance().getByNumber(address);
                if (contact != null && contact.name != null) {
                    display = contact.name;
                }
            }
        } else {
            ContactRecord contact = ContactRepository.getInstance().getByNumber(address);
            if (contact != null && contact.name != null) {
                display = contact.name;
            }
        }
        if (display == null) {
            display = address;
        }
	    return display;
	}
	
}
