/*
 * Adds nothing to ChooseCityActivity; it gives ChooseCityInNotificationActivity a separate
 * activity class to launch.
 */
package com.evrovan.valdatra.app.notifications.search;

import com.evrovan.valdatra.app.search.city.ChooseCityActivity;

public class ChooseCityActivitySingleTask extends ChooseCityActivity {
	
}
