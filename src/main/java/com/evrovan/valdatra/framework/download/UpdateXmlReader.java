/*
 * Reads a bundled XML asset into a static map of SmsRecord by key and answers lookups from it. The
 * first getItem while the map is empty parses the file. Unknown keys get a new SmsRecord that
 * holds only the key.
 */
package com.evrovan.valdatra.framework.download;

import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.refresh.record.SmsRecord;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpdateXmlReader {
	private static HashMap<String, SmsRecord> items = new HashMap<String, SmsRecord>(16);
	private static String xmlFileName = "sfl_update.xml";
	
	public static SmsRecord getItem(String key){
		// Load errors are printed. Records added before an error stay; a map still empty is loaded
		// again on the next call.
		if(items.isEmpty()){
			try {
				loadXml();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		SmsRecord value = items.get(key);
		return (value == null ? new SmsRecord(key) : value);
	}
	
	private static void loadXml() throws XmlPullParserException, IOException{
		InputStream ins = ServiceLocator.getInstance().getContext().getAssets().open(xmlFileName);
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(ins,"UTF-8");
		// These carry over between items, so an updateItem missing a tag reuses the previous
		// value; date starts at 0.
		long date = 0;
		String key = null;
		String version = null;
		for( int event = parser.getEventType();event != XmlPullParser.END_DOCUMENT; ){
			switch (event) {
				case XmlPullParser.START_TAG: {
		            String tagName = parser.getName();
		            if("date".equals(tagName)){
		            	date = Long.parseLong(parser.nextText());
		            }
		            if("key".equals(tagName)){
		            	key = parser.nextText();
		            }
		            if("version".equals(tagName)){
		            	version = parser.nextText();
		            }
		            break;
		        }
		        case XmlPullParser.END_TAG:{
		        	String tagName = parser.getName();
		        	// Each closing updateItem stores one record; a repeated key replaces the
		        	// earlier one.
		        	if("updateItem".equals(tagName)){
		        		SmsRecord record = new SmsRecord(key, version, new Date(date));
		        		items.put(key, record);
		        	}
		        	break;
		        }
			}
	        event = parser.next();
		}
		
	}
}
