package com.dramelix.links;

import android.content.Context;
import android.text.Spannable;
import android.util.Patterns;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Web addresses in message text: finds them (LinkHighlighter's WebAddr rule) and marks each as a
 * WebLinkSpan that opens WebMenu, as PhoneLinks does for numbers.
 */
public class KeyboardStateListener
{
	public static final String[] WEB_SCHEMES =
	{ "http://", "https://", "rtsp://" };

	public static ArrayList<LinkMatch> findWebLinks(Spannable spannable)
	{
		ArrayList<LinkMatch> links = new ArrayList<LinkMatch>();
		LinkHighlighter.collectMatches(links, spannable, Patterns.WEB_URL, WEB_SCHEMES, null, null, LinkType.WebAddr);
		return links;
	}

	public static void applyWebLinks(ChatMenuCallback callback, TextView view,
			Spannable spannable, ArrayList<LinkMatch> links, boolean clickable, String color)
	{
		Context context = view.getContext();
		for (LinkMatch link : links)
		{
			if (link.type == LinkType.WebAddr)
			{
				WebLinkSpan span = new WebLinkSpan(clickable, link, context, view);
				span.setListener(callback);
				span.setColor(color);
				spannable.setSpan(span, link.start, link.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
}
