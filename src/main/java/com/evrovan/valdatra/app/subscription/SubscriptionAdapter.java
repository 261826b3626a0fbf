/*
 * Binds subscription items to list rows, showing a title, date, description and a picture loaded
 * by AutoImageView. Rows are recycled: the click listener is attached once, when a row is
 * inflated, and reads the item from the view's tag, so each reuse re-tags the views with the
 * current item. Loaded pictures go into a small LRU cache keyed by row position and held through
 * weak references. A row can then redraw without reloading while its drawable is still alive.
 */
package com.evrovan.valdatra.app.subscription;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.search.new_navigation.itemviews.AutoImageView;
import com.evrovan.valdatra.app.subscription.entity.SubscribeItem;
import com.evrovan.valdatra.framework.acts.schemes.SchemeIntents;

import java.lang.ref.WeakReference;
import java.util.List;

public class SubscriptionAdapter extends BaseAdapter
{

	private List<SubscribeItem> items;
	private Context context;
	private LruCache<Integer, WeakReference<Drawable>> imageCache;

	public SubscriptionAdapter(Context context, List<SubscribeItem> items)
	{
		this.items = items;
		this.context = context;
		// Capacity is the item count capped at 15: 40 items give 15 entries and 6 give 6. Later
		// setItems calls do not resize it.
		int cacheSize = items.size()<15?items.size():15;
		// LruCache rejects a size of zero
		if (cacheSize < 1)
		{
			cacheSize = 1;
		}
		imageCache = new LruCache<Integer, WeakReference<Drawable>>(cacheSize);
	}

	public void setItems(List<SubscribeItem> list)
	{
		items = list;
	}

	@Override
	public int getCount()
	{
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent)
	{
		final SubscribeItem item = (SubscribeItem) getItem(index);
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.subscription_item_layout, null);
			View clickLayout = convertView.findViewById(R.id.subscription_click_layout);
			// The tag, not the captured item, decides what a click opens, because this listener
			// stays with the view across reuses.
			clickLayout.setTag(item);
			clickLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Object actTag = v.getTag();
						if(actTag instanceof SubscribeItem)
						{
							try
							{
								SubscribeItem tmpItem = (SubscribeItem)actTag;
								Intent intent = SchemeIntents.buildIntent(
										context, tmpItem.act, null, 0, "");
								// Failures in building or starting the scheme intent are
								// swallowed, so the click simply does nothing.
								context.startActivity(intent);
							} catch (Exception e)
							{
							}

						}
						
					}

				});
		} else
		{
			convertView.setTag(item);
			convertView.findViewById(R.id.subscription_go).setTag(item);
			convertView.findViewById(R.id.subscription_click_layout).setTag(item);
		}

		TextView titleView = (TextView) convertView.findViewById(R.id.subscription_title);
		titleView.setText(item.title);

		TextView dateView = (TextView) convertView.findViewById(R.id.subscription_date);
		dateView.setText(item.getRecevTimeText());

		TextView descView = (TextView) convertView.findViewById(R.id.subscription_desc);
		descView.setText(item.desc);

		AutoImageView pic = (AutoImageView) convertView.findViewById(R.id.subscription_pic);
		boolean cached = false;
		// The key is the row index, so a cached picture belongs to whichever item sits at that
		// position.
		WeakReference<Drawable> ref = imageCache.get(Integer.valueOf(index));
		if (ref != null)
		{
			Drawable img = ref.get();
			if (img != null)
			{
				pic.setImageDrawable(img);
				cached = true;
			}
		}

		if (!cached)
		{
			// Clearing first keeps a recycled row from showing the previous item's picture while
			// the new one loads.
			pic.setImageDrawable(null);
			pic.setOnImageRadyListener(new ImageCacheListener(index, imageCache));

			pic.load(-1, -1, "subscription_pic", item.icon_url);
		}
		convertView.findViewById(R.id.subscription_space_holder).setVisibility(
				index == getCount() - 1 ? View.INVISIBLE : View.GONE);
		return convertView;
	}

	class ImageCacheListener implements AutoImageView.ImageLoadListener
	{
		private LruCache<Integer, WeakReference<Drawable>> imageCache;
		private int position;

		public ImageCacheListener(int position, LruCache<Integer, WeakReference<Drawable>> imageCache)
		{
			this.position = position;
			this.imageCache = imageCache;
		}

		@Override
		public void onImageReady(AutoImageView view, final Drawable img)
		{
			if (img != null)
			{
				// Only non-null drawables are stored, so a failed load is tried again the next
				// time the row is drawn.
				imageCache.put(new Integer(position), new WeakReference<Drawable>(img));
			}
		}

	}

}
