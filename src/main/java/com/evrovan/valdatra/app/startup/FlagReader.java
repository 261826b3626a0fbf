/*
 * Loads on/off switches from an XML asset into a static map and answers lookups from it.
 * loadSwitches must run first; until then, and for any key the file lacks, isSwitchOn returns
 * false. Each item element adds one entry, written when its closing tag is reached, from the name
 * and value read inside it.
 */
package com.evrovan.valdatra.app.startup;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FlagReader
{

    private static String switchFileName = "test_switches.xml";
    private static Map<String, Boolean> switchValues = new HashMap<String, Boolean>();

    public static boolean isSwitchOn(String key)
    {
        // Boolean.TRUE.equals gives false for a missing key instead of unboxing null.
        return Boolean.TRUE.equals(switchValues.get(key));
    }

    public static void loadSwitches(Context context)
    {
        try {
            InputStream in = context.getAssets().open(switchFileName);
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
            xpp.setInput(in, "UTF-8");
            int type = xpp.getEventType();

            String tempSwitchName = "";
            boolean tempSwitchValue = false;
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type)
                {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = xpp.getName();
                        if (("switch_name").equals(name))
                        {
                            tempSwitchName = xpp.nextText();
                        }
                        if (("switch_value").equals(name))
                        {
                            // Only the integer 1 means on, so "0" or "2" both give false; text
                            // that is not an integer throws, which ends the whole load and keeps
                            // only the entries stored so far.
                            tempSwitchValue = Integer.parseInt(xpp.nextText()) == 1;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (("item").equals(xpp.getName()))
                        {
                            // A later item with the same name overwrites the earlier value.
                            switchValues.put(tempSwitchName, tempSwitchValue);
                        }
                        break;
                }
                type = xpp.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
