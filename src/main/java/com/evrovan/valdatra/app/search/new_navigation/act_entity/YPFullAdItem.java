/*
 * Couples an ActExpired value with a YPClickableItem held in the field spelled backgroud.
 */
package com.evrovan.valdatra.app.search.new_navigation.act_entity;

import com.evrovan.valdatra.app.act_basic.ActExpired;
import com.evrovan.valdatra.framework.acts.ActBase;

public class YPFullAdItem extends ActBase {
	public ActExpired expired;
	public YPClickableItem backgroud;
}
