/*
 * Pairs the package name of a map app with the URI to hand that app. Implemented by one class per
 * app, each holding its own coordinates and title.
 */
package com.evrovan.valdatra.app.search.detail.navigation;

public interface MapApp {
	String getPackageName();

	String buildUri();
}
