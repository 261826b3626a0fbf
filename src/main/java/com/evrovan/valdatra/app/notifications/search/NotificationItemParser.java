/*
 * Turns XML made of <item> elements into lists of SearchNotificationItem, read from a compiled
 * resource, an InputStream or a file path. All three feed the same pull-parser loop. Each <item>
 * start tag stores its icon_id, icon_uri, desc and act attributes in fields, and its end tag
 * appends an item if desc is non-empty. Any parse or I/O error yields null rather than a partial
 * list.
 */
package com.evrovan.valdatra.app.notifications.search;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.evrovan.valdatra.core.util.FileLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * {@link SearchNotificationItem} Parser.
 */
public class NotificationItemParser {

	/**
	 * Scratch state for the item being parsed; it lives on the instance, so one parser must not
	 * run two parses at once on different threads.
	 */
	private String desc, act;
	private Context context;
	private String tagName;
	private String iconId;
	private String iconUri;
	
	public NotificationItemParser(Context context) {
		this.context = context;
	}
	private List<SearchNotificationItem> parse(XmlPullParser parser) {
		if (parser == null) {
			return null;
		}
		
		int eventType;
		try {
			eventType = parser.getEventType();
			List<SearchNotificationItem> items = new ArrayList<SearchNotificationItem>();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					if("item".equals(tagName)) {
						//<item>
						iconId = parser.getAttributeValue(null, "icon_id");
						iconUri= parser.getAttributeValue(null, "icon_uri");
						desc = parser.getAttributeValue(null, "desc");
						act = parser.getAttributeValue(null, "act");
					}
					break;
				case XmlPullParser.END_TAG:
					//</item>
					tagName = parser.getName();
					if ("item".equalsIgnoreCase(tagName) && !TextUtils.isEmpty(desc)) {
						// The first constructor argument is left null; SearchNotifier sets the
						// bitmap on each item later.
						items.add(new SearchNotificationItem(null,iconUri,iconId,desc,act));
						// Clearing desc means a later </item> without its own desc is skipped
						// instead of repeating this item. The other fields are overwritten at the
						// next <item> start tag.
						desc = "";
					}
					break;
				}
				eventType = parser.next();
			}
			return items;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Reached only after one of the exceptions above.
		return null;
	}
	
	public List<SearchNotificationItem> parseResource(int resId) {
		Resources res = context.getResources();
		XmlResourceParser parser = res.getXml(resId);
		return parse(parser);
	}
	
	public List<SearchNotificationItem> parseStream(InputStream input) {
		if (input == null) {
			return null;
		}
		
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			// The stream is decoded as UTF-8 whatever encoding the XML itself declares.
			parser.setInput(input, "utf-8");
			return parse(parser);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	List<SearchNotificationItem> parseFile(String path) {
		try {
			InputStream inputStream = FileLoader.openStream(path);
			final XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(inputStream, "utf-8");
			return parse(parser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
