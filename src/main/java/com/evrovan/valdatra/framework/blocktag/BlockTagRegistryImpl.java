/*
 * Keeps an in-memory map from tag text to type, filled in onInitialize from the BlockTagDao rows
 * whose flags equal 1. The two query methods call checkInit first and answer false when it returns
 * false. The two write methods go to the DAO first and then call setUnInited, so the loaded map no
 * longer counts as initialised.
 */
package com.evrovan.valdatra.framework.blocktag;

import com.evrovan.valdatra.core.database.DatabaseProvider;
import com.evrovan.valdatra.framework.init.AbstractInitializable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BlockTagRegistryImpl extends AbstractInitializable implements
		BlockTagRegistry {

	private BlockTagDao dao;
	/**
	 * Key is the tag text and value is its type. A tag stored twice keeps the type of the last row
	 * read.
	 */
	private Map<String, Integer> tagTypes = new HashMap<String, Integer>();

	public BlockTagRegistryImpl(DatabaseProvider databaseProvider) {
		dao = new BlockTagDao(databaseProvider);
	}

	@Override
	public boolean matchesTag(String text, int action) {
		String tag;
		if (this.checkInit()) {
			Iterator<String> iterator = tagTypes.keySet().iterator();
			// Scans the tags in HashMap order and stops at the first one that text contains. For
			// example, with tags {"ab"} the text "xaby" returns true.
			do {
				if (!iterator.hasNext())
					return false;
			} while (!text.contains(tag = iterator.next()));
			return true;
		}
		return false;
	}

	@Override
	public boolean containsType(int type, int flags) {
		if (!this.checkInit())
			return false;
		// Checks only the map values, so any loaded tag with this type gives true.
		return tagTypes.containsValue(type);
	}

	@Override
	public void add(String tag, int type, int flags) {
		dao.insert(new BlockTag(0, tag, type, flags));
		// The lock is taken only for resetting the initialised state, after the database write has
		// finished.
		synchronized (this) {
			setUnInited();
			return;
		}
	}

	@Override
	public void removeByType(int type) {
		dao.deleteByType(type);
		synchronized (this) {
			setUnInited();
			return;
		}
	}

	@Override
	public void onInitialize() throws Exception {
		// Clears the map first so that rows deleted from the database do not remain after a
		// reload.
		this.tagTypes.clear();
		for (BlockTag tag : dao
				.queryByFlags(1))
			tagTypes.put(tag.getTag(), tag.getType());

	}

	@Override
	public void onClearInitedState() {
		this.tagTypes.clear();
	}

}
