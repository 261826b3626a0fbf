/*
 * Holds a header's desc and title strings together with an ActIcon logo.
 */
package com.evrovan.valdatra.app.search.new_navigation.act_entity;

import com.evrovan.valdatra.app.act_basic.ActIcon;
import com.evrovan.valdatra.framework.acts.ActBase;

public class YPHeader extends ActBase {
	public String desc;
	public String title;
	public ActIcon logo;
}
