package cm.pass.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Stand-in for the carrier sign-in SDK (a sign-in service, not rebuilt): the spinner of its sign-in
 * buttons, turning while a sign-in runs and showing a done mark when it succeeded.
 */
public class LoadingImageVIew extends ImageView {

    public LoadingImageVIew(Context context) {
        super(context);
    }

    public LoadingImageVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startLoading() {
        setImageDrawable(null);
        setVisibility(View.VISIBLE);
        RotateAnimation turn = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        turn.setDuration(800);
        turn.setRepeatCount(Animation.INFINITE);
        startAnimation(turn);
    }

    public void stopLoading() {
        clearAnimation();
        setVisibility(View.GONE);
    }

    public void showComplete(int drawableId) {
        clearAnimation();
        setVisibility(View.VISIBLE);
        setImageResource(drawableId);
    }
}
