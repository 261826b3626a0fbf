/*
 * Holds one queued analytics event row with its decoded parameters.
 */
package com.evrovan.valdatra.app.flurry;

import java.util.Map;

public class FlurryEvent {
	public int id;
	public String title;
	public Map<String, String> params;
	public int attempts = 0;
}
