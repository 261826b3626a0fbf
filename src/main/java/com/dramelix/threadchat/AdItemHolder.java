package com.dramelix.threadchat;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.sg.valdatra.R;
import com.dramelix.bean.MergedMsgNode;
import com.dramelix.kernel.AdRecognizer;

import java.util.HashSet;
import java.util.Set;

/**
 * The card of a service number's message that matched a single ad (AdRecognizer): picture, title
 * and description; a tap opens the ad's page.
 */
class AdItemHolder {

	/** Ads tapped in this conversation, for the usage report. */
	private static final Set<String> selected = new HashSet<String>();
	private static RequestQueue queue;

	private ImageView picture;
	private TextView title;
	private TextView summary;

	static void clearSelected() {
		selected.clear();
	}

	static long selectedCount() {
		return selected.size();
	}

	void initViews(View root) {
		picture = (ImageView) root.findViewById(R.id.ad_single_picture);
		title = (TextView) root.findViewById(R.id.ad_single_title);
		summary = (TextView) root.findViewById(R.id.ad_single_abstract);
	}

	void bindData(MergedMsgNode node, final Context context) {
		final AdRecognizer.AdSingleItemData ad = node.adSingleItem;
		if (ad == null) {
			return;
		}
		title.setText(ad.mSingleTitle);
		summary.setText(ad.mSingleAbstract);
		loadPicture(picture, ad.mSinglePicUrl);
		View.OnClickListener open = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selected.add(ad.mSingleId);
				openPage(context, ad.mSingleClickUrl);
			}
		};
		picture.setOnClickListener(open);
		title.setOnClickListener(open);
		summary.setOnClickListener(open);
	}

	/** Opens an ad's page in the browser; an empty address or no browser does nothing. */
	static void openPage(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// no browser
		}
	}

	/** Loads an ad's picture from the network into the view; the view keeps its art on failure. */
	static void loadPicture(final ImageView view, String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		synchronized (AdItemHolder.class) {
			if (queue == null) {
				queue = Volley.newRequestQueue(view.getContext().getApplicationContext());
			}
		}
		view.setTag(R.id.ad_single_picture, url);
		final String wanted = url;
		queue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				// the row may have been reused for another ad meanwhile
				if (wanted.equals(view.getTag(R.id.ad_single_picture))) {
					view.setImageBitmap(bitmap);
				}
			}
		}, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, null));
	}
}
