/*
 * A single share button cell: it inflates share_item_view, shows the target's title over its icon,
 * and swaps to the pressed icon while touched. Releasing the touch restores the normal icon and
 * reports the target to the registered ShareClickListener. Built with a null target, it stays an
 * empty cell with no background image, title or touch listener; the share sheet uses such cells to
 * pad its grid.
 */
package com.evrovan.valdatra.app.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.share.target.ShareTarget;

public class ShareItemView extends FrameLayout {

    private ShareTarget shareItem;
    private ShareClickListener shareListener;
    private View bgView;

    public ShareItemView(Context context, AttributeSet attrs, ShareTarget shareTarget) {
        super(context, attrs);
        shareItem = shareTarget;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.share_item_view, this);

        if (shareItem != null) {
            bgView = findViewById(R.id.share_weibo_bg);
            bgView.setBackgroundResource(getImageId());
            TextView titleText = (TextView) findViewById(R.id.share_weibo_title);
            titleText.setText(shareItem.getTitle());
            // Keeps the title drawn above the background view.
            titleText.bringToFront();
            bgView.setOnTouchListener(new PressTouchListener());
        }
    }

    private int getImageId() {
        return shareItem.getIconId();
    }

    private int getPressedImageId() {
        return shareItem.getPressedIconId();
    }

    public void setOnShareClickListener(ShareClickListener listener) {
        shareListener = listener;
    }

    /**
     * Consumes every event by returning true, so it receives the whole gesture. onClick fires on
     * ACTION_UP without checking where the finger was released. CANCEL and OUTSIDE only restore
     * the normal icon.
     */
    public class PressTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (null != shareItem) {
                        bgView.setBackgroundResource(getPressedImageId());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (null != shareItem) {
                        bgView.setBackgroundResource(getImageId());
                        if (shareListener != null) {
                            shareListener.onClick(ShareItemView.this, shareItem);
                        }
                    }
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_CANCEL:
                    if (null != shareItem) {
                        bgView.setBackgroundResource(getImageId());
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
