/*
 * Serializable holder for one call or message entry: number, name, tag and an intercepted flag.
 */
package com.evrovan.valdatra.framework.incoming;

import java.io.Serializable;

public class CallItem implements Serializable {
	public String number;
	public String name;
	public boolean isIntercepted = false;
	public String tag;

	@Override
	public String toString() {
		return "[callItem:number" + number + ",name:" + name + "]";
	}
}
