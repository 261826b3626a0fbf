/*
 * Builds a snapshot of one contact from its contact id, with all the work done in the constructor.
 * It reads every phone data row for that id and adds each number with its type label as a JSON
 * object to phones. It takes displayName and extraInfo (the organization from ContactService) from
 * those rows, then fetches the photo. An exception inside the row loop ends reading and keeps
 * whatever was collected so far, and the cursor is closed in finally either way.
 */
package com.evrovan.valdatra.app.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.telephony.ContactService;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactInfo2 {

	public String displayName = "";
	public String extraInfo = "";
	public JSONArray phones = new JSONArray();
	public Bitmap photo = null;

	/**
	 * Field names used in each phone JSON object, for example {"number": ..., "type": ...}.
	 */
	static String numberKey = "number";
	static String typeKey = "type";

	public ContactInfo2(Context ctx, String contactId) {

		ContentResolver cr = ctx.getContentResolver();
		// 查询该联系人的全部电话号码
		Cursor pCursor = cr.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				null,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
				new String[] { contactId }, null);

		ContactService contacts = ServiceLocator.getInstance().getService(ContactService.class);

		try {
			if (pCursor != null && pCursor.moveToFirst()) {
				do {
					String stringPlace = pCursor
							.getString(pCursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					String strPhoneType = contacts.getTypeLabel(pCursor
							.getInt(pCursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)));
					// Written again on every row, so the name and organization from the last row
					// are the ones kept; the organization query repeats per row with the same id.
					displayName = pCursor
							.getString(pCursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
					extraInfo = queryExtraInfo(contactId);

					JSONObject phone = new JSONObject();
					phone.put(numberKey, stringPlace);
					phone.put(typeKey, strPhoneType);
					phones.put(phone);

				} while (pCursor.moveToNext());
			}
		} catch (Exception e) {

		} finally {
			if (pCursor != null) {
				pCursor.close();
			}
		}

		// Runs even when the cursor was null or empty, so a contact with no phone rows can still
		// get a photo.
		photo = contacts.getPhotoByName(contactId);
	}

	private String queryExtraInfo(String contactId) {
		return ServiceLocator.getInstance().getService(ContactService.class)
				.getOrganization(contactId);
	}

}
