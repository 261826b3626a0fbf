/*
 * Decides a FilterDecision from sender number, content, pinyinContent and SIM id.
 */
package com.evrovan.valdatra.framework.filter;

public interface MessageFilter {

	FilterDecision filter(String phone, String content, String pinyinContent, int simid);
}
