/*
 * Contract for a tag registry: checking text against tags, asking whether a type is present, and
 * adding or removing entries.
 */
package com.evrovan.valdatra.framework.blocktag;

public interface BlockTagRegistry {

	boolean matchesTag(String text, int action);

	boolean containsType(int type, int flags);

	void add(String tag, int type, int flags);

	void removeByType(int type);


}
