/*
 * Clickable span over a phone number that opens a PhoneMenu for it on tap.
 */
package com.dramelix.links;

import android.content.Context;
import android.view.View;

import com.evrovan.valdatra.app.ui.widget.PopMenu;
import com.dramelix.report.KpiManager;

class PhoneLinkSpan extends LinkSpan
{
	private final boolean clickable;
	private final LinkMatch match;
	private final Context context;
	private final View view;

	public PhoneLinkSpan(boolean clickable, LinkMatch match, Context context, View view)
	{
		this.clickable = clickable;
		this.match = match;
		this.context = context;
		this.view = view;
	}

	@Override
	public void onClick(View widget)
	{
		// A tap is ignored when links were made non-clickable, when either ChatUiHelper state
		// blocks clicks, or when a PopMenu is already open, so only one menu shows at a time.
		if (!clickable)
			return;
		if (!canHandleClick())
			return;
		
		if (PopMenu.isShowing())
			return;

		if (listener != null)
			listener.onPreShowPopMenu(LinkType.PhoneNumber);
		PhoneMenu callMenu = new PhoneMenu(this.view, match, listener);
		callMenu.showMenu();
		KpiManager.removeKpiAsyncWithContext(context, "b103");
	}
}
