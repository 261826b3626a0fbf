package com.evrovan.valdatra.framework.blocktag;

public interface BlockTagRegistry {

	/**
	 * True when the given text contains any registered tag.
	 */
	boolean matchesTag(String tag, int action);

	boolean containsType(int type, int incallReject);

	void add(String tag, int i, int incallReject);

	void removeByType(int typeAll);


}
