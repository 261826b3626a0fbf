package com.evrovan.valdatra.framework.acts.schemes;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.valdatra.app.act_basic.ActClick;
import com.evrovan.valdatra.app.search.new_navigation.act_entity.YPCategory;
import com.evrovan.valdatra.app.search.new_navigation.act_entity.YPClickableItem;
import com.evrovan.valdatra.app.search.new_navigation.act_entity.YPEntity;

/**
 * Turns the app's links into Intents:
 * "inn://app.x.YActivity?k=v#more" opens com.evrovan.valdatra.app.x.YActivity with the query
 * values as extras and the part after '#' (another link, for the screen to dispatch) as
 * "act_extra"; "act://package/full.ClassName?k=v" opens that class; http and https links open in
 * the app's web page screen.
 */
public final class SchemeIntents {
	private static final String APP_PACKAGE = "com.sg.valdatra";
	private static final String INN = "inn://";
	private static final String ACT = "act://";
	private static final String WEB_PAGE = "com.evrovan.valdatra.app.search.main.ResultDetailActivity";

	private SchemeIntents() {
	}

	public static boolean isHttpUrl(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	/**
	 * Null when the link is empty or of no known scheme.
	 */
	public static Intent buildIntentForKey(String key) {
		return buildIntent(null, key, null, 0, "");
	}

	public static Intent buildIntent(Context context, String act, Bundle param, int flags, String title) {
		if (TextUtils.isEmpty(act)) {
			return null;
		}
		Intent intent;
		if (isHttpUrl(act)) {
			intent = buildIntentFromUri(act, title);
		} else if (act.startsWith(INN)) {
			intent = buildComponentIntent(APP_PACKAGE, "com.evrovan.valdatra.", act.substring(INN.length()));
		} else if (act.startsWith(ACT)) {
			String rest = act.substring(ACT.length());
			int slash = rest.indexOf('/');
			if (slash <= 0) {
				return null;
			}
			intent = buildComponentIntent(rest.substring(0, slash), "", rest.substring(slash + 1));
		} else {
			return null;
		}
		if (param != null) {
			intent.putExtras(param);
		}
		if (flags != 0) {
			intent.addFlags(flags);
		}
		return intent;
	}

	private static Intent buildComponentIntent(String packageName, String classPrefix, String target) {
		Intent intent = new Intent();
		String nested = null;
		int hash = target.indexOf('#');
		if (hash >= 0) {
			nested = target.substring(hash + 1);
			target = target.substring(0, hash);
		}
		int question = target.indexOf('?');
		if (question >= 0) {
			for (String pair : target.substring(question + 1).split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					intent.putExtra(pair.substring(0, equals), pair.substring(equals + 1));
				}
			}
			target = target.substring(0, question);
		}
		intent.setComponent(new ComponentName(packageName, classPrefix + target));
		if (!TextUtils.isEmpty(nested)) {
			intent.putExtra("act_extra", nested);
		}
		return intent;
	}

	/**
	 * Opens a web page in the app, titled with title.
	 */
	public static Intent buildIntentFromUri(String url, String title) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(APP_PACKAGE, WEB_PAGE));
		intent.putExtra("intent_url", url);
		intent.putExtra("intent_title", title);
		return intent;
	}

	/**
	 * Tells the opened screen where the click came from.
	 */
	public static void markTrackingExtras(Intent intent, String source) {
		if (intent != null && !TextUtils.isEmpty(source)) {
			intent.putExtra("source", source);
		}
	}

	public static String decodeAmpersands(String url) {
		return url == null ? null : url.replace("&amp;", "&");
	}

	/**
	 * Marks every click of the entity's categories with tag as its source.
	 */
	public static void dispatchEntity(String key, String tag, YPEntity entity) {
		if (entity != null && entity.categories != null) {
			for (YPCategory category : entity.categories) {
				dispatchCategory(key, tag, category);
			}
		}
	}

	public static void dispatchCategory(String key, String tag, YPCategory category) {
		if (category != null && category.items != null) {
			for (YPClickableItem item : category.items) {
				dispatchItem(key, tag, item);
			}
		}
	}

	public static void dispatchItem(String key, String tag, YPClickableItem item) {
		if (item != null) {
			ActClick click = item.click;
			if (click != null) {
				click.setSrc(tag);
			}
			dispatchCategory(key, tag, item.child_category);
		}
	}
}
