/*
 * Holds a margin array of doubles plus state and visible strings.
 */
package com.evrovan.valdatra.app.search.new_navigation.act_entity;

import com.evrovan.valdatra.framework.acts.ActBase;

public class YPProps extends ActBase {
	public double[] margin;
	public String state;
	public String visible;
}
