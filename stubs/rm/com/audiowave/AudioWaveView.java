package rm.com.audiowave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the audiowave progress bar library (not served): draws raw audio bytes as a row of
 * bars, the played part (progress 0 to 100) in a stronger colour, and lets the user drag the
 * progress along the wave.
 */
public class AudioWaveView extends View {

    private static final int BARS = 64;

    private final Paint played = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unplayed = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] levels = new float[BARS];
    private float progress;
    private OnProgressListener listener;

    public AudioWaveView(Context context) {
        this(context, null);
    }

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        played.setColor(Color.rgb(0x2e, 0x7d, 0xd2));
        unplayed.setColor(Color.rgb(0xbb, 0xcc, 0xdd));
    }

    /** Samples the data into one level per bar: the mean distance of its bytes from silence. */
    public void setRawData(byte[] data, OnSamplingListener callback) {
        int chunk = Math.max(1, data.length / BARS);
        for (int bar = 0; bar < BARS; bar++) {
            long sum = 0;
            int from = bar * chunk;
            int to = Math.min(data.length, from + chunk);
            for (int i = from; i < to; i++) {
                sum += Math.abs(data[i]);
            }
            levels[bar] = to > from ? sum / (float) (to - from) / 128f : 0f;
        }
        invalidate();
        if (callback != null) {
            callback.onComplete();
        }
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this.progress, false);
        }
    }

    public void setOnProgressListener(OnProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0) {
            return false;
        }
        progress = Math.max(0f, Math.min(100f, event.getX() * 100f / getWidth()));
        invalidate();
        if (listener != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    listener.onStartTracking(progress);
                    break;
                case MotionEvent.ACTION_MOVE:
                    listener.onProgressChanged(progress, true);
                    break;
                case MotionEvent.ACTION_UP:
                    listener.onStopTracking(progress);
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barWidth = getWidth() / (float) BARS;
        float middle = getHeight() / 2f;
        for (int bar = 0; bar < BARS; bar++) {
            float half = Math.max(1f, levels[bar] * middle);
            float left = bar * barWidth;
            Paint paint = (bar + 1) * 100f / BARS <= progress ? played : unplayed;
            canvas.drawRect(left + barWidth / 4, middle - half, left + barWidth * 3 / 4, middle + half, paint);
        }
    }
}
