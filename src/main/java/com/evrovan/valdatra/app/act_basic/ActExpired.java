/*
 * Plain data holder: a click count and a settings key, no behavior.
 */
package com.evrovan.valdatra.app.act_basic;

import com.evrovan.valdatra.framework.acts.ActBase;

public class ActExpired extends ActBase {

	public int click_count;
	public String setting_key;
}
