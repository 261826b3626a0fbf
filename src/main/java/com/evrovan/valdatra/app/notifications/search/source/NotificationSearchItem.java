/*
 * Wraps one launcher activity that matched an app search, together with the hit positions from the
 * native match.
 */
package com.evrovan.valdatra.app.notifications.search.source;

import android.content.pm.ResolveInfo;

import com.evrovan.valdatra.framework.bigram.NameMatchData;

import java.util.List;

public class NotificationSearchItem {
	private ResolveInfo resolveInfo;
	private int[] hitIndexes;
	private int[] hitLengths;
	
	private NotificationSearchItem(ResolveInfo resolveInfo) {
		this.resolveInfo = resolveInfo;
	}

	public ResolveInfo getResolveInfo() {
		return resolveInfo;
	}
	
	@Override
	public String toString() {
		// Identifies the item by its package name.
		return resolveInfo.activityInfo.packageName;
	}

	public static NotificationSearchItem create(NameMatchData match,
			List<ResolveInfo> launchers) {
		// The match's contact id is used as an index into the launcher list that the index was
		// built from; an id outside that list makes List.get throw.
		int contactId = match.getContactId();
		ResolveInfo resolveInfo = launchers.get(contactId);
		NotificationSearchItem item = new NotificationSearchItem(resolveInfo);
		item.hitIndexes = match.getHitIndex();
		item.hitLengths = match.getHitLength();
		return item;
	}
}
