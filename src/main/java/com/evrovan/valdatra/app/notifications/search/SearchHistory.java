/*
 * Builds the ongoing search notification. Its custom layout has five tappable slots, each showing
 * an icon and a description, plus block-call and block-SMS buttons with new-item badges. The
 * constructor initializes the base notification and sets a tap intent that opens
 * MainTabHostActivity with notification extras. The overridden initProperties sets the small icon,
 * the button actions and the badges. updateItems then fills the five slots from a list of exactly
 * five items and wires each slot's frame to the intent that its act key resolves to.
 */
package com.evrovan.valdatra.app.notifications.search;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.blocked.BlockedCallServices;
import com.evrovan.valdatra.app.notifications.BaseNotification;
import com.evrovan.valdatra.app.tabhost.MainTabHostActivity;
import com.evrovan.valdatra.framework.acts.schemes.SchemeIntents;

import java.util.List;

/**
 * 搜索通知栏
 */
public class SearchHistory extends BaseNotification {

	/**
	 * At the call site shown, layoutId is the layout resource that SearchNotifier picks by brand.
	 */
	public SearchHistory(Context context, int layoutId) {
		this.context = context;
		
		init(context, 0, layoutId, 5);

		Bundle bundle = new Bundle();
		// The "is_click_from_notification" flag is set on every intent this class builds, for the
		// whole notification and for each button and slot.
		bundle.putBoolean("is_click_from_notification", true);
		bundle.putBoolean("is_click_from_notification_show_yellow", true);
		PendingIntent contentIntent;
		if(isSpecialModel()){
			contentIntent = this.createActivityIntent(0, MainTabHostActivity.class, 4, 0, bundle,true);
		}else{
			contentIntent = this.createActivityIntent(0, MainTabHostActivity.class, 4, 0, bundle,true);
		}
		setContentIntent(contentIntent);
	}
	
	/**
	 * iconIds, descIds and frameIds are parallel: index i addresses slot i's icon, text and
	 * tappable frame. All three must keep five entries to match the five items that updateItems
	 * requires.
	 */
	public static final int[] iconIds = new int[]{
		R.id.search_notification_icon_0,
		R.id.search_notification_icon_1,
		R.id.search_notification_icon_2,
		R.id.search_notification_icon_3,
		R.id.search_notification_icon_4
	};

	public static final int[] descIds = new int[] {
		R.id.search_notification_desc_0,
		R.id.search_notification_desc_1,
		R.id.search_notification_desc_2,
		R.id.search_notification_desc_3,
		R.id.search_notification_desc_4
	};
	
	/**
	 * 可点击区域
	 */
	public static final int[] frameIds = new int[] {
		R.id.search_notification_frame_0,
		R.id.search_notification_frame_1,
		R.id.search_notification_frame_2,
		R.id.search_notification_frame_3,
		R.id.search_notification_frame_4
	};
	
	private static final String[] specialModels= new String[] { //这些手机特定处理
		"T9200",
		"HUAWEI U8825D",
		"lordor",
		"C8589"
	};
	
	/**
	 * SDK 11以下一律返回true, 否则仅对特定机型返回true
	 * @return
	 */
	public static boolean isSpecialModel(){
		// The model check is an exact, case-sensitive comparison with Build.MODEL.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			for(String model:specialModels){
				if(model.equals(Build.MODEL)){
					return true;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * 初始化属性: 设置小图标、点击事件和拦截计数
	 */
	@Override
	protected void initProperties() {
		setProperty(KEY_SMALL_ICON, R.drawable.notifcation_sticky_icon);
		
		// Each button opens MainTabHostActivity with FLAG_ACTIVITY_CLEAR_TOP and a boolean extra
		// named by the second argument.
		addShowFlagAction(R.id.search_noti_block_call, "show_block_call");
		addShowFlagAction(R.id.search_noti_block_sms, "show_block_sms");

		addShowFlagAction(R.id.search_notification_search_area, "is_click_from_notification_show_yellow");
		
		// The counts are read once, here. A later change shows up when a new SearchHistory is
		// built, which SearchNotifier does on each refresh.
		setCountText(R.id.tv_block_call, BlockedCallServices.getPhoneState().getNewCallCount());
		setCountText(R.id.tv_block_sms, BlockedCallServices.getCallInfo().getNewSmsCount());
	}
	
	private void addShowFlagAction(int btnId,String keyString){
		Bundle b = new Bundle();
		b.putBoolean("is_click_from_notification", true);
		b.putBoolean(keyString, true);
		addClickAction(btnId, createActivityIntent(0, MainTabHostActivity.class, 2, Intent.FLAG_ACTIVITY_CLEAR_TOP, b));
	}
	
	private void setCountText(int resId, int value) {
		// Badge rule: zero or below hides the view, 1 to 99 shows the number, and anything larger
		// shows "99+". For example, 7 shows "7" and 150 shows "99+".
		if (value <= 0) {
			getRemoteViews().setViewVisibility(resId, View.GONE);
			return ;
		}
		
		if (value <= 99) {
			getRemoteViews().setTextViewText(resId, ""+value);
			return ;
		}
		
		getRemoteViews().setTextViewText(resId, "99+");
	}

	public void updateItems(List<SearchNotificationItem> items) {
		// A list of any other size is ignored, because the view id arrays hold exactly five slots.
		if (items == null || items.size() != 5) {
			return ;
		}
		
		for (int i = 0; i < items.size(); i++) {
			SearchNotificationItem item = items.get(i);
			setItem(i, item.getIcon(), item.getDesc(), item.getAct());
		}
		
		refreshViews();
	}
	
	private void refreshViews() {
		return ;
	}
	
	private void setItem(int index, Bitmap bmp, String desc, String act) {
		getRemoteViews().setImageViewBitmap(iconIds[index], bmp);
		getRemoteViews().setTextViewText(descIds[index], desc);
		
		// If SchemeIntents cannot resolve the act key, the slot gets no click action, though its
		// icon and text are still set.
		Intent intent = SchemeIntents.buildIntentForKey(act);
		if (intent != null) {
			intent.putExtra("is_click_from_notification", true);
			PendingIntent pending = createPendingIntent(0, frameIds[index], 0, intent);
			addClickAction(frameIds[index], pending);
		}
	}
}
