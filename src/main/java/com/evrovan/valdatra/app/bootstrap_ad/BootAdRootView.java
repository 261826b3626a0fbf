/*
 * Shows a full-screen boot ad over an activity's content frame and reports how it ends. show()
 * loads the ad image from the bean's local path, fills in the title, type label and countdown,
 * then attaches this view to the activity's content FrameLayout and reports each impression track.
 * The ad ends in one of three ways: the countdown runs out, the countdown view is tapped, or
 * another clickable part is tapped while the bean carries a valid URL. Each way goes through
 * dismiss(), which clears the showing flag and hands registered listeners the URL, or an empty
 * string for a plain close.
 */
package com.evrovan.valdatra.app.bootstrap_ad;

import com.evrovan.valdatra.app.util.DebugLog;
import com.evrovan.valdatra.core.util.JsonUtils;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 最根部的广告View
 */
public class BootAdRootView extends LinearLayout implements View.OnClickListener {

    /**
     * Child views are found once in initViews(), so later calls skip findViewById.
     */
    private static class ViewHolder {

        public TextView typeText;

        public BootStopWatcher stopWatcher;

        public ImageView adImage;

        public FrameLayout titleLayout;

        public TextView titleText;

        public View bottomBg;
    }

    public BootAdRootView(Context context) {
        this(context, null);
    }

    public BootAdRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Notified by dismiss() in the order added, and a listener added twice is called twice.
     * Listeners must not add or remove entries inside onAdAction, because the list is being
     * iterated at that moment.
     */
    private List<AdListener> listeners = new ArrayList<AdListener>();

    public void addListener(AdListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AdListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onClick(View v) {
        // The countdown view acts as the close button; every other view wired in initViews()
        // counts as an ad click.
        switch (v.getId()) {
            case R.id.ad_stop_watch: {
                dismiss("");
                QiDianAdManager.getInstance().sendPingBack(adBean.AdId, "PingBackLaunchScreenAdClose");
            }
            break;
            default:
                onAdClick();
                break;
        }
    }

    public void onAdClick() {
        // A tap does nothing unless AdUrl is non-empty and passes URLUtil.isValidUrl, so an ad
        // without a link can only be closed.
        if (!TextUtils.isEmpty(adBean.AdUrl) && URLUtil.isValidUrl(adBean.AdUrl)) {
            dismiss(adBean.AdUrl);
            QiDianAdManager.getInstance().sendPingBack(adBean.AdId, "PingBackLaunchScreenAdClick");
            if (adBean.clickTracks != null) {
                // clickTracks is a JSON array of strings, and each entry goes to reportClick; a
                // value that yields no list reports nothing.
                List<String> clickTracks = JsonUtils.fromJsonArray(adBean.clickTracks, String[].class);
                if (clickTracks != null) {
                    for (int i = 0; i < clickTracks.size(); i++) {
                        String track = clickTracks.get(i);
                        QiDianAdManager.getInstance().reportClick(track);
                    }
                }
            }
        }
    }

    /**
     * An empty url means a plain close. A non-empty one also leaves full-screen mode before
     * listeners receive the url. Listeners are called only when a context exists.
     */
    public void dismiss(String url) {
        showing = false;
        Context context = getContext();
        if (context != null) {
            if (!TextUtils.isEmpty(url)) {//打开广告链接后，要移除掉AD
                DebugLog.log(com.evrovan.valdatra.app.bootstrap_ad.QiDianAdManager.pageName, " open Ads url action remove AdView show webView");
                AdUtils.trackView(BootAdRootView.this);
                AdUtils.setFullScreen((Activity) context, false);
            }
            for (AdListener adListener : listeners) {
                adListener.onAdAction(url);
            }
        }
    }

    private void initViews() {
        this.setOrientation(LinearLayout.VERTICAL);
        // Using this view as the root adds the layout's children directly to it, which the lookups
        // below rely on.
        LayoutInflater
                .from(getContext())
                .inflate(R.layout.boot_ad_root_layout, this);

        this.views = new ViewHolder();
        views.typeText = (TextView) this.findViewById(R.id.ad_type);
        views.stopWatcher = (BootStopWatcher) this.findViewById(R.id.ad_stop_watch);
        views.adImage = (ImageView) this.findViewById(R.id.ad_png);
        views.titleLayout = (FrameLayout) this.findViewById(R.id.ad_title_layout);
        views.titleText = (TextView) this.findViewById(R.id.ad_title);
        views.bottomBg = this.findViewById(R.id.ad_bottom_bg);

        views.typeText.setOnClickListener(this);
        views.stopWatcher.setOnClickListener(this);
        views.adImage.setOnClickListener(this);
        views.titleLayout.setOnClickListener(this);

        views.stopWatcher.setCountDownFinishListener(new BootStopWatcher.CountDownListener() {
            @Override
            public void onCountDownFinished() {
                dismiss("");
                QiDianAdManager.getInstance().sendPingBack(adBean.AdId, "PingBackLaunchScreenAdClose");
            }
        });
    }

    private BootStrapAdBean adBean;

    private ViewHolder views;

    /**
     * Returns false and attaches nothing when the image file is missing or does not decode. adBean
     * and its AdShowType must be non-null, since both are dereferenced; adBean is kept for later
     * clicks.
     */
    public boolean show(BootStrapAdBean adBean, Activity activity) {
        boolean ret = false;
        this.adBean = adBean;

        // An empty path skips this check and is left to decodeFile, whose null result also makes
        // the method return false.
        if (!TextUtils.isEmpty(adBean.ImgPath) && !new File(adBean.ImgPath).exists()) {
            return ret;
        }
        adBean.AdShowType.toLowerCase();
        views.adImage.setVisibility(View.VISIBLE);

        Bitmap imgBitmap = BitmapFactory.decodeFile(adBean.ImgPath);
        if (imgBitmap != null) {
            views.adImage.setImageBitmap(imgBitmap);
            if (!TextUtils.isEmpty(adBean.AdTitle)) {
                views.titleLayout.setVisibility(View.VISIBLE);
                try {
                    // The title is URL-encoded, so "Spring+Sale" displays as "Spring Sale".
                    views.titleText.setText(URLDecoder.decode(adBean.AdTitle, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                // INVISIBLE keeps the title bar's space in the layout, unlike GONE.
                views.titleLayout.setVisibility(View.INVISIBLE);
            }
            views.typeText.setText(adBean.AdType);
            views.stopWatcher.setCountDown(adBean.ShowDuration);
            attachToActivity(activity);
            ret = true;
        } else {
            DebugLog.log(com.evrovan.valdatra.app.bootstrap_ad.QiDianAdManager.pageName, " imgBitmap Null Exception");
        }

        return ret;
    }

    public interface AdListener {
        void onAdAction(String url);
    }

    private boolean showing = false;

    public boolean isShowing() {
        return showing;
    }

    private void attachToActivity(Activity activity) {
        // If the content frame is missing, nothing is added and showing stays false.
        FrameLayout contentView = (FrameLayout) activity.getWindow().getDecorView().findViewById
                (Resources.getSystem().getIdentifier("content", "id", "android"));

        if (contentView != null) {
            this.showing = true;
            AdUtils.setFullScreen(activity, true);
            // findAdView locates the view by this tag.
            BootAdRootView.this.setTag("boot_ad");
            contentView.addView(BootAdRootView.this,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));

            // impTracks has the same JSON form as clickTracks, and each entry is reported once the
            // view is added.
            if (adBean.impTracks != null) {
                List<String> impTracks = JsonUtils.fromJsonArray(adBean.impTracks, String[].class);
                if (impTracks != null) {
                    for (int i = 0; i < impTracks.size(); i++) {
                        String track = impTracks.get(i);
                        QiDianAdManager.getInstance().reportClick(track);
                    }
                }
            }
        }
    }

    /**
     * Returns null when the activity is null, when it has no content frame, or when no
     * BootAdRootView there carries the "boot_ad" tag.
     */
    public static BootAdRootView findAdView(Activity activity) {
        if (activity == null) {
            return null;
        }

        FrameLayout contentView = (FrameLayout) activity.findViewById(android.R.id.content);
        if (contentView == null) {
            return null;
        } else {
            View view = contentView.findViewWithTag("boot_ad");
            if (view != null && view instanceof BootAdRootView) {
                return (BootAdRootView) view;
            } else {
                return null;
            }
        }
    }

}
