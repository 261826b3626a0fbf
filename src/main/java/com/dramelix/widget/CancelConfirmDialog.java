/*
 * Shows a frameless, cancelable confirmation dialog with a message and two buttons.
 * showWithMessage stores the message and click handler before showing, and onCreateView reads both
 * when it builds the view, so they must be set before the view exists. onResume then sets the
 * window to 72% of the screen width.
 */
package com.dramelix.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.sg.valdatra.R;

public class CancelConfirmDialog extends DialogFragment {
	/**
	 * A do-nothing handler, so the buttons still have a listener if the dialog is shown without
	 * showWithMessage; showWithMessage replaces it.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
		}
	};

	private String message = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		setStyle(STYLE_NO_FRAME, R.style.customDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView=inflater.inflate(R.layout.cancel_confirm_dialog, container,false);
		((TextView)convertView.findViewById(R.id.cancel_confrim_dialog_msg)).setText(this.message);
		((TextView)convertView.findViewById(R.id.cancel_confrim_dialog_cancel)).setOnClickListener(clickListener);
		((TextView)convertView.findViewById(R.id.cancel_confrim_dialog_confirm)).setOnClickListener(clickListener);
		return convertView;
	}

	@Override
	public void onResume() {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getDialog().getContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);
		
		WindowManager.LayoutParams mParams = getDialog().getWindow().getAttributes();
		// Example: on a 1080 px wide display, 1080 × 0.72 = 777.6, which is cast down to 777 px;
		// the height keeps the window's current value.
		mParams.width = (int) (dm.widthPixels * 0.72f);
		getDialog().getWindow().setLayout(mParams.width, mParams.height);
		
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
    public void onDestroyView() {
        // For a retained instance, the dismiss message is cleared before the view is destroyed, so
        // tearing down the view does not also send a dismiss.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
	
	public void showWithMessage(FragmentManager fm,View.OnClickListener listener,String msg){
		this.clickListener=listener;
		this.message=msg;
		super.show(fm,getClass().getName());
	}
}
