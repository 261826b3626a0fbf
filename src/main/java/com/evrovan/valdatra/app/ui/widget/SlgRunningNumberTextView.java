/*
 * Counts a number up on screen. playNumber resets all state, derives a per-tick step and posts a
 * delayed message to a handler that holds the view only weakly. Each message shows the current
 * value, adds the step and, while still below the target, posts the next message, shrinking the
 * step as the target gets close. The last tick writes the exact target. Detaching from the window
 * removes pending messages and drops the handler.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class SlgRunningNumberTextView extends TextView {

	private double currentValue = 0;
	public double targetNumber;
	private int durationMs = 1000;
	private int stepCount = 30;
	/**
	 * 1000 / 30 is integer division, giving 33 ms between ticks, so a full count takes about one
	 * second.
	 */
	private int stepDelay = durationMs / stepCount;
	private CountHandler handler;
	private boolean running = false;
	private boolean accelerate = true;
	private double increment = 0;
	
	private void reset(){
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		currentValue = 0;		
		targetNumber = 0;
		increment = 0;
		running = false;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		reset();
		handler = null;
		super.onDetachedFromWindow();
	}
	
	public void playNumber(int num){
		reset();
		
		// Zero is shown at once with no animation. A negative target gets the 0.1 floor step and
		// shows its value on the first tick.
		if(num == 0){
			setText(num + "");
			return;
		}
		
		targetNumber = num;
		currentValue = 0;
		computeIncrement();
		scheduleTick();
	}
	
	private CountHandler getMyHandler() {
		if (handler == null) {
			handler = new CountHandler(this);
		}
		return handler;
	}
	
	private void scheduleTick() {
		if (getMyHandler() == null) {
			return;
		} 
		final Message msg = getMyHandler().obtainMessage();
		msg.obj = getIncreamentValue();

		getMyHandler().removeCallbacksAndMessages(null);
		getMyHandler().sendMessageDelayed(msg, stepDelay);
		running = true;
	}
	
	private double getIncreamentValue() {
		return increment;
	}
	
	private void computeIncrement(){
		double v = targetNumber / stepCount;
		// For example, 300 gives a step of 10. 2 gives about 0.067, which is raised to 0.1, so the
		// count takes about 20 ticks.
		increment = v < 0.1 ? 0.1 : v; 
	}

	static class CountHandler extends Handler {
		private WeakReference<View> viewRef;

		public CountHandler(View v) {
			viewRef = new WeakReference<View>(v);
		}

		@Override
		public void handleMessage(final Message msg) {
			SlgRunningNumberTextView tx = (SlgRunningNumberTextView) viewRef.get();
			if (tx != null) {
				super.handleMessage(msg);
				// The text shows the value from before this step is added, so the display trails
				// currentValue by one step.
				tx.setText(String.format("%.0f", tx.currentValue));
				// msg.obj can hold a boxed Double or Float, so it is read back through its string
				// form.
				double v = Double.parseDouble(msg.obj.toString());
				tx.currentValue += v;
				
				if (tx.currentValue < tx.targetNumber) {
					final Message newMsg = tx.getMyHandler().obtainMessage();
					newMsg.obj = msg.obj;
					
					if(tx.accelerate){
						//slowdown if close enough
						if(tx.currentValue > tx.targetNumber - 2 && v > 0.2){
							newMsg.obj = 0.2f;
						}
						
						// Example, target 300 with step 10: once the value reaches 290 this chain
						// picks 1.5 (within 15), and at 291.5 it picks 1.0 (within 10).
						if(tx.currentValue > tx.targetNumber - 3 && v > 0.3){
							newMsg.obj = 0.3f;
						}else if(tx.currentValue > tx.targetNumber - 5 && v > 0.5){
							newMsg.obj = 0.5f;
						}else if(tx.currentValue > tx.targetNumber - 10 && v > 1.0){
							newMsg.obj = 1.0f;
						}else if(tx.currentValue > tx.targetNumber - 15 && v > 1.5){
							newMsg.obj = 1.5f;
						}else if(tx.currentValue > tx.targetNumber - v - 10 && v > 10){
							double min = v - 10;
							newMsg.obj = min > 10 ? min : 10;
						}else{
							newMsg.obj = tx.getIncreamentValue();
						}
					}
					
					if (tx.handler != null) {
						tx.handler.sendMessageDelayed(newMsg, tx.stepDelay);
					}
				} else {
					// The exact target replaces any overshoot from the last step, and then
					// counting stops.
					tx.setText(String.format("%.0f", tx.targetNumber));
					tx.running = false;
					removeCallbacksAndMessages(null);
				}
			}
		}
	}

	public SlgRunningNumberTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public SlgRunningNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlgRunningNumberTextView(Context context) {
		super(context);
	}

}
