/*
 * Adds a progress indicator to the inherited button title bar by inflating a percentage text and a
 * spinning image into its content area. startProgress shows the text from 0%, stops the button
 * taking taps and spins the image. setProgress changes the text only while it is visible.
 * stopProgress clears the spin, hides the text and makes the button clickable again.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.valdatra.R;

public class SlgProgressBtnTitleLayout extends SlgBtnTitleLayout{
	private TextView indicatorText = null;
	private ImageView progressImage = null;

	public SlgProgressBtnTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		final RelativeLayout contentLayout = (RelativeLayout)findViewById(R.id.title_content_layout);
		final LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.title_progress_indictor, contentLayout);
		
		indicatorText = (TextView)findViewById(R.id.title_progress_indictor);
		// The text stays hidden until startProgress, so a setProgress call made before then
		// changes nothing.
		indicatorText.setVisibility(View.GONE);
		progressImage = (ImageView)findViewById(R.id.title_progress);
	}
	
	public void setProgress(int progress){
		if(indicatorText.getVisibility() == View.VISIBLE){
			// For example, 42 is shown as "42%"; the doubled percent sign prints one literal
			// percent.
			indicatorText.setText(String.format("%d%%", progress));
		}
	}
	
	/** The percentage shows from 0 and the progress picture turns; the button waits meanwhile. */
	public void startProgress() {
		indicatorText.setText("0%");
		indicatorText.setVisibility(View.VISIBLE);
		setBtnClickable(false);
		// One full turn about the image centre every 800 ms, repeating until stopProgress clears
		// the animation.
		RotateAnimation turn = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		turn.setDuration(800);
		turn.setRepeatCount(Animation.INFINITE);
		progressImage.startAnimation(turn);
	}

	public void stopProgress() {
		progressImage.clearAnimation();
		indicatorText.setVisibility(View.GONE);
		setBtnClickable(true);
	}

	/** The button takes no taps until it is made clickable again. */
	public void disableButton() {
		setBtnClickable(false);
	}
}
