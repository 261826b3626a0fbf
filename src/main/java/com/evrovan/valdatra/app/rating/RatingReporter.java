/*
 * Keeps one pending rating request in shared preferences: the number, brand id, ratable flag and
 * promotion text. saveRatingState writes the request and RatingPrompter reads it back through the
 * getters.
 */
package com.evrovan.valdatra.app.rating;

import com.evrovan.valdatra.app.util.SharedPrefs;

public class RatingReporter {

	public static void saveRatingState(String number, int brandId, boolean isRatable, String prom) {
		SharedPrefs.getInstance().putString("rating_brand_number", number);
		SharedPrefs.getInstance().putInt("rating_brand_id", brandId);
		SharedPrefs.getInstance().putBoolean("rating_is_ratable", isRatable);
		SharedPrefs.getInstance().putString("rating_prom", prom);
	}

	/**
	 * Writes the same values the getters use as defaults, so after clearing, the getters read as
	 * if nothing had ever been saved.
	 */
	public static void clearRatingState() {
		SharedPrefs.getInstance().putString("rating_brand_number", "");
		SharedPrefs.getInstance().putInt("rating_brand_id", 0);
		SharedPrefs.getInstance().putBoolean("rating_is_ratable", false);
		SharedPrefs.getInstance().putString("rating_prom", "");
	}

	public static String getRatingNumber() {
		return SharedPrefs.getInstance().getString("rating_brand_number", "");
	}

	public static int getRatingBrandId() {
		return SharedPrefs.getInstance().getInt("rating_brand_id", 0);
	}

	public static boolean isRatable() {
		return SharedPrefs.getInstance().getBoolean("rating_is_ratable", false);
	}

	public static String getRatingPromotion() {
		return SharedPrefs.getInstance().getString("rating_prom", "");
	}
}
