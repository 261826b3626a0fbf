/*
 * Clickable span over a web address that opens a WebMenu for it on tap.
 */
package com.dramelix.links;

import android.content.Context;
import android.view.View;

import com.evrovan.valdatra.app.ui.widget.PopMenu;
import com.dramelix.report.KpiManager;

class WebLinkSpan extends LinkSpan
{
	private final boolean clickable;
	private final LinkMatch match;
	private final Context context;
	private final View view;

	public WebLinkSpan(boolean clickable, LinkMatch match, Context context, View view)
	{
		this.clickable = clickable;
		this.match = match;
		this.context = context;
		this.view = view;
	}
	
	@Override
	public void onClick(View widget)
	{
		if (!clickable)
			return;
		if (!canHandleClick())
			return;
		
		// Same guards as phone spans: disabled clicks, a blocking ChatUiHelper state or an already
		// open PopMenu stop the tap before the callback hears of it.
		if (PopMenu.isShowing())
			return;

		if (listener != null)
			listener.onPreShowPopMenu(LinkType.WebAddr);
		WebMenu menu = new WebMenu(this.view, match, listener);
		menu.showMenu();
		KpiManager.removeKpiAsyncWithContext(context, "b108");
	}
}
