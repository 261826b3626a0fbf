/*
 * Builds one score row from score_item_layout and the ScoreItem XML attributes, then lets the
 * owner update it. setCount shows or hides the running number, setSubTitle(int) picks a subtitle
 * format that setCount fills later, and showLoading/hideLoading swap the arrow for a spinning
 * loader. Clicks on the inner row go to the listener given to setOnClickListener, with this view
 * as the source. For the block types, setSubTitle(int) should run before setCount, because
 * buildSubtitle reads subtitleFormat.
 */
package com.evrovan.valdatra.app.achievement;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.widget.SlgRunningNumberTextView;

/**
 * A row whose "type" attribute picks the icon and which texts show. For the two block types,
 * setCount switches between active and inactive wording.
 */
public class ScoreItemView extends FrameLayout {

    /**
     * Values of the styleable type attribute; in applyAttributes each one chooses an icon and
     * which texts are visible.
     */
    private final int typeBlockSms = 0;
    private final int typeBlockPhone = 1;
    private final int typeBlacklist = 2;
    private final int typeBackup = 3;
    private final int typeWhitelist = 4;
    private final int typeContactBackup = 5;

    private int itemType;

    private ImageView iconView;

    private TextView titleView;

    private TextView subtitleView;

    private SlgRunningNumberTextView numberView;

    private TextView blacklistTitleView;
    private ImageView unreadView;

    private ImageView extraInfoView;

    private LinearLayout textArea;

    private OnClickListener clickListener;

    private LinearLayout itemLayout;

    /**
     * Filled by applyAttributes only for the two block types; the other types leave them null.
     */
    private String activeTitle;
    private String inactiveTitle;
    private String subtitleFormat;
    private String inactiveSubtitle;
    /**
     * Set to true only by setSubTitle choices 0 and 2; nothing in this class resets it.
     */
    private boolean countFormatEnabled = false;
    private ImageButton loadingButton;

    /**
     * Installed on the inner row layout, it reports clicks with this ScoreItemView as the view, so
     * callers see the row and not its child.
     */
    private OnClickListener rowClickListener = new OnClickListener() {

        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onClick(ScoreItemView.this);
            }
        }
    };

    public ScoreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.score_item_layout, this);
        iconView = (ImageView) findViewById(R.id.main_tab_scoreitem_icon);
        titleView = (TextView) findViewById(R.id.main_tab_scoreitem_tv_title);
        numberView = (SlgRunningNumberTextView) findViewById(R.id.main_tab_scoreitem_tv_number);
        subtitleView = (TextView) findViewById(R.id.main_tab_scoreitem_tv_subtitle);
        unreadView = (ImageView) findViewById(R.id.main_tab_scoreitem_unread);
        extraInfoView = (ImageView) findViewById(R.id.main_tab_scoreitem_extrainfo);
        blacklistTitleView = (TextView) findViewById(R.id.main_tab_scoreitem_tv_title_blacklist);
        textArea = (LinearLayout) findViewById(R.id.main_tab_scoreitem_textarea);
        itemLayout = (LinearLayout) findViewById(R.id.main_tab_scoreitem);
        // The view lookups above must finish before applyAttributes, which sets icons and
        // visibility on these views.
        itemLayout.setOnClickListener(rowClickListener);
        applyAttributes(context, attrs);

    }

    public void hideNumber() {
        numberView.setVisibility(View.GONE);
    }

    public void showNumber() {
        numberView.setVisibility(View.VISIBLE);
    }

    public void hideNewFlag() {
        unreadView.setVisibility(View.GONE);
    }

    public void showNewFlag() {
        unreadView.setVisibility(View.VISIBLE);
    }

    /**
     * Overridden to store the listener instead of registering it on this frame; rowClickListener
     * invokes it.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    /**
     * Only the arrow button's clickability changes; the frame's own flag is left as it is.
     */
    @Override
    public void setClickable(boolean clickable) {
        ImageButton arrowButton = (ImageButton) findViewById(R.id.main_tab_scoreitem_arrow);
        arrowButton.setClickable(clickable);
    }

    /**
     * Writes the title used by the blacklist, whitelist and contact backup rows, not titleView.
     */
    public void setTitle(String title) {
        blacklistTitleView.setText(title);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScoreItem);
        // styleable indices: 1 = type, 2 = subtitle, 3 = title
        String title = typedArray.getString(3);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        String subtitle = typedArray.getString(2);
        if (!TextUtils.isEmpty(subtitle)) {
            subtitleView.setText(subtitle);
        }
        // An absent type attribute defaults to 0, the SMS block row; an unknown value matches no
        // case and keeps the layout's defaults.
        itemType = typedArray.getInt(1, 0);
        switch (itemType) {
        case typeBlockSms:
            iconView.setBackgroundResource(R.drawable.my_icon_interceptsms);
            activeTitle = getResources().getString(R.string.main_tab_my_title_blocksms);
            inactiveTitle = getResources().getString(R.string.main_tab_my_title_noblocksms);
            inactiveSubtitle = getResources().getString(R.string.main_tab_my_subtitle_noblocksms);
            break;
        case typeBlockPhone:
            iconView.setBackgroundResource(R.drawable.my_icon_interceptphone);
            
            activeTitle = getResources().getString(R.string.main_tab_my_title_blockphone);
            inactiveTitle = getResources().getString(R.string.main_tab_my_title_noblockphone);
            inactiveSubtitle = getResources().getString(R.string.main_tab_my_subtitle_noblockphone);
            break;
        case typeBlacklist:
            iconView.setBackgroundResource(R.drawable.my_icon_blacklist);
            textArea.setVisibility(View.INVISIBLE);
            blacklistTitleView.setVisibility(View.VISIBLE);
            break;
        case typeBackup:
            iconView.setBackgroundResource(R.drawable.my_icon_backup);
            textArea.setVisibility(View.VISIBLE);
            blacklistTitleView.setVisibility(View.INVISIBLE);
            // The backup row shows the normal text area and starts with the new flag hidden.
            hideNewFlag();
            break;
        case typeWhitelist:
            iconView.setBackgroundResource(R.drawable.my_icon_whitelist);
            textArea.setVisibility(View.INVISIBLE);
            blacklistTitleView.setVisibility(View.VISIBLE);
            break;
            
        case typeContactBackup:
            iconView.setBackgroundResource(R.drawable.profile_page_contact_backup_icon);
            textArea.setVisibility(View.INVISIBLE);
            blacklistTitleView.setVisibility(View.VISIBLE);
            break;
            
        }
        typedArray.recycle();
    }

    /**
     * Example: count 5 shows the number, the active title and the subtitle from buildSubtitle; a
     * count of 0 or below hides the number and shows the inactive wording. isAndroid40 picks the
     * animated playNumber over plain text.
     */
    public void setCount(int count, boolean isAndroid40) {
        if (count > 0) {
            showNumber();
            if (isAndroid40) {
                numberView.playNumber(count);
            } else {
                numberView.setText(String.valueOf(count));
            }
            titleView.setText(activeTitle);
            subtitleView.setText(buildSubtitle(count));
        } else {
            hideNumber();
            titleView.setText(inactiveTitle);
            subtitleView.setText(inactiveSubtitle);
        }
    }

    public void setNumberColor(int color) {
        numberView.setTextColor(color);
    }

    public void showExtraInfo() {
        extraInfoView.setVisibility(View.VISIBLE);
    }

    public void hideExtraInfo() {
        extraInfoView.setVisibility(View.GONE);
    }

    /**
     * With formatting on, SMS rows get a duration of count times 9 seconds, phone rows get the
     * count itself, and other types get null. With formatting off, the format string is returned
     * unchanged.
     */
    private String buildSubtitle(int count) {
        String result = null;
        if (countFormatEnabled) {
            if (itemType == typeBlockSms) {
                result = String.format(subtitleFormat, formatDuration(count * 9));
            } else if (itemType == typeBlockPhone) {
                result = String.format(subtitleFormat, String.valueOf(count));
            }
        } else {
            result = subtitleFormat;
        }
        return result;
    }

    /**
     * The thresholds are compared against sec but the divisions differ: 999 gives "999秒", 1000
     * gives 16 minutes (1000/60), 60000 gives 16 hours (60000/3600), and 3600000 gives 41 days
     * (3600000/86400), each by truncating integer division.
     */
    private String formatDuration(int sec) {
        if (sec < 1000) {
            return sec + "秒";
        } else if (sec < 60 * 1000) {
            return sec / 60 + "分钟";
        } else if (sec < 60 * 60 * 1000) {
            return sec / (60 * 60) + "小时";
        } else {
            return sec / (60 * 60 * 24) + "天";
        }
    }

    /**
     * The choice is reduced mod 3, so 4 acts like 1 and 5 like 2. Choices 0 and 2 load the same
     * ...1 string and turn on count formatting, while choice 1 loads the ...2 string. A negative
     * choice leaves a negative remainder and matches no case. Every type other than SMS gets the
     * phone strings.
     */
    public void setSubTitle(int format) {
        switch (format % 3) {
        case 0:
            subtitleFormat = getResources().getString(
                    itemType == typeBlockSms ? R.string.main_tab_my_subtitle_blocksms1
                            : R.string.main_tab_my_subtitle_blockphone1);
            countFormatEnabled = true;
            break;
        case 1:
            subtitleFormat = getResources().getString(
                    itemType == typeBlockSms ? R.string.main_tab_my_subtitle_blocksms2
                            : R.string.main_tab_my_subtitle_blockphone2);
            break;
        case 2:
            subtitleFormat = getResources().getString(
                    itemType == typeBlockSms ? R.string.main_tab_my_subtitle_blocksms1
                            : R.string.main_tab_my_subtitle_blockphone1);
            countFormatEnabled = true;
            break;
        }
    }

    public void setSubTitle(String text) {
        subtitleView.setText(text);
    }

    /**
     * The loader button is looked up once and cached; the rotate animation is reloaded and
     * restarted on each call, with a linear interpolator for constant speed.
     */
    public void showLoading() {
        ImageButton arrowBtn = (ImageButton) findViewById(R.id.main_tab_scoreitem_arrow);
        arrowBtn.setVisibility(View.INVISIBLE);

        if (loadingButton == null) {
            loadingButton = (ImageButton) findViewById(R.id.main_tab_scoreitem_load);
        }
        loadingButton.setVisibility(View.VISIBLE);
        final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        animation.setInterpolator(new LinearInterpolator());
        loadingButton.startAnimation(animation);
    }

    public void hideLoading() {
        ImageButton arrowBtn = (ImageButton) findViewById(R.id.main_tab_scoreitem_arrow);
        arrowBtn.setVisibility(View.VISIBLE);
        if (loadingButton == null) {
            loadingButton = (ImageButton) findViewById(R.id.main_tab_scoreitem_load);
        }
        // Stops the rotation started by showLoading, then hides the loader while the arrow shows
        // again.
        loadingButton.clearAnimation();
        loadingButton.setVisibility(View.INVISIBLE);
    }

}
