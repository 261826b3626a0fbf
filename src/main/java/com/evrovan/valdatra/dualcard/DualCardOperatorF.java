package com.evrovan.valdatra.dualcard;

/**
 * Always reports unavailable. Every other behaviour is inherited.
 */
public class DualCardOperatorF extends DualCardOperator {
	
	@Override
	public boolean isAvailable() {
		return false;
	}

}
