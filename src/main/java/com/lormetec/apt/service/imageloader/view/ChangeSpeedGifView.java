/*
 * Extends the animated image view with a playback speed rate and a backward-play flag, which are
 * stored on the view and pushed onto the current animated drawable. Unpausing runs the base
 * class's resume and then applies both values again, so a drawable set while paused picks them up
 * once playback restarts.
 */
package com.lormetec.apt.service.imageloader.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lormetec.apt.service.imageloader.drawable.IAminatedDrawable;

public class ChangeSpeedGifView extends GifView {
    private static final String TAG = "ChangeSpeedGifView";
    private float speedRate = 1.0f;
    private int oriFrameDelayTime;
    private boolean backwardPlay = false;

    public ChangeSpeedGifView(Context context) {
        super(context);
    }

    public ChangeSpeedGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangeSpeedGifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The rate is stored even when no animated drawable is present, so a later resume can still
     * apply it.
     */
    public void setSpeedRate(float rate) {
        this.speedRate = rate;
        if (getDrawable() instanceof IAminatedDrawable) {
            ((IAminatedDrawable) getDrawable()).setDelayRate(rate);
        }
    }

    public void setBackwardPlay(boolean backwardPlay) {
        this.backwardPlay = backwardPlay;
        if (getDrawable() instanceof IAminatedDrawable) {
            ((IAminatedDrawable) getDrawable()).setForwardPlay(!backwardPlay);
        }
    }

    @Override
    public void setPaused(boolean paused) {
        super.setPaused(paused);
        if (!paused) {
            setSpeedRate(speedRate);
            setBackwardPlay(backwardPlay);
        }
    }
}
