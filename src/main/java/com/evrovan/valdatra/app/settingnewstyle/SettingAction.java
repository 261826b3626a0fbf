/*
 * Callback that a settings list item runs when its row is tapped.
 */
package com.evrovan.valdatra.app.settingnewstyle;

public interface SettingAction {
	/**
	 * 执行操作
	 */
	void execute();
}
