/*
 * Holds one row of the tag table: its id, tag text, type and flags, all set once by the
 * constructor and read through getters.
 */
package com.evrovan.valdatra.framework.blocktag;

public class BlockTag {
	private int blockId = 0;
	private String tag;
	private int type;
	private int flags;

	public BlockTag(int blockId, String tag, int type, int flags) {
		this.blockId = blockId;
		this.tag = tag;
		this.type = type;
		this.flags = flags;
	}

	public String getTag() {
		return tag;
	}

	public int getType() {
		return type;
	}

	public int getFlags() {
		return flags;
	}

}
