/*
 * Turns reply recognitions into LinkMatch entries and marks their ranges with a styled, clickable
 * ShortcutLinkSpan.
 */
package com.dramelix.links;

import android.content.Context;
import android.text.Spannable;
import android.text.style.TextAppearanceSpan;

import com.sg.valdatra.R;
import com.dramelix.kernel.ContentRecognHelper;

import java.util.ArrayList;

public class ShortcutLinks
{
	/**
	 * Ranges come straight from nPosBeg and nPosEnd of each recognition, not from a search of the
	 * text, and strNumber is kept for the click callback. Null or empty input gives an empty list.
	 */
	public static ArrayList<LinkMatch> parseReplies(ContentRecognHelper.ReplyRecogn[] replies)
	{
		ArrayList<LinkMatch> ret = new ArrayList<LinkMatch>();
		if (replies != null && replies.length > 0)
		{
			for(ContentRecognHelper.ReplyRecogn r : replies)
			{
				LinkMatch l = new LinkMatch();
				l.type = LinkType.ShortcutReply;
				l.prefix = "";
				l.content = r.RecStr;
				l.hasPrefix = false;
				l.start = r.nPosBeg;
				l.end = r.nPosEnd;
				l.number = r.strNumber;
				ret.add(l);
			}
		}
		return ret;
	}
	
	public static void applyShortcutLinks(Context context, ChatMenuCallback callback, 
			Spannable spannable, ArrayList<LinkMatch> links, boolean clickable, String color)
	{
		for (LinkMatch link : links)
		{
			if (link.type == LinkType.ShortcutReply)
			{
				// Two spans share the range: the style span sets the text appearance and the click
				// span handles taps. Both ranges must lie within spannable, or setSpan throws.
				TextAppearanceSpan tas = new TextAppearanceSpan(context, R.style.reply_link_text_style);
				spannable.setSpan(tas, link.start, link.end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				ShortcutLinkSpan span = new ShortcutLinkSpan(clickable, link);
				span.setListener(callback);
				span.setColor(color);
				
				spannable.setSpan(span, link.start, link.end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}


	}

}
