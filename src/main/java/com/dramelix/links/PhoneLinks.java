/*
 * Detects phone numbers by regex and wraps each one in a PhoneLinkSpan. findPhoneNumbers produces
 * matches that LinkHighlighter filters for overlaps before applyPhoneLinks attaches the spans.
 */
package com.dramelix.links;

import android.content.Context;
import android.text.Spannable;
import android.text.util.Linkify;
import android.util.Patterns;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneLinks
{
	public static final String[] TEL_SCHEMES =
	{ "tel:" };

	/**
	 * Matches an optional +country part, an optional parenthesised area code, then a run of digits
	 * that may contain hyphens and spaces and starts and ends with a digit.
	 */
	public static final Pattern PHONE_PATTERN = Pattern
			.compile("(\\+[0-9]+[\\- ]*)?(\\([0-9]+\\)[\\- ]*)?([0-9][0-9\\- ]+[0-9])");

	public static final Linkify.MatchFilter PHONE_FILTER = new Linkify.MatchFilter()
	{
		@Override
		public final boolean acceptMatch(CharSequence s, int start, int end)
		{
			// Accepts as soon as 5 digits are seen, so "12-34" is rejected and "123 45" is
			// accepted.
			int digitsSoFar = 0;
			while (start < end)
			{
				if (Character.isDigit(s.charAt(start)))
				{
					if (++digitsSoFar >= 5)
					{
						return true;
					}
				}
				start++;
			}
			return false;
		}
	};

	public static final Linkify.TransformFilter PHONE_TRANSFORM = new Linkify.TransformFilter()
	{
		@Override
		public final String transformUrl(final Matcher match, String url)
		{
			// Keeps only digits and '+', so "+86 (10) 1234-5678" becomes "+861012345678". This
			// never starts with "tel:", so the match gets prefix "tel:" with hasPrefix false.
			return Patterns.digitsAndPlusOnly(match);
		}
	};
	
	public static ArrayList<LinkMatch> findPhoneNumbers(Spannable spannable)
	{
		ArrayList<LinkMatch> links = new ArrayList<LinkMatch>();
		LinkHighlighter.collectMatches(links, spannable, PHONE_PATTERN, TEL_SCHEMES, PHONE_FILTER, PHONE_TRANSFORM, LinkType.PhoneNumber);
		return links;
	}
	
	public static void applyPhoneLinks(ChatMenuCallback callback, TextView view, 
			Spannable spannable, ArrayList<LinkMatch> links, boolean clickable, String color)
	{
		Context context = view.getContext();
		for (LinkMatch link : links)
		{
			// links holds matches of all types, so only the phone matches get a span here.
			if (link.type == LinkType.PhoneNumber)
			{
				PhoneLinkSpan span = new PhoneLinkSpan(clickable, link, context, view);
				span.setListener(callback);
				span.setColor(color);

				spannable.setSpan(span, link.start, link.end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}
}
