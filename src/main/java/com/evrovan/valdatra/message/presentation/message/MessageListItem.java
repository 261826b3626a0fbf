/*
 * Renders one conversation row. bind stores the message, group flag and last-row flag, then
 * bindCommonMessage rebuilds the message block from scratch: it shows either the incoming text
 * view or the outgoing container (status icon plus text), and for group sends it adds one failure
 * row per failed recipient. Child views are looked up once in onFinishInflate, which must run
 * before bind or any animation method. The formatted body is cached on the MessageItem, so a key
 * set through highLightKey only affects the next format of an uncached item. The animation methods
 * drive the send-status icon and, on failure, alert the user according to the ringer mode.
 */
package com.evrovan.valdatra.message.presentation.message;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Vibrator;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.mark.MarkAudioPlayer;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.TimeFormatter;

import java.util.ArrayList;

public class MessageListItem extends FrameLayout {
    private View mBelowLine;
    private TextView mBodyReciveTextView;
    private TextView mBodySendTextView;
    private View mEntireView;
    private Context mContext;
    /**
     * Search term to color in the next formatted body; null means no highlight, and formatMessage
     * resets it to null after one use.
     */
    private String mHighLightKey = null;
    /**
     * True for the final row, which hides the timeline segment below the dot.
     */
    private boolean mIsLast;
    private View mTimeLineTimeStampHolder;
    /**
     * Holds the send-status icon followed by the outgoing text; onFinishInflate looks it up under
     * the received_message_container id.
     */
    private LinearLayout mSendMessageContainer;

    public LinearLayout mTimeLineContainer;
    public ImageView mTimeLineDot;
    public TextView mTimeStamp;
    public View mMessageSendStatus;

    public LinearLayout mMessageBlock;
    /**
     * Receiver of resend requests; set it through setMessageClickedHandler before any failure icon
     * can be tapped, since the click handlers call it without a null check.
     */
    OnMessageItemClicked messageItemClicked;
    MessageItem mMessageItem;
    /**
     * True for a group send; it turns off the row-level click and long-click handlers and the
     * single failure icon, and turns on one failure row per recipient.
     */
    boolean mIsGroup;

    public MessageListItem(Context context) {
        super(context);
        mContext = context;
    }

    public MessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Rebuilds the row for mMessageItem; checkPendingExist makes the outgoing text INVISIBLE, so
     * it keeps its space but is not drawn.
     */
    final void bindCommonMessage(boolean checkPendingExist) {
        this.setOnClickListener();
        this.setLongClickListener();
        // Formatting is cached on the item, so a highlight only applies while the item has no
        // cached text; calling highLightKey after the first bind leaves the row unchanged.
        CharSequence bodyText = this.mMessageItem.getCachedFormattedMessage();
        if (bodyText == null) {
            bodyText = formatMessage(this.mMessageItem.mBody);
            this.mMessageItem.setCachedFormattedMessage(bodyText);
        }

        // The time header shows when either a time stamp or the year is due, and the year flag is
        // passed on to the formatter.
        if (mMessageItem.isShouldShowTimeStamp() || mMessageItem.isShouldShowYear()) {
            mTimeLineTimeStampHolder.setVisibility(View.VISIBLE);
            mTimeStamp.setText(String.valueOf(formatTime(mMessageItem.mTimestamp,
                    mMessageItem.isShouldShowYear())));
            mTimeStamp.setVisibility(View.VISIBLE);
        } else {
            mTimeLineTimeStampHolder.setVisibility(View.GONE);
            mTimeStamp.setVisibility(View.GONE);
        }
        if (mIsLast) {
            mBelowLine.setVisibility(View.GONE);
        } else {
            mBelowLine.setVisibility(View.VISIBLE);
        }
        mTimeLineDot.setVisibility(View.VISIBLE);

        // The single failure icon is only for one-to-one outgoing messages; INVISIBLE rather than
        // GONE keeps its slot, so the sent text does not shift when the status changes.
        if (!mMessageItem.isIncomingMessage()
                && mMessageItem.mDeliveryStatus == MessageItem.DeliveryStatus.FAILED
                && !mIsGroup) {
            mMessageSendStatus.setBackgroundResource(R.drawable.message_send_status_fail_selector);
            mMessageSendStatus.setVisibility(View.VISIBLE);
        } else {
            mMessageSendStatus.setVisibility(View.INVISIBLE);
        }

        // Children are removed and re-added in a fixed order (received text, then the container
        // holding the status icon and sent text), so a recycled row does not pile up views or keep
        // old failure rows.
        mSendMessageContainer.removeAllViews();
        mMessageBlock.removeAllViews();
        mMessageBlock.addView(mBodyReciveTextView);
        mSendMessageContainer.addView(mMessageSendStatus);
        mSendMessageContainer.addView(mBodySendTextView);
        mMessageBlock.addView(mSendMessageContainer);

        /**
         * 群发短信
         */
        if (!mMessageItem.isIncomingMessage() && mIsGroup) {
            ArrayList<MessageItem> list = (ArrayList<MessageItem>) mMessageItem.getGroupSms();
            // Each failed recipient gets its own inflated row labelled with its contact; only the
            // icon is clickable, and tapping it resends that recipient's item, not the whole group
            // message.
            for (final MessageItem item : list) {
                if (item.mDeliveryStatus == MessageItem.DeliveryStatus.FAILED) {
                    View childView = View.inflate(mContext, R.layout.multi_receiver_fail, null);
                    ImageView img = (ImageView) childView
                            .findViewById(R.id.multi_message_fail_status);
                    TextView text = (TextView) childView.findViewById(R.id.multi_message_fail);
                    text.setText(String.format("%s%s", item.mContact, "发送失败"));
                    text.setClickable(false);
                    img.setClickable(true);
                    img.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            messageItemClicked.reSend(item);
                        }
                    });
                    mMessageBlock.addView(childView);
                }
            }
        }

        // Each bind installs a fresh LinkMovementMethodExt, so link taps pass through its
        // long-click check.
        if (this.mMessageItem.isIncomingMessage()) {
            mBodyReciveTextView.setVisibility(View.VISIBLE);
            mSendMessageContainer.setVisibility(View.GONE);
            mBodyReciveTextView.setText(bodyText);
            mBodyReciveTextView.setMovementMethod(new LinkMovementMethodExt());
        } else {
            mBodyReciveTextView.setVisibility(View.GONE);
            mSendMessageContainer.setVisibility(View.VISIBLE);
            mBodySendTextView.setVisibility(checkPendingExist ? View.INVISIBLE : View.VISIBLE);
            mBodySendTextView.setText(bodyText);
            mBodySendTextView.setMovementMethod(new LinkMovementMethodExt());
        }
        requestLayout();
    }

    /**
     * Posts through mEntireView, so the runnable runs on the UI thread after delay milliseconds.
     */
    private void doPostDelay(final Runnable runnable, final long delay) {
        mEntireView.postDelayed(runnable, delay);
    }

    /**
     * Returns an empty builder for null or empty input; otherwise it returns the text with at most
     * one colored span.
     */
    private CharSequence formatMessage(String message) {
        SpannableStringBuilder buf = new SpannableStringBuilder();

        if (!TextUtils.isEmpty(message)) {
            buf.append(message);

            // Highlight the first occurrence of the search key.
            if (!TextUtils.isEmpty(mHighLightKey)) {
                // Only the first match is colored: for message "abab" and key "b", offset is 1 and
                // the span covers 1 to 2.
                int offset = message.indexOf(mHighLightKey);

                if (offset != -1) {
                    buf.setSpan(new ForegroundColorSpan(Color.parseColor("#5ad705")), offset,
                            offset + mHighLightKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Cleared even when there is no match, so a key applies to a single format call.
                mHighLightKey = null;
            }
        }
        return buf;
    }

    /**
     * A new formatter is built with the current time on each call, so relative labels reflect the
     * moment of binding; the caller passes isShouldShowYear as the boolean.
     */
    private String formatTime(long time, boolean shouldTimeLineShouldOmitDay) {
        return new TimeFormatter(System.currentTimeMillis()).format(time,
                shouldTimeLineShouldOmitDay);
    }

    /**
     * Opens the named asset through the ServiceLocator context and hands it to a new
     * MarkAudioPlayer; any failure, such as a missing asset, is printed and swallowed.
     */
    static void playMusic(String musicFile) {
        try {
            ServiceLocator locator = ServiceLocator.getInstance();
            AssetFileDescriptor afd = locator.getContext().getAssets().openFd(musicFile);
            new MarkAudioPlayer().play(afd, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered only for one-to-one rows; returning false leaves the long press unconsumed.
     */
    private void setLongClickListener() {
        if (!mIsGroup) {
            mMessageBlock.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    System.currentTimeMillis();
                    return false;
                }
            });
        }
    }

    /**
     * Tapping the status icon resends only while the item's status is FAILED; the listener reads
     * mMessageItem at tap time, so it follows later rebinds.
     */
    private void setOnClickListener() {
        if (!mIsGroup) {
            mMessageSendStatus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMessageItem.mDeliveryStatus == MessageItem.DeliveryStatus.FAILED) {
                        messageItemClicked.reSend(mMessageItem);
                    }
                }
            });
        }
    }

    /**
     * Stores the item and the group and last-row flags before calling bindCommonMessage, which
     * reads them; the row itself is made non-clickable and non-long-clickable so it does not take
     * taps meant for its children.
     */
    public void bind(final MessageItem item, boolean group, boolean checkPendingExist,
            TextView messageCountTextView, boolean isLast) {
        this.mMessageItem = item;
        this.mIsGroup = group;
        this.setLongClickable(false);
        this.setClickable(false);
        this.mIsLast = isLast;
        bindCommonMessage(checkPendingExist);
        if (checkPendingExist) {
            final long delay = 0;
            Runnable pendingCallback = new Runnable() {

                @Override
                public void run() {
                }
            };
            doPostDelay(pendingCallback, delay);
        }
    }

    /**
     * Stops any running animation on the send-status icon and on the whole row, for example before
     * the row is rebound.
     */
    public void clearAllAnims() {
        mMessageSendStatus.clearAnimation();
        mEntireView.clearAnimation();
    }

    /**
     * Slides the status icon 80 pixels left while fading it out over 416 ms; fillAfter false puts
     * it back afterwards. At the end, success hides the icon, while failure alerts the user and
     * then restores the failure icon or, for groups, rebinds. runnableOnAnimStop runs last in both
     * cases and must not be null.
     */
    public void doPlaneAnims(final boolean isSuccess, final Runnable runnableOnAnimStop) {
        AnimationSet set = new AnimationSet(true);

        TranslateAnimation ta1 = new TranslateAnimation(0.0f, -80.0f, 0.0f, 0.0f);
        ta1.setInterpolator(new AccelerateInterpolator());
        AlphaAnimation aa2 = new AlphaAnimation(1.0f, 0.0f);
        set.addAnimation(ta1);
        set.addAnimation(aa2);
        set.setDuration(416);
        set.setFillAfter(false);
        set.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationEnd(Animation animation) {
                if (isSuccess) {
                    mMessageSendStatus.setVisibility(View.INVISIBLE);
                } else {
                    AudioManager am = (AudioManager) ServiceLocator.getInstance().getContext()
                            .getSystemService(Context.AUDIO_SERVICE);
                    // Silent mode gives no alert, vibrate mode buzzes for 400 ms, and normal mode
                    // plays the failure sound only when the ring volume is above zero.
                    switch (am.getRingerMode()) {
                        case AudioManager.RINGER_MODE_SILENT:
                            break;
                        case AudioManager.RINGER_MODE_VIBRATE:
                            Vibrator vibrator = (Vibrator) ServiceLocator.getInstance().getContext()
                                    .getSystemService(Context.VIBRATOR_SERVICE);

                            try {
                                vibrator.vibrate(400);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case AudioManager.RINGER_MODE_NORMAL:
                            int vol = am.getStreamVolume(AudioManager.STREAM_RING);
                            if (vol != 0) {
                                playMusic("send_sms_failed.mp3");
                            }
                            break;
                    }
                    if (!mIsGroup) {
                        mMessageSendStatus
                                .setBackgroundResource(R.drawable.message_send_status_fail_selector);
                    } else {
                        // Group rows rebind with checkPendingExist false, so the sent text becomes
                        // visible and the failure rows are rebuilt from the current statuses.
                        bindCommonMessage(false);
                    }
                }
                runnableOnAnimStop.run();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }

        });
        // Clearing first cancels a running sending animation, so the new set starts from the
        // icon's rest position.
        mMessageSendStatus.clearAnimation();
        mMessageSendStatus.setBackgroundResource(R.drawable.message_sending_action);
        mMessageSendStatus.setVisibility(View.VISIBLE);
        mMessageSendStatus.startAnimation(set);
    }

    /**
     * Bobs the status icon between 2 and -2 pixels vertically, reversing every 583 ms, until
     * clearAllAnims stops it or doPlaneAnims replaces it.
     */
    public void doSendingAnims() {
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 2.0f, -2.0f);
        translateAnimation.setRepeatCount(TranslateAnimation.INFINITE);
        translateAnimation.setRepeatMode(TranslateAnimation.REVERSE);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setDuration(583);
        mMessageSendStatus.clearAnimation();
        mMessageSendStatus.setBackgroundResource(R.drawable.message_sending_action);
        mMessageSendStatus.setVisibility(View.VISIBLE);
        mMessageSendStatus.startAnimation(translateAnimation);
    }

    public MessageItem getCurrentMessageItem() {
        return mMessageItem;
    }

    public MessageItem getMessageItem() {
        return mMessageItem;
    }

    /**
     * Only takes effect if called before bind and while the item has no cached formatted body.
     */
    public void highLightKey(String key) {
        mHighLightKey = key;
    }

    /**
     * Looks up the child views once after inflation; every bind and animation method depends on
     * these fields being set.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mEntireView = findViewById(R.id.msg_list_item);
        mBodyReciveTextView = (TextView) findViewById(R.id.text_view_received);
        mBodyReciveTextView.setLongClickable(true);

        mBodySendTextView = (TextView) findViewById(R.id.text_view_send);
        mBodySendTextView.setLongClickable(true);
        mMessageBlock = (LinearLayout) findViewById(R.id.message_block);
        mMessageBlock.setVisibility(View.VISIBLE);
        mTimeStamp = (TextView) findViewById(R.id.message_time_line);
        mMessageSendStatus = findViewById(R.id.msg_send_status);
        mTimeLineContainer = (LinearLayout) findViewById(R.id.time_line_container);
        mTimeLineDot = (ImageView) findViewById(R.id.time_line_dot);
        mBelowLine = findViewById(R.id.time_line_below);
        mTimeLineTimeStampHolder = findViewById(R.id.time_line_time_stamp_holder);
        mSendMessageContainer = (LinearLayout) findViewById(R.id.received_message_container);
    }

    public void onMessageListItemClick() {
        System.currentTimeMillis();
    }

    public void setMessageClickedHandler(OnMessageItemClicked messageItemClicked) {
        this.messageItemClicked = messageItemClicked;
    }

    /**
     * Swallows the link tap that ends a long press: on ACTION_UP over a ClickableSpan, if the item
     * is flagged as long-clicked, the flag is cleared and the event is consumed so the link does
     * not open; all other events get the default handling.
     */
    class LinkMovementMethodExt extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Turns the touch point into layout coordinates by subtracting padding and adding
                // scroll, then maps it to a character offset to find the spans at that position.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    if (mMessageItem.isLongClicked()) {
                        mMessageItem.clearLongClicked();
                        return true;
                    }
                }
            }
            return super.onTouchEvent(widget, buffer, event);
        }
    }
}
