package com.dramelix.threadchat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Telephony.TextBasedSmsColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramelix.bean.MergedMsgNode;
import com.dramelix.bean.PartNode;
import com.dramelix.ui.MmsViewActivity;
import com.dramelix.util.BitmapUtil;

import java.util.ArrayList;

/**
 * An MMS row of a conversation: the first picture and the first text of the message. A message
 * whose parts are not on the phone yet shows the download button instead. Tapping the bubble
 * opens every part in MmsViewActivity.
 */
class MmsPartPreview {

	ImageView avatar;
	ViewGroup container;
	ImageView image;
	TextView text;
	ImageView downloadButton;
	ImageView redownloadButton;
	TextView msgIndicator;

	void bind(final Activity activity, final MergedMsgNode node, boolean isGroup, Bitmap defaultAvatar) {
		if (node.status != TextBasedSmsColumns.MESSAGE_TYPE_INBOX && defaultAvatar != null) {
			avatar.setImageBitmap(defaultAvatar);
		}
		final ArrayList<PartNode> parts = node.parts;
		boolean downloaded = parts != null && !parts.isEmpty();
		downloadButton.setVisibility(downloaded ? View.GONE : View.VISIBLE);
		// A failed download (sendCheck -1) offers the download again.
		redownloadButton.setVisibility(!downloaded && node.sendCheck == -1 ? View.VISIBLE : View.GONE);
		image.setVisibility(View.GONE);
		text.setVisibility(View.GONE);
		if (downloaded) {
			for (PartNode part : parts) {
				if (part.contentType == 1 && text.getVisibility() != View.VISIBLE) {
					text.setText(part.text);
					text.setVisibility(View.VISIBLE);
				} else if (part.contentType >= 20 && part.contentType <= 24 && image.getVisibility() != View.VISIBLE) {
					Bitmap bmp = BitmapUtil.decodeSampledBitmap(activity,
							Uri.parse("content://mms/part/" + part.partId), container.getWidth(), 0);
					if (bmp != null) {
						image.setImageBitmap(bmp);
						image.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		if (msgIndicator != null) {
			msgIndicator.setText(isGroup && node.contactName != null ? node.contactName : "");
			msgIndicator.setVisibility(isGroup ? View.VISIBLE : View.GONE);
		}
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (parts == null || parts.isEmpty()) {
					return;
				}
				Intent intent = new Intent(activity, MmsViewActivity.class);
				intent.putParcelableArrayListExtra("PartList", parts);
				activity.startActivity(intent);
			}
		});
	}
}
