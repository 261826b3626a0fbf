/*
 * Builds a popup that covers the whole display: a dim translucent backdrop with a panel holding a
 * title and one tappable row per label. Every row shares the caller's click listener and carries
 * its label under titled_popup_menu_item_tag, so the listener can tell rows apart. A tap on the
 * backdrop dismisses the popup. The window is created in show(), so dismiss() needs show() to have
 * run first.
 */
package com.dramelix.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sg.valdatra.R;

public final class TitledPopupMenu {

	private PopupWindow popupWindow;
	private View anchorView;
	/**
	 * The panel's width as a fraction of screen width; on a 1080 px wide display, (int)(1080*0.67)
	 * gives a 723 px panel.
	 */
	private final float widthRatio=0.67f;
	/**
	 * ARGB black with alpha 0x33, about 20% opaque, which dims whatever lies outside the panel.
	 */
	private final int backgroundColor=0x33000000;
	private Context context;
	
	/**
	 * 弹出菜单铺满窗口显示，anchorview只用于取得所在窗口
	 * @param anchor anchorview
	 */
	public TitledPopupMenu(View anchor){
		context=anchor.getContext();
		anchorView=anchor;
	}
	@SuppressLint({ "InflateParams", "RtlHardcoded" })
	public void show(String title,final String[] labels,final View.OnClickListener listener){
		// The display metrics set both the panel width and the popup's full-screen size.
		final DisplayMetrics dm=new DisplayMetrics();
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		final View contentView=((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.titled_popup_menu, null);
		final LinearLayout mainContent=(LinearLayout) contentView.findViewById(R.id.titled_popup_menu_maincontent);
		// The panel keeps the layout params it got from the inflated layout; only its width is
		// overridden.
		mainContent.getLayoutParams().width=(int) (dm.widthPixels*widthRatio);
		final TextView textView_title=(TextView) contentView.findViewById(R.id.titled_popup_menu_title);	
		textView_title.setText(title);

		final Resources res=context.getResources();
		final int menuIypeHeight=res.getDimensionPixelSize(R.dimen.titled_popup_menu_item_height);
		final int menuItemLeftPadding=res.getDimensionPixelSize(R.dimen.titled_popup_menu_item_leftpadding);
		// The size is read in pixels and applied with COMPLEX_UNIT_PX, so the dimension is not
		// scaled a second time.
		int menuItemTextSize=res.getDimensionPixelSize(R.dimen.titled_popup_menu_item_textsize);
		final int count=labels.length;
		for(int i=0;i<count;i++){
			final TextView itemTV=new TextView(context);
			itemTV.setText(labels[i]);
			itemTV.setTextColor(0xff676767);
			itemTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuItemTextSize);
			itemTV.setPadding(menuItemLeftPadding, 0, 0, 0);
			itemTV.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			// The shared listener tells rows apart by this tag, not by the view instance.
			itemTV.setTag(R.id.titled_popup_menu_item_tag, labels[i]);
			itemTV.setOnClickListener(listener);
			itemTV.setBackgroundResource(R.drawable.common_press_bg_sel);
			mainContent.addView(itemTV);
			// After addView the parent has given the row LinearLayout.LayoutParams, which is why
			// this cast works; before addView the params would still be null.
			LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) itemTV.getLayoutParams();
			lp.width=LinearLayout.LayoutParams.MATCH_PARENT;
			lp.height=menuIypeHeight;
			itemTV.setLayoutParams(lp);
			
			if(i!=count-1){//最后一条数据无需分割线
				final View divideLine=new View(context);
				divideLine.setBackgroundColor(0xffeaeaea);
				mainContent.addView(divideLine);
				final LinearLayout.LayoutParams lp_divideLine=(LinearLayout.LayoutParams) divideLine.getLayoutParams();
				lp_divideLine.width=LinearLayout.LayoutParams.MATCH_PARENT;
				// Each divider is a single pixel tall and spans the panel's width.
				lp_divideLine.height=1;
				
				divideLine.setLayoutParams(lp_divideLine);
			}
		}
		popupWindow=new PopupWindow(context);
		popupWindow.setContentView(contentView);
		
		// Sizing the window to the full display lets the translucent background and its
		// dismiss-on-tap cover the whole screen.
		popupWindow.setWidth(dm.widthPixels);
		popupWindow.setHeight(dm.heightPixels);
		// A focusable popup with a background drawable closes on the back key, and with
		// outside-touchable it also closes on outside touches.
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		ColorDrawable dw=new ColorDrawable(backgroundColor);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.link_popmenu_animation);
		// NO_GRAVITY at 0,0 puts the window at the top-left; the anchor only supplies the window
		// to attach to.
		popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0,0);
		// Only taps on the root backdrop reach this listener, because the rows handle their own
		// clicks.
		contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				
			}
		});
	}
	public void dismiss(){
		popupWindow.dismiss();
	}
}
