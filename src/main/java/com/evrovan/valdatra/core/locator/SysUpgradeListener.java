package com.evrovan.valdatra.core.locator;

/** Told by ServiceLocator.checkSysUpgrade when the program starts under a new build code. */
public interface SysUpgradeListener {
	void onSysUpgraded(int currentBuild, int previousBuild);
}
