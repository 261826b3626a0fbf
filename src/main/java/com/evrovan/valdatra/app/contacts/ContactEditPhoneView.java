/*
 * Provides one editable phone row with a number field, a type label picked from a PhoneTypePopup,
 * and delete controls. After each text change the row tells its PhoneEditListener whether it is
 * now filled or cleared, and it passes delete clicks to its PhoneDeleteListener. The owner uses
 * both to keep one empty row at the end of its list. The delete button is shown only while the
 * trimmed number is non-empty.
 */
package com.evrovan.valdatra.app.contacts;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;

public class ContactEditPhoneView extends FrameLayout {
	private EditText phoneInput;
	private TextView typeLabel;
	private View deleteButton;
	private View deleteIcon;
	private View typeContainer;
	private PhoneDeleteListener deleteListener;
	private PhoneEditListener changeListener;
	/**
	 * Color strings are read by Color.parseColor. Green marks a number passed in from outside, and
	 * gray is the color every edit resets to.
	 */
	public static String greenColor = "#3caa00";
	public static String grayColor = "#353535";

	private PhoneTypePopup.OnPhoneTypeSelectedListener typeSelectListener = new PhoneTypePopup.OnPhoneTypeSelectedListener() {
		@Override
		public void onPhoneTypeSelected(String typeText) {
			typeLabel.setText(typeText);
		}
	};
	
	public static interface PhoneEditListener {
		void onPhoneFilled();
		void onPhoneCleared(ContactEditPhoneView view);
	}
	
	public static interface PhoneDeleteListener {
		void onDeleteRequested(ContactEditPhoneView view);
	}
	
	public ContactEditPhoneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ContactEditPhoneView(Context context, String number, String areaName, String color) {
		super(context);
		init(context);
		// The watcher is already attached, so this setText fires afterTextChanged. That turns the
		// text gray and shows the delete button, while no change listener is set yet to be
		// notified.
		if(!TextUtils.isEmpty(number)) {
			phoneInput.setText(number);
		}
		// The color is applied after the text, so the watcher's gray reset does not override it.
		if(!TextUtils.isEmpty(color)) {
			phoneInput.setTextColor(Color.parseColor(color));
		}
		if(!TextUtils.isEmpty(areaName)) {
			typeLabel.setText(areaName);
		}
	}
	
	public void setPhoneColor(String color) {
		if(!TextUtils.isEmpty(color)) {
			phoneInput.setTextColor(Color.parseColor(color));
		}
	}

	public void setOnDeleteListener(PhoneDeleteListener listener) {
		deleteListener = listener;
	}
	
	public void setEditChangerListener(PhoneEditListener listener) {
		changeListener = listener;
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.contact_edit_phone_layout, this);
		
		phoneInput = (EditText) findViewById(R.id.edit_phone);
		deleteButton = findViewById(R.id.contact_phone_delete);
		// The button stays hidden until the field holds a number.
		deleteButton.setVisibility(View.GONE);
		deleteIcon = findViewById(R.id.phone_delete_ico);
		typeContainer = findViewById(R.id.v_phone_type);
		typeLabel = (TextView) findViewById(R.id.tv_phone_type);
		
		phoneInput.addTextChangedListener(phoneWatcher);
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(deleteListener != null) {
					deleteListener.onDeleteRequested(ContactEditPhoneView.this);
				}
			}
		});
		// Both delete views send the same request, and the listener decides whether to remove the
		// row.
		deleteIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(deleteListener != null) {
					deleteListener.onDeleteRequested(ContactEditPhoneView.this);
				}
			}
		});
	
		typeContainer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PhoneTypePopup popup = new PhoneTypePopup(v.getContext());
				popup.setOnTypeSelectedListener(typeSelectListener);
				popup.showBelow(v, calculatePopupOffset(v));
			}
		});
	}

	// Amount the popup must shift up when there is not enough room below the anchor.
	private int calculatePopupOffset(View v) {
		int[] p = new int[2];
		v.getLocationOnScreen(p);
		int screenHeight = DensityUtil.getScreenHeight(getContext());
		int minPopupHeight = DensityUtil.dpToPx(250.0F);
		int vH = v.getHeight();
		// d is the room below the anchor. For example, with a screen 1920 pixels high, an anchor
		// top at 1500 and a height of 100, d is 320. If 250 dp were 500 pixels, the offset would
		// be 180; when d is at least that height, the offset is 0.
		int d = screenHeight - p[1] - vH;
		int vOffset = 0;
		if(d < minPopupHeight) {
			vOffset = minPopupHeight - d;
		}
		return vOffset;
	}

	private TextWatcher phoneWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Input is trimmed, so whitespace-only input counts as cleared.
			String rawPhone = s.toString().trim();
			// Every edit resets the color to gray, so a green number passed in turns gray once it
			// is changed.
			phoneInput.setTextColor(Color.parseColor(grayColor));
			if(TextUtils.isEmpty(rawPhone)) {
				if(changeListener != null) {
					changeListener.onPhoneCleared(ContactEditPhoneView.this);
				}
				
				deleteButton.setVisibility(View.GONE);
			} else {
				if(changeListener != null) {
					changeListener.onPhoneFilled();
				}
				deleteButton.setVisibility(View.VISIBLE);
			}
		}
	};
	
	public String getPhone() {
		// The number is trimmed like the watcher's check, so the owner's emptiness tests agree
		// with whether the delete button is shown.
		return phoneInput.getText().toString().trim();
	}
	
	public String getType() {
		return typeLabel.getText().toString();
	}
}
