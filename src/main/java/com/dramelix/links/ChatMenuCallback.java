/*
 * Receives link-tap and menu-result notifications from the link spans and menus.
 */
package com.dramelix.links;

public interface ChatMenuCallback
{
	void onPreShowPopMenu(LinkType type);
	void opsFinished(MenuAction action);
	void shortcutReplyClicked(String result, String number);
}
