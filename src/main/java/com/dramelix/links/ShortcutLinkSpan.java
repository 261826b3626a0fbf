/*
 * Clickable span over a recognised reply that passes its text and number to the callback instead
 * of showing a menu.
 */
package com.dramelix.links;

import android.view.View;

public class ShortcutLinkSpan extends LinkSpan
{
	private final boolean clickable;
	private final LinkMatch match;

	public ShortcutLinkSpan(boolean clickable, LinkMatch match)
	{
		this.clickable = clickable;
		this.match = match;
	}

	@Override
	public void onClick(View widget)
	{
		if (!clickable)
			return;
		if (!canHandleClick())
			return;
		
		// Without a callback a tap has no effect.
		if (listener == null)
			return;

		listener.onPreShowPopMenu(LinkType.ShortcutReply);
		listener.shortcutReplyClicked(match.content, match.number);
	}
}
