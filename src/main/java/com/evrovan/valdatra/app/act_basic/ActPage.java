/*
 * Fields only; ActClick reads title and turns each attach entry into a string.
 */
package com.evrovan.valdatra.app.act_basic;

import com.evrovan.valdatra.framework.acts.ActBase;

import org.json.JSONObject;

public class ActPage extends ActBase {
	public String title;
	public JSONObject[] attach;
	public int topMargin;
}
