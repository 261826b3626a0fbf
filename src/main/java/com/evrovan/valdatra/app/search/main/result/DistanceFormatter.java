/*
 * Turns a distance in kilometres into display text: whole metres below 1, otherwise kilometres
 * with at most one fraction digit in the default locale's number format.
 */
package com.evrovan.valdatra.app.search.main.result;

import java.text.NumberFormat;

public class DistanceFormatter {

	public static String formatDistance(double distance) {
		String distanceStr;
		NumberFormat nf = NumberFormat.getNumberInstance();
		if (distance < 1) {
			// The cast truncates, so 0.4567 becomes "456m". For 1 and above, 2.36 gives "2.4km".
			distanceStr = (int) (distance * 1000) + "m";
		} else {
			nf.setMaximumFractionDigits(1);
			distanceStr = nf.format(distance) + "km";
		}
		return distanceStr;
	}
}
