package com.evrovan.valdatra.app.bootstrap_ad;

import java.io.Serializable;

/** Base of the ad beans: what an ad slot holds. */
public class AdPlaceholder implements Serializable {
}
