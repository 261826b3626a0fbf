/*
 * Shows one switch row for each of four call tag types (1 to 4) and keeps BlockTagRegistry in step
 * with them. Each row starts checked when the registry already holds that type with flag 1.
 * Turning a row on records a pingback, adds the type's tag names and, once onCreate has finished,
 * opens ConfirmDialogCommon for a result; onActivityResult then removes the type again unless the
 * dialog confirmed. Turning a row off removes every entry of its type. pendingTag and
 * pendingSwitch carry the row from the click to the dialog's result.
 */
package com.evrovan.valdatra.app.blocked.call;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.settingnewstyle.ItemRenderer;
import com.evrovan.valdatra.app.settingnewstyle.SettingItem;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.ValdatraActionBar;
import com.evrovan.valdatra.app.ui.widget.SlgSwitchView2;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.blocktag.BlockTagRegistry;

public class BlockCallByTagActivity extends Activity {

	private BlockTagRegistry blockTagService;
	private ViewGroup itemLayout;
	private ValdatraActionBar actionBar;

	/**
	 * The switch and tag type waiting on the confirm dialog. Only one is held at a time, so
	 * turning on a second row before the first result arrives overwrites them.
	 */
	private SlgSwitchView2 pendingSwitch;
	private int pendingTag;
	private final int requestCode = 100;
	/**
	 * Stays false while onCreate builds the rows, so tags added before then never open the confirm
	 * dialog.
	 */
	private boolean ready = false;

	/**
	 * Maps tag types 1 to 4 to their message strings, e.g. tag 2 picks setting_block_tag_saorao.
	 * Any other type leaves the message null, so no dialog opens and the block stays without
	 * confirmation.
	 */
	private void showTagConfirm(int tag) {
		String message = null;
		switch (tag) {
		case 1:
			message = getString(R.string.setting_block_tag_zhapian);
			break;
		case 2:
			message = getString(R.string.setting_block_tag_saorao);
			break;
		case 3:
			message = getString(R.string.setting_block_tag_tuixiao);
			break;
		case 4:
			message = getString(R.string.setting_block_tag_zhongjie);
			break;
		default:
			break;
		}
		if (!TextUtils.isEmpty(message)) {
			Intent intent = new Intent(this, ConfirmDialogCommon.class);
			intent.putExtra("key_message", message);
			intent.putExtra("key_confirm_ok_btn_text",
					getString(R.string.setting_block_tag_confirm_ok));
			intent.putExtra("key_cancel_btn_text",
					getString(R.string.setting_block_tag_confirm_cancel));
			intent.putExtra("key_message_gravity_flag",
					Gravity.START | Gravity.CENTER_VERTICAL);
			intent.putExtra("key_message_layout_height_DP", 110);

			startActivityForResult(intent, requestCode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == this.requestCode) {
			// True only for RESULT_OK with data whose key_confirm_result is true; a cancelled or
			// dismissed dialog gives false and so undoes the block.
			boolean result = resultCode == RESULT_OK && data != null
					&& data.getBooleanExtra("key_confirm_result", false);
			// Undo the tag block when the confirmation was not accepted
			if (!result) {
				blockTagService.removeByType(pendingTag);
				pendingSwitch.setChecked(false);
			}
		}
	}

	/**
	 * One listener per row, holding that row's pingback keys, tag names and tag type.
	 */
	class TagSwitchListener implements View.OnClickListener {

		private int tagType;
		private String tagNames[];
		private String onPingbackKey;
		private String offPingbackKey;

		public TagSwitchListener(String onKey, String offKey,
				String[] tagNames, int tagType) {
			offPingbackKey = offKey;
			onPingbackKey = onKey;
			this.tagNames = tagNames;
			this.tagType = tagType;
		}

		@Override
		public void onClick(View v) {
			if (v instanceof SlgSwitchView2) {
				SlgSwitchView2 switchview = (SlgSwitchView2) v;
				// This is the state the switch has after the click, so true means the user just
				// turned it on.
				boolean isChecked = switchview.isChecked();
				String key = isChecked ? onPingbackKey : offPingbackKey;
				PingbackService.getInst().increamentPingBackCount(key);
				switchview.setSubTitle(isChecked ? "已开启" : "未开启");
				if (isChecked) {
					for (String tagName : tagNames) {
						// Flag 1 matches the containsType check in populateTagItems, so the row
						// shows as on when the screen is next opened.
						blockTagService.add(tagName, tagType, 1);
					}
					if (ready) {
						pendingTag = tagType;
						pendingSwitch = switchview;
						showTagConfirm(tagType);
					}
				} else {
					// Removes all entries of this type, whatever their names.
					blockTagService.removeByType(tagType);
				}
			}
		}
	}

	/**
	 * Tag names per type, indexed by tagType - 1. Adding a type needs an entry here, a row in
	 * populateTagItems and a case in showTagConfirm.
	 */
	private static final String[][] tagDescriptions = new String[][] {
			new String[] { "诈骗" }, new String[] { "骚扰" },
			new String[] { "推销" }, new String[] { "中介" } };

	private SettingItem createTagItem(String title, String onKey, String offKey,
			String[] tags, int tagType, boolean isChecked) {
		String subTitle = isChecked ? "已开启" : "未开启";
		return SettingItem.createSwitch(title, subTitle, new TagSwitchListener(onKey,
				offKey, tags, tagType), "",
				false);
	}

	private void populateTagItems() {
		// Each row holds the title, the pingback key for on and the pingback key for off.
		String[][] tagNames = { new String[] { "拦截诈骗电话", "tagBlkZp_on_C", "tagBlkZp_off_C" },
				new String[] { "拦截骚扰电话", "tagBlkSr_on_C", "tagBlkSr_off_C" },
				new String[] { "拦截广告推销", "tagBlkTx_on_C", "tagBlkTx_off_C" },
				new String[] { "拦截房产中介", "tagBlkZj_on_C", "tagBlkZj_off_C" } };
		int tagType = 1;
		ItemRenderer itemRenderer = new ItemRenderer();
		// tagType moves with i, so tagType is always i + 1; e.g. i = 2 gives type 3 and
		// tagDescriptions[2].
		for (int i = 0; i < tagNames.length; i++, tagType++) {
			boolean putResultInfo = blockTagService
					.containsType(tagType, 1);
			final String[] tags = tagDescriptions[tagType - 1];
			SettingItem tagItem = createTagItem(tagNames[i][0], tagNames[i][1],
					tagNames[i][2], tags, tagType, putResultInfo);
			View view = itemRenderer.createView(tagItem, null);
			// The checked state is set only when the renderer returns a switch view.
			if (view instanceof SlgSwitchView2) {
				((SlgSwitchView2) view).setChecked(putResultInfo);
			}
			// Each row is 68dp high and is followed by a 0.5dp divider line.
			itemLayout
					.addView(
							view,
							new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DensityUtil
									.dpToPx(this, 68.0f)));

			View lineView = new View(this);
			lineView.setBackgroundColor(Color.parseColor("#e5e5e5"));
			itemLayout.addView(lineView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, DensityUtil.dpToPx(this, 0.5f)));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.block_by_tag_layout);
		blockTagService = ServiceLocator.getInstance()
				.getService(BlockTagRegistry.class);
		actionBar = (ValdatraActionBar) findViewById(R.id.title_actionbar);
		actionBar.setBackAction(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		itemLayout = (ViewGroup) findViewById(R.id.block_call_by_tag_item_layout);
		// itemLayout must be found before the rows are added to it, and ready is set only after,
		// so building the rows never opens a dialog.
		populateTagItems();
		ready = true;
	}
}
