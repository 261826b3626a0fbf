/*
 * Base for popup menus shown for a tapped link. It gives subclasses the match's prefix, content
 * and full text, and holds the listener to notify.
 */
package com.dramelix.links;

abstract class LinkMenu
{
	public final float dimAlpha = 0.67f;
	public final int shadowAlpha = 51;

	private final LinkMatch match;
	private final ChatMenuCallback listener;

	LinkMenu(LinkMatch match, ChatMenuCallback listener)
	{
		this.match = match;
		this.listener = listener;
	}

	final void reportOperation(MenuAction action)
	{
		if (listener != null)
		{
			listener.opsFinished(MenuAction.Copy);
		}
	}

	final String getPrefix()
	{
		return match.prefix;
	}

	final String getContent()
	{
		return match.content;
	}

	/**
	 * A false hasPrefix hides a default scheme that was added, so the result is just the matched
	 * body.
	 */
	final String getFullText()
	{
		return match.hasPrefix ? match.prefix + match.content : match.content;
	}

	abstract void showMenu();
}
