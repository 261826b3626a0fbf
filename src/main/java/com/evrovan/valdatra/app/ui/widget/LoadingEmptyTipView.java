/*
 * A placeholder panel inflated from a layout with two sections: loading (a spinning progress image
 * and a message) and empty (image, title, detail, optional button). showLoading, showEmpty and
 * hideAll switch between these sections. They also hide or reveal the content view passed to
 * setVgContentView, so the panel and the real content take turns. isEmptyState records whether the
 * empty state was the last one requested. Only the attribute constructor inflates the child views;
 * the setters and show methods depend on them.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;

public class LoadingEmptyTipView extends LinearLayout {
	private ViewGroup vgContentView;
	private TextView detailText = null;
	private TextView titleText = null;
	private TextView button = null;
	private ImageView image = null;
	private ViewGroup loadingLayout;
	private ViewGroup emptyLayout;
	private ImageView loadProgress;
	private TextView loadMessage;
	private Animation rotateAnim;
	private boolean isEmptyState;

	public LoadingEmptyTipView(Context context) {
		super(context);
	}

	public LoadingEmptyTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.loading_or_empty_tip, this);
		button = (TextView)findViewById(R.id.empty_btn);
		titleText = (TextView)findViewById(R.id.empty_title);
		detailText = (TextView)findViewById(R.id.empty_detail);
		image = (ImageView)findViewById(R.id.empty_img);
		loadingLayout = (ViewGroup) findViewById(R.id.empty_loading);
		loadProgress = (ImageView) findViewById(R.id.load_progress);
		loadMessage = (TextView) findViewById(R.id.load_message);
		emptyLayout = (ViewGroup) findViewById(R.id.empty_vg);
		
		// Attribute indices: 2 is the title, 0 the detail, 1 the image.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoadingEmptyTipView);
		rotateAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
		// A linear interpolator makes the rotation run at an even speed.
		rotateAnim.setInterpolator(new LinearInterpolator());
		
		String title = a.getString(2);
		setTitle(title);
		// The title stays hidden even when the attribute supplies one, until setTitleVisisble
		// makes it visible.
		setTitleVisisble(GONE);

		String detail = a.getString(0);
		setDetail(detail);

		
		// If loading the drawable throws, the exception is printed and no image is set.
		try {
			Drawable drawable = a.getDrawable(1);
			setImg(drawable!=null? drawable:null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		a.recycle();
	}
	
	public void hideButton() {
		button.setVisibility(View.GONE);
	}
	
	/**
	 * A null listener keeps whatever click listener was set before.
	 */
	public void showButton(String text, OnClickListener listener) {
		button.setText(text);
		if(listener != null)
			button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
	}
	
	public void setTitle(CharSequence title) {
		titleText.setText(title);
	}
	
	public void setTitleVisisble(int visisble) {
		titleText.setVisibility(visisble);
	}
	
	public void setImg(Drawable drawable) {
		image.setBackgroundDrawable(drawable);
	}
	
	public void setDetail(CharSequence detail) {
		detailText.setText(detail);
	}
	
	public void setVgContentView(ViewGroup viewGroup) {
		vgContentView = viewGroup;
	}
	
	/**
	 * A null or empty message leaves the previous message text in place; any other message is
	 * trimmed. This does not reset isEmptyState, so calling showLoading after showEmpty leaves
	 * isEmpty() true, while showLoadingNoMessage clears it.
	 */
	public void showLoading(String message) {
		setVisibility(View.VISIBLE);
		loadProgress.startAnimation(rotateAnim);
		if(!TextUtils.isEmpty(message)) 
			loadMessage.setText(message.trim());
		if(vgContentView !=null && vgContentView.getVisibility() != View.GONE)
			vgContentView.setVisibility(View.GONE);
		if(emptyLayout.getVisibility() != View.GONE)
			emptyLayout.setVisibility(View.GONE);
		if(loadingLayout.getVisibility() != View.VISIBLE)			
			loadingLayout.setVisibility(View.VISIBLE);
	}
	
	public void showLoadingNoMessage() {
		showLoading("");
		isEmptyState = false;
	}
	
	/**
	 * Restores the content view and hides the whole panel. The progress animation is cleared only
	 * if the loading section was visible.
	 */
	public void hideAll() {
		isEmptyState = false;
		if(vgContentView !=null && vgContentView.getVisibility() != View.VISIBLE)
			vgContentView.setVisibility(View.VISIBLE);
		if(emptyLayout.getVisibility() != View.GONE)
			emptyLayout.setVisibility(View.GONE);
		if(loadingLayout.getVisibility() != View.GONE) { 
			loadingLayout.setVisibility(View.GONE);
			loadProgress.clearAnimation();
		}
		setVisibility(View.GONE);
	}
	
	public boolean isEmpty () {
		return isEmptyState;
	}

	public void showEmpty() {
		isEmptyState = true;
		setVisibility(View.VISIBLE);
		if(vgContentView !=null && vgContentView.getVisibility() != View.GONE)
			vgContentView.setVisibility(View.GONE);
		if(emptyLayout.getVisibility() != View.VISIBLE) {
			emptyLayout.setVisibility(View.VISIBLE);
		}
		if(loadingLayout.getVisibility() != View.GONE) {
			loadingLayout.setVisibility(View.GONE);
			loadProgress.clearAnimation();
		}
	}

	/**
	 * Replaces the section that the show and hide methods toggle. The inflated empty section is
	 * not hidden by this call.
	 */
	public void setEmptyVg(ViewGroup vg) {
		emptyLayout = vg;
	}

	/**
	 * True only when both the panel and its loading section are VISIBLE.
	 */
	public boolean isLoading() {
		return (getVisibility()==View.VISIBLE && loadingLayout.getVisibility() == View.VISIBLE) ;
	}
}
