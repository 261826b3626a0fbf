/*
 * Shows every stored subscription item and clears their unread state while the screen is open.
 * onCreate loads the list and registers for change broadcasts, onResume removes the status-bar
 * notification, and onDestroy unregisters. Each refresh schedules markAsRead with the tag "read",
 * and the receiver ignores that tag, so marking items read does not start another refresh.
 */
package com.evrovan.valdatra.app.subscription;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.subscription.entity.SubscribeItem;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.dramelix.telephony.BroadcastRegistry;
import com.dramelix.telephony.ReceiverCallback;

import java.util.List;

public class SubscriptionListActivity extends Activity
{
private ListView subscriptionList;
private SubscriptionAdapter adapter;
private SubscribeManager manager;
private BroadcastReceiver changeReceiver;

private View backButton;



@Override
protected void onResume()
{
	super.onResume();
	manager.cancelNotification();
}

private void refreshList()
{
	// Marking read runs 50 ms later on the UI thread, so the items loaded below still carry their
	// unread values.
	subscriptionList.postDelayed(new Runnable()
	{
		@Override
		public void run()
		{
			manager.markAsRead("read");
		}
	}, 50l);
	List<SubscribeItem> itemList = manager.getAllItems();
	if(adapter == null)
	{
		adapter = new SubscriptionAdapter(this, itemList);
		subscriptionList.setAdapter(adapter);
	}
	else
	{
		adapter.setItems(itemList);
		adapter.notifyDataSetChanged();
	}
	// Jumps to the last row of the list; with an empty list the position passed is -1.
	subscriptionList.setSelection(itemList.size() - 1);
}

@Override
protected void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);

	setContentView(R.layout.subscription_list_layout);
	subscriptionList = (ListView) findViewById(R.id.subscription_list);
	
	backButton = findViewById(R.id.subscription_back_exit);
	backButton.setOnClickListener(new View.OnClickListener()
	{		
		@Override
		public void onClick(View v)
		{
			finish();
		}
	});
	
	manager = ServiceLocator.getInstance().get(SubscribeManager.class);
	refreshList();

	changeReceiver = BroadcastRegistry.register(this,
			SubscribeManager.SUBSCRIPTION_CHANGE_ACTION, new ReceiverCallback()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					if(intent!=null)
					{
						String src = intent.getStringExtra("src");
						// A missing src counts as an outside change, so save's "new" and any
						// untagged broadcast both refresh the list.
						if(src==null || !src.equals("read"))
						{
							refreshList();
						}
					}

				}

				@Override
				public void onResultError(Context context, Intent intent)
				{
				}
			});
}

@Override
protected void onDestroy()
{
	if(changeReceiver!=null)
	{
		BroadcastRegistry.unregister(this, changeReceiver);
		changeReceiver = null;
	}

	super.onDestroy();
}
}
