/*
 * Small mutable holder types with public fields, letting one value be shared and updated across
 * calls; Triple adds nothing to Pair.
 */
package com.dramelix.util;

public final class ListLoadHelper {

	public static class LoadFlags {
		public LoadFlags(boolean v) {
			this.value = v;
		}
		public boolean value;
	}

	public static class IntRef {
		public IntRef(int v) {
			this.value = v;
		}
		public int value;
	}

	public static class LoadCounter {
		public LoadCounter(long v) {
			this.value = v;
		}
		public long value;
	}

	public static class Pair<A,B> {
		public A first;
		public B second;
	}

	public static class Triple<A,B,C> extends Pair<A, B> {
	}

}
