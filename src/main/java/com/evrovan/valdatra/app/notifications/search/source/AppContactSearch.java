/*
 * Turns native name matches from the app-label index into NotificationSearchItem objects for the
 * result list. Each match id is resolved against the launcher activity list given at construction,
 * which must be the same list, in the same order, that the index was built from.
 */
package com.evrovan.valdatra.app.notifications.search.source;

import android.content.pm.ResolveInfo;

import com.evrovan.valdatra.framework.bigram.BigramSearchDB;
import com.evrovan.valdatra.framework.bigram.NameMatchData;
import com.evrovan.valdatra.framework.bigram.NativeSearch;

import java.util.ArrayList;
import java.util.List;

public class AppContactSearch extends NativeSearch {

	private List<ResolveInfo> launcherActivities;

	public AppContactSearch(int stackPtr, BigramSearchDB searcher,
			List<ResolveInfo> launcherActivities) {
		super(stackPtr, searcher);
		this.launcherActivities = launcherActivities;
	}

	@Override
	protected ArrayList<Object> parseResults(Object[] matches) {
		ArrayList<Object> results = new ArrayList<Object>();
		// A null array yields an empty list; each element is cast to NameMatchData.
		if (matches != null) {
			for (Object match : matches) {
				results.add(NotificationSearchItem.create(
						(NameMatchData) match, launcherActivities));
			}
		}
		return results;
	}
}
