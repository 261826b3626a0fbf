/*
 * A data holder on ActBase with a note and an array of service groups.
 */
package com.evrovan.valdatra.app.search.new_main.service.base.entity;

import com.evrovan.valdatra.framework.acts.ActBase;

public class DisplayAllServicePage extends ActBase {
	public String note;
	public ServiceGroup[] categories;
}
