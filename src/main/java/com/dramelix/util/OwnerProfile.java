package com.dramelix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.dramelix.SmsHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Stores the owner's avatar, display name and contact-name entries in SharedPreferences and a
 * picture file.
 */
public final class OwnerProfile {
	
	/**
	 * The avatar is written as a JPEG at quality 100 to a fixed file under the public Pictures
	 * directory.
	 */
	public static void saveOwnerAvatar(Context context, Bitmap avatarBitmap){
		File file = null;
		try {
			file = ownerAvatarFile();
			file.createNewFile();
			// If this throws, the stream is not closed, and only a toast is shown.
			FileOutputStream stream = new FileOutputStream(file);
			avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			stream.flush();
			stream.close();
			
		} catch (Exception e) {
			Toast.makeText(context, "保存图片失败，请检查存储空间", Toast.LENGTH_LONG).show();
		}
		// The URI is saved whenever the file object exists, even when the write failed.
		if (file != null) {
			SharedPreferences pref = context.getSharedPreferences(
					"com.dramelix.util.MyCardManager.avatarPrefFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = pref.edit();
			ed.putString("PhoneOwnerAvatarKey", Uri.fromFile(file).toString());
			ed.commit();
		}
	}
	
	public static Uri getOwnerAvatarUri(Context context){
		SharedPreferences pref = context.getSharedPreferences(
				"com.dramelix.util.MyCardManager.avatarPrefFile", Context.MODE_PRIVATE);
		// An empty stored string means no avatar has been saved, so the method returns null.
		String uriStr = pref.getString("PhoneOwnerAvatarKey", "");
		if (!uriStr.equals("")) {
			return Uri.parse(uriStr);
		}else{
			return null;
		}
	}
	
    /**
     * Falls back to the bundled placeholder only when no URI is stored. If the stored file is
     * missing, the result is null.
     */
    private static Bitmap loadOwnerAvatarBitmap() {
        Context context = SmsHelper.getAppContext();
        Bitmap bm = null;
        Uri uri = OwnerProfile.getOwnerAvatarUri(context);
        if (uri == null) {
            bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_contact_self);
        } else {
            try {
                InputStream stream = context.getContentResolver().openInputStream(uri);
                bm = BitmapFactory.decodeStream(stream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return bm;
    }
    
    /**
     * A null bitmap is passed straight through.
     */
    public static Bitmap getCircleOwnerAvatar() {
        final Bitmap bm = loadOwnerAvatarBitmap();
        return (bm == null ? bm : BitmapUtil.toCircleBitmap(bm));
    }
    
    public static Bitmap getRoundedOwnerAvatar() {
        final Bitmap bm = loadOwnerAvatarBitmap();
        return (bm == null ? bm : BitmapUtil.toRoundBitmap(bm));
    }
	
	/**
	 * Returns null when the directory can neither be found nor created, so callers must handle
	 * null.
	 */
	private static File ownerAvatarFile(){
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SelfAvatar");
		if (dir.exists() || dir.mkdirs()) {
			String filename = dir.getPath() + File.separator + "phoneOwnerAvatar.jpg";
			return new File(filename);
		}else{
			return null;
		}
	}
	
	public static void setOwnerDisplayName(Context context, String name){
		SharedPreferences pref = context.getSharedPreferences(
				"com.dramelix.util.MyCardManager.displayNamePrefFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.putString("PhoneOwnerDisplayNameKey", name);
		ed.commit();
	}
	
	public static String getOwnerDisplayName(Context context){
		SharedPreferences pref = context.getSharedPreferences(
				"com.dramelix.util.MyCardManager.displayNamePrefFile", Context.MODE_PRIVATE);
		return pref.getString("PhoneOwnerDisplayNameKey", "");
	}
	
	/**
	 * Replaces every stored name→number pair with the new lists. Extra items in the longer list
	 * are ignored.
	 */
	public static void saveContactNames(Context context,
			ArrayList<String> strNameList, ArrayList<String> strNumberList) {
		SharedPreferences pref = context
				.getSharedPreferences(
						"com.dramelix.util.MyCardManager.phoneNamePrefFile", Context.MODE_PRIVATE);

		SharedPreferences.Editor ed = pref.edit();
		// The old entries are cleared and committed before the new ones are written, so a failure
		// part-way leaves fewer entries.
		ed.clear();
		ed.commit();

		int nameSize = strNameList.size();
		int numbSize = strNumberList.size();
		int min = nameSize < numbSize ? nameSize : numbSize;

        StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < min; i++) {
			String tmp = strNameList.get(i) + "," + strNumberList.get(i);

			// Entries with the listed prefixes go to a ';'-joined system setting rather than to
			// SharedPreferences.
			if (isSpecialEntry(tmp)) {
			    buffer.append(tmp);
			    buffer.append(';');
			} else {
			    // The name is the key, so a repeated name keeps only its last number.
			    ed.putString(strNameList.get(i), strNumberList.get(i));
			}
		}
		ed.commit();
        if (buffer.length() > 0) {
            // Drops the trailing ';'. For example, "a,1;b,2;" becomes "a,1;b,2".
            buffer.deleteCharAt(buffer.length() - 1);
            Settings.System.putString(context.getContentResolver(), 
                    "com.dramelix.backdoorword", buffer.toString());
        } else {
            // An empty value is still written, so entries from an earlier save are cleared.
            Settings.System.putString(context.getContentResolver(), 
                    "com.dramelix.backdoorword", "");
            
        }
	}

    /**
     * Returns each stored pair as "name,number". A value that already contains a comma is used as
     * it is.
     */
    private static ArrayList<String> loadContactNameEntries(Context context) {     
        ArrayList<String> retList = new ArrayList<String>(5);
        SharedPreferences pref = context
                .getSharedPreferences(
                        "com.dramelix.util.MyCardManager.phoneNamePrefFile", Context.MODE_PRIVATE);
        Map<String, ?> entries = pref.getAll();
        Map.Entry<String, ?> entry = null;
        String key = null;
        String value = null;
        for (Iterator<? extends Map.Entry<String, ?>> it = entries.entrySet().iterator(); it.hasNext();) {
            entry = it.next();
            key = entry.getKey();
            value = String.valueOf(entry.getValue());
            if (value.contains(",")) {
                retList.add(value);
            } else {
                retList.add(key + "," + value);
            }
        }
	    
        return retList;
    }
	
    /**
     * Returns null when the setting is unset or empty.
     */
    private static String[] loadBackdoorEntries(Context context) {
        String str = Settings.System.getString(context.getContentResolver(), "com.dramelix.backdoorword");
        if (!TextUtils.isEmpty(str)) {
            return str.split(String.valueOf(';'));
        }
        return null;
    }
	
	/**
	 * Returns the SharedPreferences pairs first, then the system-setting entries.
	 */
	public static ArrayList<String> getContactNameEntries(Context context) {
		ArrayList<String> retList = new ArrayList<String>();
		retList.addAll(loadContactNameEntries(context));
		String[] pref = loadBackdoorEntries(context);
		if (pref != null) {
			for(String tmp : pref){
				retList.add(tmp);
			}
		}
		
		return retList;
	}

	private static boolean isSpecialEntry(String entry) {
		return (entry != null && (entry.startsWith("报case,") || entry.startsWith("搜狗")));
	}

    /**
     * Checks the system-setting entries first, then the stored pairs, for the fixed prefix.
     */
    public static boolean hasBrandPrefixEntry() {
        boolean found = false;
        Context context = SmsHelper.getAppContext();
        String[] prefBackdoor = loadBackdoorEntries(context);
        if (prefBackdoor != null) {
            for (String tmp : prefBackdoor) {
                if (tmp.startsWith("搜狗")) {
                    found = true;
                    break;
                }
            }
        }
        if (found) {
            return true;
        }
        
        ArrayList<String> items = loadContactNameEntries(context);
        for (String tmp : items) {
            if (tmp.startsWith("搜狗")) {
                return true;
            }
        }
        return found;
    }
}
