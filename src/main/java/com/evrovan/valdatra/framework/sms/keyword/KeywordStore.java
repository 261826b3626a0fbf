package com.evrovan.valdatra.framework.sms.keyword;

import java.util.Collection;
import java.util.Map;

/**
 * Source of user black words, white words and weighted scoring entries for SMS filtering.
 */
public interface KeywordStore {

	/**
	 * @return The blacklist words collection which needs block
	 */
	Collection<String> getBlackKeywords();
	
	/**
	 * @return The whitelist words collection which needs to allow
	 */
	Collection<String> getWhiteKeywords();
	
	/**
	 * @return A collection of {@link KeywordEntry}.
	 */
	Collection<KeywordEntry> getEntries();

	/**
	 * @return A keyword-index map of {@link KeywordEntry}.
	 */
	Map<String, KeywordEntry> getEntryMap();

	/**
	 * Add a word to black list
	 */
	void addBlackKeyword(String keywords);
	
	/**
	 * Remove a word from blacklist
	 */
	void removeBlackKeyword(String keywords);
	
	/**
	 * Disable a keyword from block.
	 */
	void disableKeyword(String keywords);
}
