/*
 * Popup for a tapped web address offering to open it in a viewer app or copy it.
 */
package com.dramelix.links;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.ClipboardManager;
import android.view.View;

import com.evrovan.valdatra.app.ui.widget.PopMenu;
import com.dramelix.report.KpiManager;

class WebMenu extends LinkMenu implements View.OnClickListener
{
	private PopMenu menu;

	private final String openLabel = "\u6253\u5f00\u94fe\u63a5",
			copyLabel = "\u590d\u5236\u94fe\u63a5";

	private final String[] labels =
	{ openLabel, copyLabel };

	private final Context context;
	private final View view;

	public WebMenu(View view, LinkMatch match, ChatMenuCallback listener)
	{
		super(match, listener);

		context = view.getContext();

		this.view = view;
	}

	@Override
	void showMenu()
	{
		this.menu = new PopMenu(view);
		menu.show(getFullText(), labels, new PopMenu.PopMenuItemListener()
		{
			@Override
			public void onMenuItemClick(View v, String label)
			{
				try
				{
					if (label.equals(openLabel))
					{
						// The URI always joins prefix and content. A match found without a scheme
						// is opened with the default scheme its finder assigned, even though the
						// menu title and the copied text leave it out.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getPrefix()	+ getContent()));
						// Browser.EXTRA_APPLICATION_ID tells the browser which app started it, so
						// it can reuse a window for links from this app.
						intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
						context.startActivity(intent);
						KpiManager.removeKpiAsyncWithContext(context, "b109");

					}
					else if (label.equals(copyLabel))
					{
						ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setText(getFullText());
						reportOperation(MenuAction.Copy);
						KpiManager.removeKpiAsyncWithContext(context, "b110");
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
	}
}
