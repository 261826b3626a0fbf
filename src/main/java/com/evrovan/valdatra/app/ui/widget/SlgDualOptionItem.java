/*
 * Settings row with two named options, a swap button, a radio-style mark and two edit buttons, all
 * inflated from one layout. The swap button exchanges the two name texts in place and only then
 * calls the listener set by setChangeBtnClickListener. So inside that listener getOption1Name and
 * getOption2Name already return the swapped names. Every other listener is attached straight to a
 * child view.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;

public class SlgDualOptionItem extends LinearLayout {

	/**
	 * Written only by setIsCheck; it picks which background the first option's mark shows.
	 */
	private boolean checked = false;

	private View item, changeButton, option1Button, edit1Button, edit2Button;
	private TextView option1Name, option2Name;
	private View.OnClickListener changeListener;

	public SlgDualOptionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.slg_item_setting_dual_option_layout, this);

		item = findViewById(R.id.entire_item);
		option1Name = (TextView) findViewById(R.id.slg_check_item1_name);
		option2Name = (TextView) findViewById(R.id.slg_check_item2_name);
		changeButton = findViewById(R.id.slg_check_btn_change);
		option1Button = findViewById(R.id.slg_check_btn_option);
		edit1Button = findViewById(R.id.slg_check_btn_edit_item1);
		edit2Button= findViewById(R.id.slg_check_btn_edit_item2);

		// Registered in the constructor so swapping works without any change listener;
		// changeListener is read at click time, so it can be set later.
		changeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String tag1 = option1Name.getText().toString();
				String tag2 = option2Name.getText().toString();

				option1Name.setText(tag2);
				option2Name.setText(tag1);

				if (changeListener != null) {
					changeListener.onClick(v);
				}

			}
		});
	}

	public String getOption1Name() {
		return option1Name.getText().toString();
	}

	public String getOption2Name() {
		return option2Name.getText().toString();
	}

	public void setOption1Name(String name) {
		option1Name.setText(name);
	}

	public void setOption2Name(String name) {
		option2Name.setText(name);
	}

	public void setOptionNames(String name1, String name2) {
		setOption1Name(name1);
		setOption2Name(name2);
	}


	public void setItemClickLisenter(View.OnClickListener listener) {
		item.setOnClickListener(listener);
	}

	public void setOption1ClickListener(View.OnClickListener listener) {
		option1Name.setOnClickListener(listener);

	}

	public void setOption2ClickListener(View.OnClickListener listener) {
		option2Name.setOnClickListener(listener);
	}


	/**
	 * Only option1Button changes: true shows the pressed radio drawable, false the normal one.
	 */
	public void setIsCheck(boolean check) {
		checked = check;
		if (checked) {
			option1Button.setBackgroundResource(R.drawable.button_danxuan_pre);
		} else {
			option1Button.setBackgroundResource(R.drawable.button_danxuan_nor);
		}

	}

	public void setChangeBtnVisable(int visibility) {
		changeButton.setVisibility(visibility);
	}

	public void setEditBtnVisable(int visibility) {
		edit1Button.setVisibility(visibility);
		edit2Button.setVisibility(visibility);
	}
	
	/**
	 * A view holds one click listener, so this replaces whatever setOption1ClickListener or
	 * setOption2ClickListener put on the name views, and the reverse. Each name shares its
	 * listener with its own edit button.
	 */
	public void setEditClickListeners(View.OnClickListener listener1, View.OnClickListener listener2) {
		option1Name.setOnClickListener(listener1);
		edit1Button.setOnClickListener(listener1);
		option2Name.setOnClickListener(listener2);
		edit2Button.setOnClickListener(listener2);
	}

	public void setChangeBtnClickListener(View.OnClickListener listener) {
		changeListener = listener;
	}

}
