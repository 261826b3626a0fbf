/*
 * Wraps an array of YPClickableItem entries in its hot field.
 */
package com.evrovan.valdatra.app.search.new_navigation.act_entity;

import com.evrovan.valdatra.framework.acts.ActBase;

public class YPHot extends ActBase {
	public YPClickableItem[] hot;
}
