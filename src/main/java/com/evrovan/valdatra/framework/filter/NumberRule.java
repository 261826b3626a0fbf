/*
 * Holds one parsed rule line: the key, whether it matches as a prefix, its category text and its
 * type code.
 */
package com.evrovan.valdatra.framework.filter;

public class NumberRule {
	  public String prefix;
	  public boolean wildcard;
	  public String category;
	  public int code;
}
