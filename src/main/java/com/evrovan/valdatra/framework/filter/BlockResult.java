/*
 * Bundles a block flag with action and reason codes as public mutable fields.
 */
package com.evrovan.valdatra.framework.filter;

public class BlockResult {
	public boolean block;
	public int action;
	public int reason;
	public BlockResult(boolean block, int action, int reason){
		this.block = block;
		this.action = action;
		this.reason = reason;
	}
}
