package com.evrovan.valdatra.framework.recent;

import java.util.List;

/**
 * The tags the mark pop-up offers first, before the stored ones.
 */
public interface RecentTagStore {

	/** Null or empty when there are none. */
	List<String> getRecentTags();
}
