/*
 * Drives a small tag-marking circle. slideOut moves it left by offsetX, and slideIn moves it back;
 * when slideIn carries an icon instead of -1, the slide's end listener marks the circle expanded
 * and plays the mark animation. That animation grows the icon over the logo and then reports
 * through the MarkActionListener. Separately, show and scheduleDismiss queue a DelayHandler
 * message that starts a ring pulse after two seconds. Each finished pulse queues the next while
 * dismissed stays false, so pulses repeat until cancelRingAnimation. The state and dismissed
 * fields are shared with the nested listeners, which write and read them when animations end.
 */
package com.evrovan.valdatra.app.mark.mini.circle;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.mark.mini.MarkActionListener;

import java.util.HashMap;
import java.util.Map;

public class MarkCircleView extends FrameLayout {
	/**
	 * Static and shared by every instance; it stays empty until the first getIconResByTag call
	 * fills it.
	 */
	static Map<String, Integer> markIconMap = new HashMap<String, Integer>();
	/**
	 * Slide distance, worked out on the first slideOut and then kept for every later slide and for
	 * restorePosition.
	 */
	private int offsetX = 0;
	View foregroundView;
	View foregroundSrcView;
	View bgView;
	View bgRingView;
	
	private static final int STATE_IDEL = 1;
	private static final int STATE_EXPANDED = 2;
	private static final int STATE_SLIDING_IN = 3;
	private static final int STATE_COLLAPSED = 4;
	private static final int STATE_HIDDEN = 5;
	
	private int state;
	
	/**
	 * Touch radius used by isInsideCircle; it is not the drawn size of any circle.
	 */
	private float haloRadius;
	
	View targetView;
	/**
	 * Used both for the first pulse after show and for the gap between later pulses.
	 */
	private static long DISMISS_DELAY_MS = 2000;
	DelayHandler handler;
	/**
	 * While true, a queued pulse message and a finished pulse both start nothing;
	 * cancelRingAnimation sets it, and show and scheduleDismiss clear it.
	 */
	boolean dismissed = false;
	
	private static final int DISMISS_MSG = 1;
	
	public static int getIconResByTag(String tagName) {
		// An unknown or null tag finds no key and gets mark_default.
		if (markIconMap.size() == 0) {
			markIconMap.put("\u9a9a\u6270\u7535\u8bdd", R.drawable.mark_distur);
	    	markIconMap.put("\u5feb\u9012", R.drawable.mark_express);
	    	markIconMap.put("\u540c\u4e8b\u670b\u53cb", R.drawable.mark_friend);
	    	markIconMap.put("\u623f\u4ea7\u4e2d\u4ecb", R.drawable.mark_house_property);
	    	markIconMap.put("\u63a8\u9500", R.drawable.mark_market);
	    	markIconMap.put("\u5916\u5356", R.drawable.mark_take_out);
		}
		return markIconMap.containsKey(tagName) ? markIconMap.get(tagName) : R.drawable.mark_default;
	}

	public MarkCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.mark_mini_circle_layout, this);
        
        foregroundView = findViewById(R.id.mark_foreground);
        foregroundSrcView = findViewById(R.id.mark_foreground_src);
        bgView = findViewById(R.id.view_bg);
        bgRingView = findViewById(R.id.view_bg_ring);
        
        state = STATE_IDEL;
        handler = new DelayHandler(this);
        
        // 120dp in pixels, rounded to nearest: at density 2.0 this is 240.5, which becomes 240.
        haloRadius = (int) (120.0f * context.getResources().getDisplayMetrics().density + 0.5f);
	}
	
	public final boolean isStateIdle() {
		return state == STATE_IDEL;
	}
	/** The circle rests on the left, its place before the tag list is opened. */
	public final boolean isLeftSide() {
		return state != STATE_EXPANDED;
	}
	public final boolean isStateExpanded() {
		return state == STATE_EXPANDED;
	}
	public final void setStateExpanded() {
		state = STATE_EXPANDED;
	}
	public final boolean isStateCollapsed() {
		return state == STATE_COLLAPSED;
	}
	public final void setStateCollapsed() {
		state = STATE_COLLAPSED;
	}
	public final void setStateHidden() {
		state = STATE_HIDDEN;
	}
	
	public final void setTargetView(View targetView) {
		this.targetView = targetView;
	}
	
	private void animateTranslate(int translate, final ViewGroup.LayoutParams finalParams, 
			final int finalState, long duration, 
			MarkActionListener msgHandler, Interpolator interpolator) {
		
        // The animation only shifts drawing; SlideAnimationListener applies the real offset when
        // it ends.
        TranslateAnimation animation = new TranslateAnimation(0, translate, 0, 0);
        animation.setInterpolator(interpolator);
        animation.setDuration(duration);
        animation.setAnimationListener(new SlideAnimationListener(this, translate, finalParams, finalState, msgHandler));
        startAnimation(animation);
	}
	
	// Swaps the foreground to the given icon and fades out the halo.
	static void playMarkAnimation(MarkCircleView view, int iconRes, MarkActionListener msgHandler) {
		// targetView must have been set through setTargetView before this runs.
		view.targetView.setBackgroundResource(iconRes);
		// The constructor already puts the icon on foregroundSrcView; the scale runs on
		// foregroundView.
		Animation animation = new ForegroundAnimation(view.foregroundSrcView, iconRes);
		animation.setAnimationListener(new ForegroundAnimationListener(view, iconRes, msgHandler));
		view.foregroundView.startAnimation(animation);
		Animation haloAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.halo_anim);
		// The halo plays as the view turns invisible, so it stays hidden after the fade.
		view.bgView.setAnimation(haloAnimation);
		view.bgView.setVisibility(View.INVISIBLE);
	}
	
	public final void scheduleDismiss() {
		dismissed = false;
		handler.sendEmptyMessageDelayed(DISMISS_MSG, DISMISS_DELAY_MS);
	}
	
	public final void cancelRingAnimation() {
		bgRingView.clearAnimation();
		
		// Removing the queued message stops the pending pulse, and setting dismissed stops a
		// running ring from scheduling another.
		handler.removeMessages(DISMISS_MSG);
		dismissed = true;
		
		bgRingView.setVisibility(View.GONE);
	}
	
	public final void clearForeground() {
		foregroundSrcView.setBackgroundDrawable(null);
	}
	public final void startRingAnimation() {
		bgRingView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.mini_bg_ring_anim));
		// getAnimation returns the animation just set, so the listener lands on the current pulse.
		bgRingView.getAnimation().setAnimationListener(new RingAnimationListener(this));
        bgRingView.setVisibility(View.VISIBLE);
	}
	public final void restorePosition(final ViewGroup.LayoutParams finalParams, MarkActionListener msgHandler) {
        // Sets the left edge to offsetX minus three quarters of the width, with no animation:
        // offsetX 70 and width 80 give a target left of 10. msgHandler must not be null here.
        int offset = offsetX - (int) (getWidth() * 3 / 4.0f);
        offsetLeftAndRight(offset - getLeft());
        setLayoutParams(finalParams);
        state = STATE_IDEL;
        msgHandler.onActionFinished();
	}

	public final void slideIn(final ViewGroup.LayoutParams finalParams, MarkActionListener msgHandler, final int finalState) {
		// SlideAnimationListener later overwrites this state with STATE_EXPANDED when finalState
		// is not -1.
		animateTranslate(offsetX, finalParams, finalState, 300, msgHandler, new AccelerateInterpolator());
        state = STATE_SLIDING_IN;
	}

	public final void slideOut(final ViewGroup.LayoutParams finalParams, MarkActionListener msgHandler) {
        // Example: left 10 and width 80 give offsetX 70, so the circle slides left by 70, leaving
        // a quarter of its width in view.
        if (offsetX == 0) {
        	offsetX = getLeft() + (int) (getWidth() * 3 / 4.0f);
        }
        // finalState -1 tells the end listener to report finished without playing an icon.
        animateTranslate(-offsetX, finalParams, -1, 100, msgHandler, new DecelerateInterpolator());
	}
	
    public final void show(Animation.AnimationListener listener) {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.show_anim);
        anim.setAnimationListener(listener);
        startAnimation(anim);
        
        dismissed = false;
        handler.sendEmptyMessageDelayed(DISMISS_MSG, DISMISS_DELAY_MS);
    }
	
	public final boolean isInsideCircle(float x, float y) {
		float cirX = getWidth() / 2f;
		float cirY = getHeight() / 2f;
		// x and y are in this view's coordinates. Centre (50, 50) and point (50, 290) give
		// distance 240, which counts as inside at density 2.
		double distance = Math.sqrt((x - cirX) * (x - cirX) + (y - cirY) * (y - cirY));
		if (distance <= haloRadius) {
			return true;
		}
		return false;
	}

	public final void hideTarget() {
		targetView.setVisibility(View.INVISIBLE);
	}

	public final void showLogo() {
		foregroundView.setBackgroundResource(R.drawable.mark_mini_logo);
	}

	public final void showLogoPressed() {
		foregroundView.setBackgroundResource(R.drawable.mark_mini_logo_press);
	}

	/** The mark is done: the ring stops and the circle stays collapsed. */
	public final void markFinished() {
		cancelRingAnimation();
		state = STATE_COLLAPSED;
	}

	/** Pulses the ring again while the circle has not been touched. */
	static class DelayHandler extends Handler {
		private final MarkCircleView view;

		DelayHandler(MarkCircleView view) {
			this.view = view;
		}

		@Override
		public void handleMessage(Message msg) {
			// A message that arrives after cancelRingAnimation is ignored.
			if (msg.what == DISMISS_MSG && !view.dismissed) {
				view.startRingAnimation();
			}
		}
	}

	/** Ends a slide: the circle takes its final place, then shows the mark's icon or reports at once. */
	static class SlideAnimationListener implements Animation.AnimationListener {
		private final MarkCircleView view;
		private final int translate;
		private final ViewGroup.LayoutParams finalParams;
		private final int finalState;
		private final MarkActionListener msgHandler;

		SlideAnimationListener(MarkCircleView view, int translate, ViewGroup.LayoutParams finalParams,
				int finalState, MarkActionListener msgHandler) {
			this.view = view;
			this.translate = translate;
			this.finalParams = finalParams;
			this.finalState = finalState;
			this.msgHandler = msgHandler;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The animation is cleared before the real offset is applied, so the shift is not
			// drawn twice.
			view.clearAnimation();
			view.offsetLeftAndRight(translate);
			view.setLayoutParams(finalParams);
			// A slide in carries the icon of the chosen tag; a slide out carries -1.
			if (finalState != -1) {
				// Here finalState holds an icon resource; it is not one of the state constants.
				view.state = STATE_EXPANDED;
				playMarkAnimation(view, finalState, msgHandler);
			} else if (msgHandler != null) {
				msgHandler.onActionFinished();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/** Grows the chosen tag's icon over the logo. */
	static class ForegroundAnimation extends Animation {
		ForegroundAnimation(View target, int iconRes) {
			target.setBackgroundResource(iconRes);
			setDuration(300);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Matrix.setScale pivots at the top-left corner, so the icon grows from 0 to full size
			// outward from that corner.
			t.getMatrix().setScale(interpolatedTime, interpolatedTime);
		}
	}

	static class ForegroundAnimationListener implements Animation.AnimationListener {
		private final MarkCircleView view;
		private final int iconRes;
		private final MarkActionListener msgHandler;

		ForegroundAnimationListener(MarkCircleView view, int iconRes, MarkActionListener msgHandler) {
			this.view = view;
			this.iconRes = iconRes;
			this.msgHandler = msgHandler;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Once the growth ends, the icon replaces the logo on foregroundView itself.
			view.foregroundView.setBackgroundResource(iconRes);
			if (msgHandler != null) {
				msgHandler.onActionFinished();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/** Hides the ring after each pulse and schedules the next one. */
	static class RingAnimationListener implements Animation.AnimationListener {
		private final MarkCircleView view;

		RingAnimationListener(MarkCircleView view) {
			this.view = view;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Pulses repeat every animation length plus two seconds, until dismissed is set.
			view.bgRingView.setVisibility(View.INVISIBLE);
			if (!view.dismissed) {
				view.scheduleDismiss();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
