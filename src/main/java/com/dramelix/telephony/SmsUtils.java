/*
 * Unrelated static phone helpers that share no state. One checks whether the screen is on through
 * PowerManager, and another opens the dialer with a number filled in. A third tests whether a
 * sound URI's last path segment matches the id of any notification ringtone or external audio
 * file. A fourth normalizes a number by stripping separators and a fixed prefix, using three
 * precompiled patterns.
 */
package com.dramelix.telephony;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.dramelix.util.Logger2;

import java.util.regex.Pattern;

/**
 * Phone-related helpers.
 */
public class SmsUtils {
    
    /**
     * Returns whether the screen is on.
     */
    public static boolean isScreenOn2(Context context) {
		boolean isScreenOn = false;
		Logger2.info("PhoneUtils", "isScreenOn");
		PowerManager powerManager = (PowerManager) context
			.getSystemService(Context.POWER_SERVICE);
		// The value is logged before it is returned.
		isScreenOn = powerManager.isScreenOn();
		if (isScreenOn == true) {
		    Logger2.info("PhoneUtils", "Screen On: "+isScreenOn);
		} else {
		    Logger2.info("PhoneUtils", "Screen On: "+isScreenOn);
		}
		return isScreenOn;
    }

    /**
     * phoneNum must be non-null, and an empty string does nothing. FLAG_ACTIVITY_NEW_TASK lets the
     * dial screen start from a Context that is not an Activity.
     */
    public static void callNumber(String phoneNum) {
		if (phoneNum.length() != 0) {
		    final String phoneNumAndTel = "tel:" + phoneNum;
		    final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumAndTel));
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    ServiceLocator.getInstance().getContext().startActivity(intent);
		}
    }
	
	 /**
     * check whether the ring uri we set is allive 
     * @param uri
     * @param context
     * @return
     */
    public static boolean isValidRingUri(String uri, Context context) {
		// Only the text after the last slash is compared, so a/b/42 gives 42; a string with no
		// slash is used whole.
		String uriId = uri.substring(uri.lastIndexOf("/") + 1);
	
		Logger2.error("PhoneUtils", "checkRingExist uri = "+uri);
		boolean ret = false;
		
		try
		{
		    // Method A
		    // Get all notification sounds in system

		    RingtoneManager m = new RingtoneManager(context);
		    m.setType(RingtoneManager.TYPE_NOTIFICATION);
		    Cursor cursor = m.getCursor();

		    // First pass, over the notification ringtones: column 0 of each row is compared as the
		    // id, and a match returns at once.
		    if (cursor.moveToFirst()) 
			{
	            while (!cursor.isAfterLast()) 
	            {
	                String idStr = cursor.getString(0);

	                if (idStr.equals(uriId))
	                {
						ret = true;
						Logger2.error("PhoneUtils", "checkRingExist true uriId = "+idStr);        
						return true;   
					}
	                cursor.moveToNext();
	            }
			}

		    // Method B
		    Cursor cursorB = context.getContentResolver().query(
											    Media.EXTERNAL_CONTENT_URI,  
											    null,
											    null,
											    null,
											    Media.TITLE_KEY);
	
		    // Second pass, over all external audio media: each _ID is compared in decimal form. An
		    // exception in either pass ends the search with false.
		    if (cursorB != null && cursorB.moveToFirst()) 
			{
	            while (!cursorB.isAfterLast()) 
	            {
	                String idStr = idStr = "" + cursorB.getInt(cursorB.getColumnIndexOrThrow(Media._ID));
	                if (idStr.equals(uriId))
	                {
						ret = true;
						Logger2.error("PhoneUtils", "checkRingExist true idStr = "+idStr);        
						return true;            
					}
	                cursorB.moveToNext();
	            }
			}
		}
		catch(Exception e) 
		{
	    	e.printStackTrace();
		}
		Logger2.error("PhoneUtils", "checkRingExist false ret = "+ret);        

		return ret;
    }

    private static final Pattern normalizePattern = Pattern.compile("(^(\\+86))|(\\s)|-");
    private static final Pattern prefixPattern = Pattern.compile("^(12520)");
    private static final Pattern fullNumberPattern = Pattern.compile("^(12520\\d{11})$");

    public static String stripPrefix(final String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        // Removes a leading +86, every whitespace character and every dash. For example, +86
        // 125-2013800138000 becomes 1252013800138000.
        String retval = normalizePattern.matcher(number).replaceAll("");
        // Only a string made of exactly 12520 followed by 11 digits loses the prefix. So
        // 1252013800138000 becomes 13800138000, while 12520123 is returned unchanged.
        if (fullNumberPattern.matcher(retval).matches()) {
            retval = prefixPattern.matcher(retval).replaceAll("");
        }
        return retval;
    }
}
