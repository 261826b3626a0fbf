package com.dramelix.sim;

import android.content.Context;
import android.text.TextUtils;

/**
 * Maps between a card (1 for the first SIM, 2 for the second) and its subscriber id (IMSI), as
 * read by DualSimUtil.getSubscriberIds.
 */
public final class SimSubscriberIds {

	private SimSubscriberIds() {
	}

	/** The IMSI of the card, or null when the card is unknown or the ids cannot be read. */
	public static String getSubscriberIdForCard(Context context, int card) {
		String[] ids = DualSimUtil.getSubscriberIds(context);
		if (ids == null || card < 1 || card > ids.length) {
			return null;
		}
		return ids[card - 1];
	}

	/** The card (1 or 2) holding that IMSI, or 0 when none does. */
	public static int getCardIndexForImsi(Context context, String imsi) {
		String[] ids = DualSimUtil.getSubscriberIds(context);
		if (ids == null || TextUtils.isEmpty(imsi)) {
			return 0;
		}
		for (int i = 0; i < ids.length; i++) {
			if (imsi.equals(ids[i])) {
				return i + 1;
			}
		}
		return 0;
	}
}
