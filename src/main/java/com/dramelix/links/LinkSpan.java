/*
 * Common base for link spans: draws the link in a set color without underline and decides whether
 * taps may be handled.
 */
package com.dramelix.links;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import com.dramelix.threadchat.ChatUiHelper;

abstract class LinkSpan extends ClickableSpan
{
	protected ChatMenuCallback listener = null;

	@Override
	public void updateDrawState(TextPaint ds)
	{
		// color must be set before drawing, because Color.parseColor throws on null or malformed
		// strings; linkColor is assigned before super so the inherited coloring uses it.
		ds.linkColor = Color.parseColor(color);
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
	}

	private String color;

	public void setColor(String color)
	{
		this.color = color;
	}

	void setListener(ChatMenuCallback listener)
	{
		this.listener = listener;
	}
	
	boolean canHandleClick()
	{
		return !(ChatUiHelper.isMenuVisible() || ChatUiHelper.getRecognEnabled());
	}
}
