package com.evrovan.valdatra.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.valdatra.R;

public abstract class SlgMenuActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView;
	private TextView subTitleView;
	private LinearLayout menuLayout;
	private LayoutInflater inflater;
	private boolean exiting = false;
	protected RelativeLayout popBackLayout;
	private LinearLayout titleLayout;
	private View titleLine;
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onMenuItemClick(v.getTag());
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.slg_menu_layout);
		titleView = (TextView)findViewById(R.id.menu_title);
		subTitleView = (TextView)findViewById(R.id.menu_sub_title);
		menuLayout = (LinearLayout)findViewById(R.id.menu_layout);
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popBackLayout = (RelativeLayout) findViewById(R.id.pop_back);
		popBackLayout.setClickable(true);
		popBackLayout.setOnClickListener(this);
		titleLayout = (LinearLayout) findViewById(R.id.menu_tx_title);

		titleLine =  findViewById(R.id.menu_line_title);
	}
	
	protected abstract void onMenuItemClick(Object obj);
	
	protected void onMenuInit() {}

	
	public void showTitleLine() {
		titleLayout.setVisibility(View.GONE);
		titleLine.setVisibility(View.VISIBLE);
	}

	public void setMenuTitle(String title) {
		titleView.setText(title);
	}
	
	public void setTitleSingleLine(boolean lineOn) {
		titleView.setSingleLine(lineOn);
		titleView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
	}
	
	public void setTitleTextSize(float textSize) {
		titleView.setTextSize(textSize);
	}
	
	@Override
	public void setTitle(int resId) {
		titleView.setText(resId);
	}
	
	protected void addMenuItem(String title, Object tag, boolean isLast) {
		TextView item = (TextView)inflater.inflate(R.layout.slg_menu_item_layout, null);
		item.setText(title);
		item.setTag(tag);
		item.setOnClickListener(itemClickListener);
		menuLayout.addView(item);
		if (!isLast)
			inflater.inflate(R.layout.slg_menu_line_layout, menuLayout);
	}
	
	protected void removeMenuItem(int pos) {
		menuLayout.removeViewsInLayout(pos, 1);
	}
	
	protected void refreshMenu() {
		menuLayout.invalidate();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
			if (!exiting) {
				exiting = true;
				finishMenu();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		
		return true;
	}

	public void finishMenu() {
		popBackLayout.setClickable(false);
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_back:
			finishMenu();
			break;
		default:
			break;
		}

	}
}
