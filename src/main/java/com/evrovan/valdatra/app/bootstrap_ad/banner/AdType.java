package com.evrovan.valdatra.app.bootstrap_ad.banner;

/** The ad slots: the boot screen, the yellow-page list and a yellow-page detail. */
public enum AdType {
	SPLASH, LIST, DETAIL
}
