/*
 * Finds phone numbers, web addresses and shortcut replies in a TextView's text and turns them into
 * colored, clickable spans. highlight gathers LinkMatch lists from PhoneLinks,
 * KeyboardStateListener and ShortcutLinks according to a bit mask. It then drops overlapping
 * ranges with removeOverlaps and lets each helper attach spans for its own type to one shared
 * Spannable, which is set back on the view. collectMatches and buildMatch are the regex scanning
 * helpers the per-type finders call.
 */
package com.dramelix.links;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import com.dramelix.kernel.ContentRecognHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LinkHighlighter
{
	/**
	 * Appends one LinkMatch per regex hit that passes matchFilter, where a null filter accepts
	 * every hit. start and end are positions in text, but prefix and content come from the
	 * transformed string, so their length can differ from the range.
	 */
	static void collectMatches(ArrayList<LinkMatch> links, Spannable text,
			Pattern pattern, String[] schemes, Linkify.MatchFilter matchFilter,
			Linkify.TransformFilter transformFilter, LinkType type)
	{
		if (links == null)
			return;

		Matcher m = pattern.matcher(text);

		while (m.find())
		{
			int start = m.start();
			int end = m.end();

			if (matchFilter == null
					|| matchFilter.acceptMatch(text, start, end))
			{
				LinkMatch link = buildMatch(m.group(0), schemes, m,
						transformFilter);
				link.type = type;
				link.start = start;
				link.end = end;

				links.add(link);
			}
		}
	}

	/**
	 * Splits a match into scheme and body: the first scheme the string starts with, ignoring case,
	 * becomes prefix. With none, schemes[0] is used as prefix and hasPrefix stays false, so
	 * schemes needs at least one entry. Example: "TEL:123" with {"tel:"} gives prefix "tel:",
	 * content "123", hasPrefix true.
	 */
	private static LinkMatch buildMatch(String matchedString, String[] schemes,
			Matcher matcher, Linkify.TransformFilter transformFilter)
	{
		LinkMatch match = new LinkMatch();

		if (transformFilter != null)
		{
			matchedString = transformFilter
					.transformUrl(matcher, matchedString);
		}

		// check schemes
		int schemeIndex = -1;
		for (int i = 0; i < schemes.length; i++)
		{
			if (matchedString.regionMatches(true, 0, schemes[i], 0,
					schemes[i].length()))
			{
				schemeIndex = i;
				match.prefix = schemes[i];
				match.content = matchedString.substring(schemes[i].length());
				break;
			}
		}

		if (schemeIndex < 0)
		{
			match.prefix = schemes[0];
			match.content = matchedString;
			match.hasPrefix = false;
		} 
		else
			match.hasPrefix = true;

		return match;
	}
	
	/**
	 * After sorting, of two overlapping neighbours it keeps the one that contains the other, or
	 * else the longer one. For example, [0,10] with [5,8] drops [5,8], and [0,6] with [4,15] drops
	 * [0,6]; partial overlaps of equal length both stay.
	 */
	public static void removeOverlaps(ArrayList<LinkMatch> links)
    {
        if (links == null || links.size() == 0)
        {
            return;
        }

        // sort links by lower bound and remove overlaps
        Collections.sort(links, byPosition);
        int sz = links.size();
        for (int i = 0; i < sz - 1; i++)
        {
            LinkMatch a = links.get(i);
            LinkMatch b = links.get(i + 1);
            int remove = -1;

            if (a.start <= b.start && a.end > b.start)
            {
                if (b.end <= a.end)
                {
                    remove = i + 1;
                }
                else if (a.end - a.start > b.end - b.start)
                {
                    remove = i + 1;
                }
                else if (a.end - a.start < b.end - b.start)
                {
                    remove = i;
                }
                
                if (remove != -1)
                {
                	links.remove(remove);
                	--sz;
                	// check the same position again against its new neighbour
                	--i;
                }
            }
        }
    }
	
	/**
	 * Passes a null callback and no replies, so with the ShortcutReply bit set this still adds no
	 * reply links.
	 */
	public static void highlight(TextView textView, int rules, String color, boolean overrideAppLinks)
	{
		highlight(textView, rules, color, overrideAppLinks, null, null);
	}

	public static void highlight(TextView textView, int rules, String color, boolean overrideAppLinks,
			ChatMenuCallback menuCallback, ContentRecognHelper.ReplyRecogn[] replys)
	{
		Context context = textView.getContext();
		String text = textView.getText().toString();
		
		// Needed so taps on ClickableSpans reach their onClick.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		
		// Rebuilt from the plain string, so spans already on the view's text are not carried over.
		Spannable spannable = new SpannableStringBuilder(text);

		ArrayList<LinkMatch> links = new ArrayList<LinkMatch>();
		boolean phoneMatched = false;
		// rules is a bit mask of LinkType values; for example, 3 enables phone and web links but
		// not shortcut replies.
		if ((LinkType.PhoneNumber.getValue() & rules) > 0)
		{
			links.addAll(PhoneLinks.findPhoneNumbers(spannable));
			phoneMatched = true;
		}
		boolean webMatched = false;
		if ((LinkType.WebAddr.getValue() & rules) > 0)
		{
			links.addAll(KeyboardStateListener.findWebLinks(spannable));
			webMatched = true;
		}
		boolean replyMatched = false;
		if ((LinkType.ShortcutReply.getValue() & rules) > 0)
		{
			links.addAll(ShortcutLinks.parseReplies(replys));
			replyMatched = true;
		}
		
		// Overlaps are removed across all types before any span is set, so a shorter match inside
		// a longer match of another type gets no span.
		removeOverlaps(links);
		if (phoneMatched)
			PhoneLinks.applyPhoneLinks(menuCallback, textView, spannable, links, overrideAppLinks, color);
		if (webMatched)
			KeyboardStateListener.applyWebLinks(menuCallback, textView, spannable, links, overrideAppLinks, color);
		if (replyMatched)
		{
			ShortcutLinks.applyShortcutLinks(context, menuCallback, spannable, links, overrideAppLinks, color);
		}
		
		textView.setText(spannable);
	}
	
	private static Comparator<LinkMatch> byPosition = new Comparator<LinkMatch>()
	{
        @Override
        public final boolean equals(Object o)
        {
            return false;
        }

        @Override
        public final int compare(LinkMatch a, LinkMatch b)
        {
            return compareRange(a, b);
        }

        public final int compareRange(LinkMatch a, LinkMatch b)
        {
            // Orders by ascending start, and on an equal start the longer range comes first, so a
            // containing match comes before what it contains.
            return a.start >= b.start ? a.start > b.start ? 1 : a.end <= b.end ? a.end < b.end ? 1 : 0 : -1 : -1;
        }
    };
}
