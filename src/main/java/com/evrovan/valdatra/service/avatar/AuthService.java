package com.evrovan.valdatra.service.avatar;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;

import com.evrovan.valdatra.app.avatar.WeiboAccountStore;
import com.evrovan.valdatra.app.startup.RequestRegistry;
import com.evrovan.valdatra.core.database.BaseDatabase;
import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.codec.HttpCallback;
import com.evrovan.valdatra.framework.network.AppInfo;
import com.evrovan.valdatra.framework.telephony.ContactService;
import com.evrovan.valdatra.framework.telephony.NumberLookup;
import com.evrovan.valdatra.framework.telephony.region.ContactInfo;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The avatars of numbers, kept in table avatar_user: the contacts' Weibo avatars that the avatar
 * server matches to their numbers (refresh), the ones the user sets, and the user's own photo, which
 * becomes theirs once the avatar server has bound their phone number to their Weibo account
 * (bindPhone; the answer goes out as the broadcast {@link #ACTION_AUTH_RESULT} with "result" 1 bound,
 * 0 refused, 2 no answer).
 */
public class AuthService extends BaseDatabase {
	public static final String ACTION_AUTH_RESULT = "auth.AuthActivity.AuthReceiver";
	private static final String TABLE = "avatar_user";

	private final Context context;
	private final List<AvatarUser> results = new ArrayList<AvatarUser>();
	private volatile boolean stopped;
	private AvatarUser pendingOwn;
	private String pendingNumber;

	public AuthService(Context context, DatabaseProvider provider) {
		super(provider);
		this.context = context;
		execute("CREATE TABLE IF NOT EXISTS " + TABLE + " (number TEXT PRIMARY KEY, weibo_id TEXT, weibo_name TEXT, "
				+ "weibo_info TEXT, vip INTEGER DEFAULT 0, source INTEGER DEFAULT 0, image BLOB)");
	}

	/** The stored avatar of number; a user without a picture when there is none. */
	public synchronized AvatarUser getUser(String number) {
		AvatarUser user = new AvatarUser(number);
		Cursor c = database.query(TABLE, null, "number = ?", new String[] { String.valueOf(number) }, null, null, null);
		try {
			if (c.moveToFirst()) {
				read(c, user);
			}
		} finally {
			c.close();
		}
		return user;
	}

	private static void read(Cursor c, AvatarUser user) {
		user.weiboId = c.getString(c.getColumnIndexOrThrow("weibo_id"));
		user.weiboName = c.getString(c.getColumnIndexOrThrow("weibo_name"));
		user.weiboInfo = c.getString(c.getColumnIndexOrThrow("weibo_info"));
		user.vip = c.getInt(c.getColumnIndexOrThrow("vip")) != 0;
		user.sourceType = c.getInt(c.getColumnIndexOrThrow("source"));
		user.image = c.getBlob(c.getColumnIndexOrThrow("image"));
	}

	private synchronized void store(AvatarUser user) {
		ContentValues values = new ContentValues();
		values.put("number", user.getNumber());
		values.put("weibo_id", user.weiboId);
		values.put("weibo_name", user.weiboName);
		values.put("weibo_info", user.weiboInfo);
		values.put("vip", user.vip ? 1 : 0);
		values.put("source", user.sourceType);
		values.put("image", user.image);
		database.replace(TABLE, null, values);
	}

	public boolean hasAvatar(AvatarUser user) {
		return user != null && user.image != null;
	}

	/** Stored avatars that came from Weibo. */
	public synchronized int getWeiboAvatarCount() {
		return queryIntOrZero("SELECT COUNT(*) FROM " + TABLE + " WHERE weibo_id IS NOT NULL AND image IS NOT NULL");
	}

	/** Every stored contact avatar, the user's own left out. */
	public synchronized List<AvatarUser> loadUsers() {
		List<AvatarUser> users = new ArrayList<AvatarUser>();
		Cursor c = database.query(TABLE, null, "source != 3", null, null, null, "weibo_name");
		try {
			while (c.moveToNext()) {
				AvatarUser user = new AvatarUser(c.getString(c.getColumnIndexOrThrow("number")));
				read(c, user);
				users.add(user);
			}
		} finally {
			c.close();
		}
		return users;
	}

	/** What the last refresh has found so far. */
	public synchronized List<AvatarUser> getResults() {
		return new ArrayList<AvatarUser>(results);
	}

	public synchronized void clearResults() {
		results.clear();
	}

	public void prepareRefresh() {
		stopped = false;
	}

	/** Stops a refresh that is running; it reports nothing more. */
	public void stopLoading() {
		stopped = true;
	}

	/** The user picked a picture for number. */
	public void saveAvatar(String number, byte[] image) {
		AvatarUser user = getUser(number);
		user.image = image;
		user.sourceType = 2;
		store(user);
	}

	/** Puts number's stored avatar in place of the one the last refresh found. */
	public synchronized void updateAvatar(String number) {
		AvatarUser stored = getUser(number);
		for (int i = 0; i < results.size(); i++) {
			if (results.get(i).getNumber().equals(number)) {
				results.set(i, stored);
			}
		}
	}

	/** Sends number's avatar to the avatar server, off the main thread. */
	public void syncAvatar(final String number) {
		final AvatarUser user = getUser(number);
		if (user.image == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> form = new HashMap<String, String>();
				form.put("uid", WeiboAccountStore.getInstance().getUserId());
				form.put("number", number);
				form.put("image", Base64.encodeToString(user.image, Base64.NO_WRAP));
				try {
					post(RequestRegistry.avatarSync, form);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, "AvatarSync").start();
	}

	/**
	 * Asks the avatar server which contacts have Weibo avatars and fetches them, off the main thread.
	 */
	public void refresh(final AvatarRefreshListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					int found = load(listener);
					if (!stopped) {
						listener.onFinished(found);
					}
				} catch (IOException e) {
					if (!stopped) {
						listener.onFailed();
					}
				} catch (JSONException e) {
					if (!stopped) {
						listener.onFailed();
					}
				}
			}
		}, "AvatarRefresh").start();
	}

	private int load(AvatarRefreshListener listener) throws IOException, JSONException {
		NumberLookup numbers = ServiceLocator.getInstance().getService(NumberLookup.class);
		Set<String> asked = new LinkedHashSet<String>();
		for (ContactInfo contact : ServiceLocator.getInstance().getService(ContactService.class).getContacts()) {
			for (String each : contact.getNumbers()) {
				String number = numbers.lookupByNumber(each).getNumber();
				if (!TextUtils.isEmpty(number)) {
					asked.add(number);
				}
			}
		}
		Map<String, String> form = new HashMap<String, String>();
		form.put("uid", WeiboAccountStore.getInstance().getUserId());
		form.put("numbers", TextUtils.join(",", asked));
		JSONArray matches = new JSONArray(post(RequestRegistry.avatarMatch, form));
		int found = 0;
		for (int i = 0; i < matches.length() && !stopped; i++) {
			JSONObject match = matches.getJSONObject(i);
			AvatarUser user = getUser(match.getString("number"));
			user.weiboId = match.optString("weiboId", null);
			user.weiboName = match.optString("weiboName", null);
			user.weiboInfo = match.optString("weiboInfo", null);
			user.vip = match.optBoolean("vip");
			byte[] image = download(match.optString("image", null));
			// A picture the user set stays; a contact's Weibo one comes in.
			if (image != null && user.sourceType != 2) {
				user.image = image;
				user.sourceType = 1;
			}
			store(user);
			if (user.image != null) {
				found++;
				synchronized (this) {
					results.add(user);
				}
			}
			listener.onProgress((i + 1) * 100 / matches.length());
		}
		return found;
	}

	private static byte[] download(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		try {
			HttpResponse response = ServiceLocator.getInstance().getService(HttpClient2.class).execute(URI.create(url));
			if (response.getStatusLine().getStatusCode() != 200) {
				return null;
			}
			InputStream in = response.getEntity().getContent();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException | IllegalArgumentException e) {
			return null;
		}
	}

	private static String post(String request, Map<String, String> form) throws IOException {
		AppInfo info = RequestRegistry.getInstance().getItem(request).getUrl();
		try {
			return ServiceLocator.getInstance().getService(HttpClient2.class).postFormText(
					new URI(info.getScheme(), info.getHost(), info.getPath(), null, null), form, new HttpCallback());
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}

	/** The user's own photo, which becomes their number's avatar once the number is bound. */
	public void setAvatar(int sourceType, byte[] image) {
		pendingOwn = new AvatarUser("");
		pendingOwn.sourceType = sourceType;
		pendingOwn.image = image;
	}

	/** Asks the avatar server to bind number to the Weibo account uid, off the main thread. */
	public void bindPhone(final String uid, final String number) {
		pendingNumber = number;
		new Thread(new Runnable() {
			@Override
			public void run() {
				int result;
				Map<String, String> form = new HashMap<String, String>();
				form.put("uid", uid);
				form.put("number", number);
				try {
					result = "ok".equals(post(RequestRegistry.avatarBind, form)) ? 1 : 0;
				} catch (IOException e) {
					result = 2;
				}
				Intent answer = new Intent(ACTION_AUTH_RESULT);
				answer.setPackage(context.getPackageName());
				answer.putExtra("result", result);
				context.sendBroadcast(answer);
			}
		}, "AvatarBind").start();
	}

	/** The bound number is the user's own: it keeps the photo they chose. */
	public void saveAuthState() {
		if (TextUtils.isEmpty(pendingNumber)) {
			return;
		}
		WeiboAccountStore.getInstance().setMyNumber(pendingNumber);
		if (pendingOwn != null) {
			AvatarUser own = getUser(pendingNumber);
			own.image = pendingOwn.image;
			own.sourceType = pendingOwn.sourceType;
			store(own);
		}
	}

	/** Sends the user's own avatar, now bound, to the avatar server. */
	public void notifyAuthSuccess() {
		if (!TextUtils.isEmpty(pendingNumber)) {
			syncAvatar(pendingNumber);
		}
		pendingOwn = null;
	}
}
