/*
 * Shows the user's achievement level, a progress bar toward the next level and a list of
 * per-category counts. onCreate computes the level from the mark count passed in the intent. It
 * then fills the list at once from the JSON cached by AchievementService and calls refresh(false),
 * which opens a loading dialog only when the network is connected. The achievements map is shared
 * state: parseAchievements fills it, loadAchievements clears and refills it, and updateList copies
 * it into the adapter. The list and the empty tip are toggled so that one of them is visible at a
 * time.
 */
package com.evrovan.valdatra.app.achievement.detail;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.evrovan.valdatra.app.achievement.AchievementUtils;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.ui.BaseSlideMenuActivity;
import com.evrovan.valdatra.app.ui.dialog.ToastManager;
import com.evrovan.valdatra.app.ui.dialog.LoadingDialog;
import com.evrovan.valdatra.core.locator.ServiceLocator;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AchievementDetailActivity extends BaseSlideMenuActivity implements View.OnClickListener {
	AchievementService achievementService;

	/**
	 * Items keyed by tag, so a later entry with a repeated tag replaces the earlier one.
	 */
	private HashMap achievements = new HashMap();

	private TextView levelText;

	private TextView nextLevelText;

	private ListView achievementList;

	private AchievementAdapter adapter;

	private ImageView progressIcon;

	/**
	 * Maps category label text to its detail drawable resource.
	 */
	private static final HashMap categoryIcons = new HashMap();
	static {
		categoryIcons.put("\u5e7f\u544a\u63a8\u9500", R.drawable.achievement_detail_advertisement); // 广告推销
		categoryIcons.put("\u623f\u4ea7\u4e2d\u4ecb", R.drawable.achievement_detail_real_estate); // 房产中介
		categoryIcons.put("\u9a9a\u6270\u7535\u8bdd", R.drawable.achievement_detail_harass); // 骚扰电话
		categoryIcons.put("\u8bc8\u9a97", R.drawable.achievement_detail_defraud); // 诈骗
		categoryIcons.put("\u540c\u4e8b\u670b\u53cb", R.drawable.achievement_detail_friends); // 同事朋友
		categoryIcons.put("\u5feb\u9012", R.drawable.achievement_detail_express); // 快递
		categoryIcons.put("\u5916\u5356", R.drawable.achievement_detail_take_out); // 外卖
	}

	/**
	 * Indexed by the server's icon number; entries 0 and 1 are the same fallback drawable, and
	 * parsing never selects index 0.
	 */
	private static final int[] levelIcons = new int[] { R.drawable.achievement_detail_others, // 更多服务
			R.drawable.achievement_detail_others, // 更多服务
			R.drawable.achievement_detail_advertisement, // 广告推销
			R.drawable.achievement_detail_real_estate, // 房产中介
			R.drawable.achievement_detail_harass, // 骚扰电话
			R.drawable.achievement_detail_defraud, // 诈骗
			R.drawable.achievement_detail_friends, // 同事朋友
			R.drawable.achievement_detail_express, // 快递
			R.drawable.achievement_detail_take_out // 外卖
	};

	private View emptyTip;

	private View refreshButton;

	private DialogInterface.OnCancelListener cancelListener = new CancelListener(this);

	/**
	 * Expects an object whose "achieve" array holds objects with tag, amount and icon; an empty
	 * result adds nothing. A missing key throws JSONException partway through, leaving the items
	 * parsed before it in the map.
	 */
	private void parseAchievements(String result) throws JSONException {
		if (!TextUtils.isEmpty(result)) {
			JSONObject obj = new JSONObject(result);
			JSONArray achievesJsonArray = obj.getJSONArray("achieve");
			int size = achievesJsonArray.length();
			final int[] icons = levelIcons;
			final int iconSize = icons.length;
			for (int i = 0; i < size; i++) {
				JSONObject achieveJsonObject = achievesJsonArray.getJSONObject(i);
				AchievementItem item = new AchievementItem();
				item.tag = achieveJsonObject.getString("tag");
				item.amount = achieveJsonObject.getInt("amount");
				int icon = achieveJsonObject.getInt("icon");
				// 超出范围的图标索引使用默认图标
				if (icon <= 0 || icon >= iconSize) {
					icon = 1;
				}
				item.iconResId = levelIcons[icon];
				achievements.put(item.tag, item);
			}
		}
	}

	/**
	 * tip controls only the offline toast. The automatic call from onCreate passes false, so
	 * opening the screen offline stays silent, while the refresh button passes true.
	 */
	private void refresh(boolean tip) {
		NetworkMonitor networkMonitor = ServiceLocator.getInstance().getService(NetworkMonitor.class);
		if (!networkMonitor.getNetworkStatus().isConnected()) {
			if (tip) {
				ToastManager.getInstance().show("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25"); // 网络连接失败
			}
		} else {
			LoadingDialog loadingDialog = new LoadingDialog(this, "\u6b63\u5728\u5237\u65b0..."); // 正在刷新...
			loadingDialog.show(new RefreshListener(this), cancelListener);
		}
	}

	/**
	 * Rows appear in HashMap iteration order, not in the order of the JSON array.
	 */
	private void updateList() {
		ArrayList adaptee = new ArrayList();
		for (Object item : achievements.values()) {
			adaptee.add((AchievementItem) item);
		}
		adapter.setData(adaptee);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Clears first so a refresh replaces the previous items instead of merging with them; if
	 * parsing fails partway, only the items read before the error are shown.
	 */
	final synchronized void loadAchievements(String result) {
		achievements.clear();
		try {
			parseAchievements(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!achievements.isEmpty()) {
			updateList();
			emptyTip.setVisibility(View.GONE);
			achievementList.setVisibility(View.VISIBLE);
		} else {
			emptyTip.setVisibility(View.VISIBLE);
			achievementList.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ad_refresh:
			refresh(true);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSlideContentView(R.layout.achievement_detail_layout);

		// 获取等级显示
		int iMarkNumber = getIntent().getIntExtra("iMarkNumber", 0);

		achievementService = ServiceLocator.getInstance().getService(AchievementService.class);
		levelText = (TextView) findViewById(R.id.a_level);
		nextLevelText = (TextView) findViewById(R.id.more_for_nextlevel);
		achievementList = (ListView) findViewById(R.id.achievement_list);
		adapter = new AchievementAdapter();
		achievementList.setAdapter(adapter);
		achievementList.setItemsCanFocus(false);
		achievementList.setDivider(null);

		emptyTip = findViewById(R.id.ad_empty_tip);
		refreshButton = findViewById(R.id.ad_refresh);
		refreshButton.setOnClickListener(this);

		// getLevel's -2 is shown as level 12; any other value is zero-based, e.g. 0 displays as 1.
		int level = AchievementUtils.getLevel(iMarkNumber);
		int displayLevel;
		if (level == -2) {
			displayLevel = 12;
		} else {
			displayLevel = level+1;	// 加一是因为显示的级别是从1开始的。
		}
		levelText.setText(String.valueOf(displayLevel));
		String message = AchievementUtils.getNextLevelMessage(iMarkNumber, level);
		nextLevelText.setText(message);
		float level_progress = AchievementUtils.getLevelProgress(iMarkNumber, level);
		progressIcon = (ImageView) findViewById(R.id.trace_progress);
		// Grows the bar horizontally from zero to full width over two seconds; the pivot defaults
		// to the left edge, so it fills left to right.
		Animation animation = new ScaleAnimation(0, 1, 1, 1);
		ViewGroup.LayoutParams layoutParams = progressIcon.getLayoutParams();
		layoutParams.height = layoutParams.height;
		// Scales the bar's declared width by progress, e.g. width 300 with progress 0.4 becomes
		// 120.
		layoutParams.width = (int) ((layoutParams.width) * level_progress);
		progressIcon.setLayoutParams(layoutParams);
		animation.setDuration(2000);
		progressIcon.startAnimation(animation);

		// Shows cached data immediately, before any network refresh completes.
		String result = achievementService.getAchievementJson();
		if (!TextUtils.isEmpty(result)) {
			try {
				parseAchievements(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (achievements.isEmpty()) {
			emptyTip.setVisibility(View.VISIBLE);
			achievementList.setVisibility(View.GONE);
		} else {
			emptyTip.setVisibility(View.GONE);
			achievementList.setVisibility(View.VISIBLE);
			updateList();
		}

		PingbackService.getInst().increamentPingBackCount("CH");// 成就界面

		// Quiet refresh: no toast when offline.
		refresh(false);
	}

}
