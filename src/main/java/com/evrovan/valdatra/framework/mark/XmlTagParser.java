/*
 * Reads tags with a pull parser, from either a bundled XML resource or a private file, and builds
 * a MarkTag for each "tag" element that has a numeric type and non-empty text. parseTags keeps the
 * current element name, type and text in instance fields between events, so one instance must not
 * parse two documents at the same time.
 */
package com.evrovan.valdatra.framework.mark;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlTagParser {
	
	private Context context;
	/**
	 * These fields carry state from START_TAG through TEXT to END_TAG within one parse and are not
	 * reset between calls.
	 */
	private String tagName;//xml文件中的tag名字
	private int tagType; //标签的类型
	private String tagText; //标签文本
	
	
	public XmlTagParser(Context ctx){
		context = ctx;
	}
	
	private List<MarkTag> parseTags(XmlPullParser parser){	
		List<MarkTag> tagList = new ArrayList<MarkTag>();
		try {
			if (parser == null) {
				return tagList;
			}
			
			// The loop starts from getEventType, so a fresh parser's START_DOCUMENT event is
			// handled before next is first called.
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					String typestr = "";//位于mark文件中tag节点的type属性值
					if ("tag".equals(tagName)) {
						typestr = parser.getAttributeValue(null, "type");
						tagText = parser.getText();
					}
					
					// Every start element without a usable type, including the root, sets the type
					// to -1. For example, type="abc" gives -1 and type="2" gives 2.
					if (TextUtils.isEmpty(typestr)) {
						tagType = -1;
					} else {
						try {
							tagType = Integer.parseInt(typestr);
						} catch (NumberFormatException ex) {
							ex.printStackTrace();
							tagType = -1;
						}
					}
					
					break;
				case XmlPullParser.END_TAG:
					tagName = parser.getName();
					// A tag is added only at its end tag, and only with non-empty text and a type
					// other than -1, so a tag with type="x" and text Spam is skipped. START_TAG
					// matches "tag" exactly, while END_TAG and TEXT ignore case.
					if (("tag".equalsIgnoreCase(tagName)) &&!TextUtils.isEmpty(tagText)&&(tagType != -1)) {
							//把数据加入list中
							MarkTag tag = new MarkTag(tagType, tagText);
							tagList.add(tag);
					}
					break;
					
				case XmlPullParser.TEXT:
					// tagName still holds the last start or end element name, so text that follows
					// a closing tag is also captured into tagText.
					if ("tag".equalsIgnoreCase(tagName)) {
						tagText = parser.getText();
					}
					break;
				}
			}
		
	
		}catch(Exception ex){
			// A parse error stops the loop and returns the tags collected up to that point.
			ex.printStackTrace();
		}
			
		return tagList;
	}
	
	public List<MarkTag> loadFromResource(int resId){
		XmlResourceParser xmlParser = context.getResources().getXml(resId);		
		return parseTags(xmlParser);
	}
	
	public List<MarkTag> loadFromFile(String fileName){
		XmlPullParser xmlParser;
		List<MarkTag> result = new ArrayList<MarkTag>();
		try {
			// The file is read as UTF-8. Any failure returns an empty list, unlike DomTagReader,
			// which returns null.
			FileInputStream fInputStream = context.openFileInput(fileName);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();  
			xmlParser = factory.newPullParser();
			xmlParser.setInput(fInputStream, "utf-8");
			result  = parseTags(xmlParser);
		}catch(Exception e){			
			e.printStackTrace();
		}
		return result;
	}
}
