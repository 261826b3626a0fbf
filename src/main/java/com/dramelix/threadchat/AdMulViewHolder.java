package com.dramelix.threadchat;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.dramelix.bean.MergedMsgNode;
import com.dramelix.kernel.AdRecognizer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The card of a service number's message that matched a multiple ad (AdRecognizer): the main
 * picture and title, then up to three smaller entries; each opens its own page.
 */
class AdMulViewHolder {

	/** Ads shown in this conversation, for the usage report. */
	private static final Set<String> shownIds = new HashSet<String>();

	private static final int[][] SUB_IDS = {
			{ R.id.ad_mul_sub1, R.id.ad_mul_sub1_picture, R.id.ad_mul_sub1_title },
			{ R.id.ad_mul_sub2, R.id.ad_mul_sub2_picture, R.id.ad_mul_sub2_title },
			{ R.id.ad_mul_sub3, R.id.ad_mul_sub3_picture, R.id.ad_mul_sub3_title } };

	private ImageView picture;
	private TextView title;
	private final View[] subs = new View[SUB_IDS.length];
	private final ImageView[] subPictures = new ImageView[SUB_IDS.length];
	private final TextView[] subTitles = new TextView[SUB_IDS.length];

	static void clearShownIds() {
		shownIds.clear();
	}

	static long getShownCount() {
		return shownIds.size();
	}

	void initViews(View root) {
		picture = (ImageView) root.findViewById(R.id.ad_mul_picture);
		title = (TextView) root.findViewById(R.id.ad_mul_title);
		for (int i = 0; i < SUB_IDS.length; i++) {
			subs[i] = root.findViewById(SUB_IDS[i][0]);
			subPictures[i] = (ImageView) root.findViewById(SUB_IDS[i][1]);
			subTitles[i] = (TextView) root.findViewById(SUB_IDS[i][2]);
		}
	}

	void bind(MergedMsgNode node, final Context context) {
		final AdRecognizer.AdMulItemData ad = node.adMulItem;
		if (ad == null) {
			return;
		}
		shownIds.add(ad.mMajorId);
		title.setText(ad.mMajorTitle);
		AdItemHolder.loadPicture(picture, ad.mMajorPicUrl);
		View.OnClickListener openMajor = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdItemHolder.openPage(context, ad.mMajorClickUrl);
			}
		};
		picture.setOnClickListener(openMajor);
		title.setOnClickListener(openMajor);
		List<AdRecognizer.AdSubItemData> items = ad.mAdSubitemDatas;
		for (int i = 0; i < subs.length; i++) {
			if (items == null || i >= items.size()) {
				subs[i].setVisibility(View.GONE);
				continue;
			}
			final AdRecognizer.AdSubItemData sub = items.get(i);
			subs[i].setVisibility(View.VISIBLE);
			subTitles[i].setText(sub.mSubTitle);
			AdItemHolder.loadPicture(subPictures[i], sub.mSubPicUrl);
			subs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AdItemHolder.openPage(context, sub.mSubClickUrl);
				}
			});
		}
	}
}
