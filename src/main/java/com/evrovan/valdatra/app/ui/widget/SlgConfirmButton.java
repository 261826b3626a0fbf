/*
 * Confirm button built on SlgImgTitleButton. It starts disabled, with the OK title and no image.
 * setNumber then enables it only while the count it is given is positive, writing that count after
 * a prefix.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.sg.valdatra.R;

public class SlgConfirmButton extends SlgImgTitleButton {

	private String prefixTitle = "确定";
	
	public SlgConfirmButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTitle(context.getResources().getString(R.string.ok));
		disableButton();
		setImgVisibility(GONE);
	}
	
	public SlgConfirmButton(Context context) {
		super(context);
	}
	
	/** Back to the starting look: the OK title, disabled, no image. */
	public void init() {
		setTitle(getContext().getString(R.string.ok));
		disableButton();
		setImgVisibility(GONE);
	}

	public void setPrefixTitle(String prefix)
	{
		prefixTitle = prefix;
	}
	
	public void setEnableTitle(String title)
	{
		setTitle(title);
		enableButton();
	}

	public String getButtonTitle() {
		return titleView.getText().toString();
	}

	/**
	 * For number <= 0 the title is the bare prefix and the button is disabled. Otherwise the count
	 * goes in full-width brackets, so prefix "OK" with 3 becomes "OK（3）" and the button is
	 * enabled.
	 */
	public void setNumber(int number) {
		if (number <= 0) {
			setTitle(prefixTitle);
			disableButton();
		} else {
			setTitle(prefixTitle+"（" + number + "）");

			enableButton();
		}
	}

	public void setBtnEnabledColor(int color) {
	}

	private void enableButton() {
		this.setEnabled(true);
		titleView.setEnabled(true);
	}

	private void disableButton() {
		this.setEnabled(false);
		titleView.setEnabled(false);
	}

}
