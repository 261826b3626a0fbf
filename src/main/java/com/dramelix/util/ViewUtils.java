/*
 * Static view helpers: converting dp to pixels with a density cached once, stripping line breaks,
 * highlighting phone numbers and web addresses in inbox text, and measuring the top inset of an
 * activity window.
 */
package com.dramelix.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.dramelix.links.LinkHighlighter;
import com.dramelix.links.LinkType;

public class ViewUtils {
	/**
	 * Read once when the class loads, from the ServiceLocator context, so later density changes
	 * are not picked up.
	 */
	private static final float density = ServiceLocator.getInstance().getContext().getResources().getDisplayMetrics().density;
	
	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before truncation rounds positive values to the nearest integer: density 2.0
		// and 10.3 dp give 21.1, which truncates to 21.
		return (int)(density * dp + 0.5f);		
	}

	public static String stripLineBreaks(String body){
		// Removes every \n and \r separately, so "a\r\nb" becomes "ab".
		return body.replaceAll("\n", "").replaceAll("\r", "");
	}
	
	public static void linkifyInbox(TextView tv) {
		String linkColor = tv.getResources().getString(R.string.link_color_inbox);
		LinkHighlighter.highlight(tv, LinkType.PhoneNumber.getValue() | LinkType.WebAddr.getValue(),  linkColor, true);
	}

	/**
	 * a function that does nothing. it is used as placeholder for some buttons to do nothing.
	 */
	public static void noop(Activity context){
		
	}

	public static int getStatusBarHeight(Activity activity){
		
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top edge of the visible display frame is the height covered above the window's
		// visible area.
		return frame.top;

	}


}
