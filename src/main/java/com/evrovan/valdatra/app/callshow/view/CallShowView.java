/*
 * Builds and drives a call overlay card: it inflates its layout, fills in the caller's number,
 * description, label, avatar and rating from a CallShowInfo, and swaps to orange artwork when the
 * info is marked as spam. Two seconds after binding it fills a bottom list with one row per
 * call-history entry, and each row opens a detail or partner screen on a short tap. Other touches
 * on rows are passed to the listener given through setOnTouchListener. startAvatarRotation spins
 * the avatar frames and starts a 10 ms alpha loop on the side bars, and stopAnimation ends both.
 * The constructor runs initViews before bindData, and the outer touch listener must be set before
 * the delayed list build runs, or rows get no touch handling.
 */
package com.evrovan.valdatra.app.callshow.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.callshow.CallShowManager;
import com.evrovan.valdatra.app.callshow.model.CallShowInfo;
import com.evrovan.valdatra.app.phone.PhoneContext;
import com.evrovan.valdatra.app.recommendation.RecommendCacheFile;
import com.evrovan.valdatra.app.search.detail.DetailInfoActivity;
import com.evrovan.valdatra.app.ui.ResultPartnerDetailActivity;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.util.ViewUtil;
import com.evrovan.valdatra.app.util.BitmapUtil;
import com.evrovan.valdatra.app.util.ImageDownloader;
import com.evrovan.valdatra.app.util.NumberParser;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.core.util.codec.ByteTextCodec;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.framework.location.LocationInfo;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.evrovan.valdatra.framework.network.RequestBuilder;
import com.evrovan.valdatra.framework.telephony.PhoneNumberInfo;
import com.evrovan.valdatra.framework.telephony.model.CallHistoryEntry;

import java.net.URI;
import java.util.List;

/**
 * Holds the views found once in initViews, and a few flags shared by the binding, animation and
 * touch code.
 */
public class CallShowView extends FrameLayout {
    private Context context;

    private View topPart;
    private View topAndCenterParts;
    private TextView topText;
    private TextView centerText;
    private TextView subText;
    private RatingBar ratingBar;
    private ImageView avatar;
    private View avatarFrame1;
    private View avatarFrame2;
    private View closeButton;
    private View bottomPanel;
    private View finger;
    /**
     * Caller record from the last bound info; it is used only to build tap and summary pingbacks,
     * and they are skipped while it is null.
     */
    private PhoneNumberInfo callRecord;
    private ViewGroup bottomPart;
    private LayoutInflater inflater;
    private View.OnTouchListener touchListener;
    /**
     * Set to true once a row tap passes the network check, just before the overlay is dismissed
     * and the row's screen is launched; isClicked reports it.
     */
    private boolean clicked;

    private View dotsAndAvatarLayer;

    private View cardIndexLayout, cardIndexTextSep;
    private TextView cardIndexText;

    /**
     * Read once from preferences; it makes the top number larger and white, hides the dots and
     * avatar layer, and turns on truncation in setTopText.
     */
    boolean superBigFonts;

    private View bottomSpaceHolder;

    View processLeft1;
    View processLeft2;
    View processLeft3;
    View processRight1;
    View processRight2;
    View processRight3;

    /**
     * Chooses which way the side bar alpha pattern moves: true counts the loop position up from
     * 10000, false counts it down from near Integer.MAX_VALUE.
     */
    private boolean reverse;
    /**
     * True only for the first card after the preference flag was cleared; it shows the finger hint
     * and shortens the bottom spacer by 28 dp.
     */
    private boolean isFirstShow;

    /**
     * Starts false and changes only in applyOrangeTheme; startColorLoop reads it once to pick the
     * bar base color.
     */
    boolean isOrange;

    public boolean isClicked() {
        return clicked;
    }

    /**
     * Keeps a copy of the listener so rows built later in showRecommendations can pass non-tap
     * touches to it; rows built before this call get no touch handling.
     */
    public void setOnTouchListener(OnTouchListener l) {
        touchListener = l;
        super.setOnTouchListener(l);
    }

    /**
     * An empty or null string hides the index with INVISIBLE rather than GONE, so its space in the
     * layout stays.
     */
    public void setCardInfo(String str) {
        if (!TextUtils.isEmpty(str)) {
            cardIndexLayout.setVisibility(View.VISIBLE);
            cardIndexText.setText(str);
        } else {
            cardIndexLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does anything only when the spam state differs from the current one, so with isOrange
     * starting false a non-spam bind leaves the layout's own backgrounds untouched.
     */
    private void applyOrangeTheme(boolean orange) {
        if (isOrange != orange) {
            topPart.setBackgroundResource(orange ? R.drawable.call_show_top_bg_orange : R.drawable.call_show_top_bg);
            closeButton.setBackgroundResource(orange ? R.drawable.call_show_clost_btn_bg_orange : R.drawable.call_show_clost_btn_bg);

            // Running frame animations are cleared before the backgrounds are swapped; a rotation
            // in progress stops here and is not restarted.
            avatarFrame1.clearAnimation();
            avatarFrame2.clearAnimation();

            avatarFrame1.setBackgroundResource(orange ? R.drawable.call_show_avatar_frame1_orange : R.drawable.call_show_avatar_frame1);
            avatarFrame2.setBackgroundResource(orange ? R.drawable.call_show_avatar_frame2_orange : R.drawable.call_show_avatar_frame2);

            cardIndexText.setTextColor(Color.parseColor(orange ? "#aa3c0f" : "#1e6400"));

            cardIndexTextSep.setBackgroundColor(Color.parseColor(orange ? "#ffc8a0" : "#5aff00"));

            // Recorded last, so a later startColorLoop picks the base color for the theme now
            // shown.
            isOrange = orange;
        }
    }

    /**
     * A null info leaves every view as it is. Otherwise the texts fade in, the avatar and rating
     * are set, the theme follows the spam flag, and the recommendation list is scheduled.
     */
    public void bindData(final CallShowInfo info) {
        if (info != null) {
            callRecord = info.getPhoneInfo();
            setTopText(info.getNumber());
            setCenterText(info.getDescription());
            setSubText(info.getLabel());
            setAvatar(info.getAvatar());
            setRating(info.getRating());

            applyOrangeTheme(info.isSpam());

            // The list build reads topAndCenterParts.getHeight() to size the spacer, so it runs
            // 2000 ms later on that view, after layout has given it a height.
            ViewUtil.postDelayed(topAndCenterParts, 2000, new Runnable() {
                @Override
                public void run() {
                    showRecommendations(info.getPhoneInfo(), info.getHistory());
                }
            });
        }
    }

    /**
     * reverse must be stored before initViews and bindData, since the color loop reads it when it
     * starts.
     */
    public CallShowView(Context context, CallShowInfo info, boolean reverse) {
        super(context);
        this.reverse = reverse;
        // The views must exist before bindData fills them; initViews also resets callRecord, which
        // bindData then sets again.
        initViews(context);
        bindData(info);
    }

    /**
     * Inflates call_show_layout into this view, caches every child it needs, applies the big-font
     * mode, and decides whether to show the finger hint.
     */
    private void initViews(Context context) {
        this.context = context;

        // Read only once, so switching the preference does not change a card that already exists.
        superBigFonts = SharedPrefs.getInstance().getBoolean("switch_super_big_fonts", false);

        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.call_show_layout, this);

        topPart = findViewById(R.id.call_show_top_part);
        cardIndexLayout = findViewById(R.id.call_show_card_index_layout);
        dotsAndAvatarLayer = findViewById(R.id.cal_show_dots_and_avatar_layyer);

        cardIndexText = (TextView) findViewById(R.id.call_show_card_index_text);
        cardIndexTextSep = findViewById(R.id.call_show_card_index_text_sep);

        topText = (TextView) findViewById(R.id.call_show_top_text);
        // In big-font mode the top text becomes 44 sp white, the dots and avatar layer is removed
        // from layout, and the separator under the number keeps its space while hidden.
        if (superBigFonts) {
            topText.setTextColor(Color.parseColor("#FFFFFF"));
            topText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 44);
            dotsAndAvatarLayer.setVisibility(View.GONE);
            findViewById(R.id.call_show_top_text_sep).setVisibility(INVISIBLE);
        }
        centerText = (TextView) findViewById(R.id.call_show_center_text);
        subText = (TextView) findViewById(R.id.call_show_sub_text);
        ratingBar = (RatingBar) findViewById(R.id.call_show_center_rating);
        avatar = (ImageView) findViewById(R.id.call_show_avatar);
        avatarFrame1 = findViewById(R.id.call_show_avatar_frame1);
        avatarFrame2 = findViewById(R.id.call_show_avatar_frame2);
        closeButton = findViewById(R.id.call_show_close_btn);
        bottomSpaceHolder = findViewById(R.id.call_show_bottom_space_holder);

        topAndCenterParts = findViewById(R.id.call_show_top_and_center_parts);
        bottomPart = (ViewGroup) findViewById(R.id.call_show_bottom_part);

        processLeft1 = findViewById(R.id.call_show_process_left1);
        processLeft2 = findViewById(R.id.call_show_process_left2);
        processLeft3 = findViewById(R.id.call_show_process_left3);
        processRight1 = findViewById(R.id.call_show_process_right1);
        processRight2 = findViewById(R.id.call_show_process_right2);
        processRight3 = findViewById(R.id.call_show_process_right3);
        bottomPanel = findViewById(R.id.call_show_bottom_panel);

        finger = findViewById(R.id.call_show_finger);
        // The first-show flag defaults to true and is written back as false at once, so only the
        // first card ever built shows the finger, even if the user never touches it.
        isFirstShow = SharedPrefs.getInstance().getBoolean("key_call_show_is_first_show", true);

        if (isFirstShow) {
            SharedPrefs.getInstance().putBoolean("key_call_show_is_first_show", false);
            finger.setVisibility(VISIBLE);
        } else {
            finger.setVisibility(GONE);
        }

        // Cleared so a null info passed to bindData leaves no record, and no pingback is built
        // from it.
        callRecord = null;
    }

    /**
     * Set only by stopAnimation, and nothing here sets it back to false; after a stop, a later
     * startColorLoop ends on its first tick.
     */
    boolean stopped;

    // 左右两侧指示条循环变换透明度，每 10ms 刷新一次
    private void startColorLoop() {
        // Each entry is used as the alpha channel of the bar colors. The three bars read entries
        // 25 and 50 apart, so the same pattern passes along them in sequence.
        final int[] ALPHA_VALUES = new int[]{29, 34, 38, 43, 48, 52, 57, 61, 66, 71, 75, 80, 84, 89, 94, 98, 103, 107, 112, 117,
                121, 126, 130, 135, 140, 144, 149, 153, 158, 163, 167, 172, 176, 181, 186, 190, 195, 199, 204, 209, 213,
                218, 222, 227, 232, 236, 241, 245, 250, 255, 255, 250, 245, 241, 236, 232, 227, 222, 218, 213, 209, 204,
                199, 195, 190, 186, 181, 176, 172, 167, 163, 158, 153, 149, 144, 140, 135, 130, 126, 121, 117, 112, 107,
                103, 98, 94, 89, 84, 80, 75, 71, 66, 61, 57, 52, 48, 43, 38, 34, 29, 29, 29, 29, 29, 29, 29, 29, 29, 29, 29,
                29, 29, 29, 29, 29, 29, 29, 29, 29, 29, 29, 29, 29, 29, 29, 29, 29, 29, 29, 29, 29, 29, 29, 29, 29, 29, 29,
                29, 29, 29, 29, 29, 29, 29, 29, 29, 29, 29, 29};

        // The runnable re-posts itself on processLeft1, so every tick runs on that view's thread
        // and the loop lives as long as the view is shown.
        processLeft1.post(new Runnable() {
            // The start keeps 10000 away from both ends of the int range, so position + 50 can
            // never overflow and turn the modulo index negative.
            int position = reverse ? 10000 : Integer.MAX_VALUE - 10000;
            int baseColor = Color.parseColor(isOrange ? "#ffa564" : "#5aff00");

            // 循环的颜色
            int color1 = Color.argb(255, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
            // All three colors start as the same opaque base; each tick keeps only their RGB and
            // replaces the alpha.
            int color2 = Color.argb(255, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
            int color3 = Color.argb(255, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));

            @Override
            public void run() {
                // Three conditions end the loop for good: processLeft1 is null, it is not shown
                // (detached or hidden), or stopAnimation was called. The loop does not resume by
                // itself.
                if (processLeft1 == null || !processLeft1.isShown() || stopped) {
                    return;
                }

                // The position wraps back to its start before stepping by 2. In reverse it goes
                // from Integer.MAX_VALUE - 10000 back to 10000, so the int never overflows.
                if (reverse) {
                    if (position >= Integer.MAX_VALUE - 10000) {
                        position = 10000;
                    }
                    position += 2;
                } else {
                    // Going down, the position wraps from below 10000 back up to Integer.MAX_VALUE
                    // - 10000, so it always stays positive.
                    if (position < 10000) {
                        position = Integer.MAX_VALUE - 10000;
                    }

                    position -= 2;
                }

                // Example: if position % length is 3, the bars take entries 3, 28 and 53 (each
                // taken modulo the length), and the next tick moves all three by 2 the other way.
                int alpha1 = ALPHA_VALUES[position % ALPHA_VALUES.length];
                int alpha2 = ALPHA_VALUES[(position + 25) % ALPHA_VALUES.length];
                int alpha3 = ALPHA_VALUES[(position + 50) % ALPHA_VALUES.length];

                // Only the alpha changes here; the red, green and blue parts carried in color1 to
                // color3 stay those of the base color picked at start.
                color1 = Color.argb(alpha1, Color.red(color1), Color.green(color1), Color.blue(color1));
                color2 = Color.argb(alpha2, Color.red(color2), Color.green(color2), Color.blue(color2));
                color3 = Color.argb(alpha3, Color.red(color3), Color.green(color3), Color.blue(color3));

                // The bars are paired in mirror order, left1 with right3 and left3 with right1, so
                // both sides show the same pattern from opposite ends.
                processLeft1.setBackgroundColor(color1);
                processRight3.setBackgroundColor(color1);

                processLeft2.setBackgroundColor(color2);
                processRight2.setBackgroundColor(color2);

                processLeft3.setBackgroundColor(color3);
                processRight1.setBackgroundColor(color3);

                // One frame about every 10 ms, until a check at the top of run fails.
                processLeft1.postDelayed(this, 10);
            }
        });
    }

    /**
     * The outer frame turns two full turns clockwise and the inner one three turns
     * counter-clockwise, both around their centers over 3000 ms, then stop. Each call also starts
     * another color loop.
     */
    public void startAvatarRotation() {
        RotateAnimation ra1 = new RotateAnimation(0, 2 * 360, Animation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        ra1.setDuration(3000);
        ra1.setInterpolator(new AccelerateDecelerateInterpolator());

        RotateAnimation ra2 = new RotateAnimation(0, -3 * 360, Animation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        ra2.setDuration(3000);
        ra2.setInterpolator(new AccelerateDecelerateInterpolator());

        // Clearing first drops any rotation still running, so each call restarts both frames from
        // 0 degrees.
        avatarFrame1.clearAnimation();
        avatarFrame2.clearAnimation();

        avatarFrame1.startAnimation(ra1);
        avatarFrame2.startAnimation(ra2);

        startColorLoop();
    }

    /**
     * Setting stopped ends the color loop on its next tick; clearing the animations ends the frame
     * rotations at once.
     */
    public void stopAnimation() {
        stopped = true;
        avatarFrame1.clearAnimation();
        avatarFrame2.clearAnimation();
    }

    public void setCloseListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    /**
     * The drawable must be a BitmapDrawable, because its bitmap is cropped to a circle; a null
     * drawable keeps the current avatar.
     */
    public void setAvatar(Drawable drawable) {
        if (drawable != null && avatar != null)
            avatar.setImageBitmap(BitmapUtil.cropCircle(((BitmapDrawable) drawable).getBitmap(), 2));
    }

    /**
     * Only positive resource ids are applied, so 0 or a negative id keeps the current image.
     */
    public void setDefaultAvatar(int drawableId) {
        if (drawableId > 0) {
            avatar.setImageDrawable(context.getResources().getDrawable(drawableId));
        }
    }

    /**
     * A negative rating hides the bar with GONE. Zero or more shows it, so 0 shows an empty bar.
     */
    public void setRating(float rating) {
        if (rating >= 0) {
            ratingBar.setRating(rating);
            ratingBar.setVisibility(View.VISIBLE);
        } else {
            ratingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true if the trimmed text has any character other than a digit or '-'; null or empty
     * gives false. For example, "138-0000" gives false and "Alice" gives true.
     */
    private boolean containsNonDigit(String num) {
        if (!TextUtils.isEmpty(num)) {
            num = num.trim();
            for (int i = 0; i < num.length(); i++) {
                char ch = num.charAt(i);
                if (ch != '-' && !Character.isDigit(ch)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only big-font mode changes the text, and only for non-numeric labels, since long digit
     * strings are left whole.
     */
    public void setTopText(String text) {
        if (superBigFonts && text != null && containsNonDigit(text)) {
            if (text.length() > 7) {
                topText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            }
            // Example: "Unknown caller" (14 characters) is over 7, so the size drops to 30 sp, and
            // at 10 or more it becomes "Unknown ca...". The lengths are measured before trimming.
            if (text.length() >= 10) {
                text = text.substring(0, 10) + "...";
            }
        }

        setTextWithFade(topText, text);
    }

    public void setCenterText(String text) {
        setTextWithFade(centerText, text);
    }

    public void setSubText(String text) {
        setTextWithFade(subText, text);
    }

    /**
     * Fills bottomPart with one row per entry, split by separator lines, and wires icons, launch
     * intents and touch handling. It then logs show pingbacks and slides the list in. A null or
     * empty list hides bottomPart. phoneInfo must not be null, because its number is read for
     * every row.
     */
    public void showRecommendations(PhoneNumberInfo phoneInfo, List<CallHistoryEntry> items) {
        if (items != null && items.size() > 0) {
            ViewGroup.LayoutParams lp = bottomSpaceHolder.getLayoutParams();
            // The spacer matches the top area's height, 28 dp less while the finger hint shows. It
            // relies on layout having run, which the delayed call in bindData allows for.
            int height = topAndCenterParts.getHeight() + (isFirstShow ? -DensityUtil.dpToPx(context, 28) : 0);
            lp.height = height;
            bottomSpaceHolder.setLayoutParams(lp);

            // Rows from an earlier call are dropped, so binding again replaces the list rather
            // than adding to it.
            bottomPart.removeAllViews();

            for (int i = 0; i < items.size(); ++i) {
                final CallHistoryEntry item = items.get(i);

                // The executor is only handed to the image downloader when an icon has to be
                // fetched.
                TaskExecutor executor = ServiceLocator.getInstance().getService(TaskExecutor.class);
                final int index = i;
                final CallHistoryEntry entry = item;
                View child = inflater.inflate(R.layout.call_show_recomment_item, null);
                int iconRes = NumberParser.resolveIconOrDefault(entry.getIconId(), 1, -1);
                String imageUrl = entry.getIconUrl();
                String imageCacheFile = RecommendCacheFile.buildCacheFile(imageUrl);
                final View icon = child.findViewById(R.id.call_show_item_icon);
                // A result of -1 means the icon comes from the cached file or a download; any
                // other value is used as a drawable resource.
                if (iconRes == -1) {
                    // With no cached file the row shows the placeholder at once; a non-empty URL
                    // starts a download into the cache path, and a successful decode replaces the
                    // placeholder. A failed download keeps the placeholder.
                    if (!FileUtils.isFile(imageCacheFile)) {
                        icon.setBackgroundResource(R.drawable.recommend_item_icon_tuijian);
                        if (!TextUtils.isEmpty(imageUrl)) {
                            ImageDownloader.getInstance().downloadBitmap(executor, imageUrl, imageCacheFile, new ImageDownloader.ImageDownloadCallback() {

                                @Override
                                public void onSuccess(final String path) {
                                    try {
                                        Bitmap bm = BitmapFactory.decodeFile(path);
                                        BitmapDrawable bitmapDrawable = new BitmapDrawable(bm);
                                        icon.setBackgroundDrawable(bitmapDrawable);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(int errorCode) {
                                }
                            });
                        }
                    } else {
                        // A cached file is decoded at once. If decoding throws, the placeholder is
                        // used instead.
                        try {
                            Bitmap bm = BitmapFactory.decodeFile(imageCacheFile);
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(bm);
                            icon.setBackgroundDrawable(bitmapDrawable);
                        } catch (Exception e) {
                            e.printStackTrace();
                            icon.setBackgroundResource(R.drawable.recommend_item_icon_tuijian);
                        }
                    }
                } else {
                    View view = child.findViewById(R.id.call_show_item_icon);
                    view.setBackgroundResource(iconRes);
                }

                TextView titleText = (TextView) child.findViewById(R.id.call_show_item_text);
                titleText.setText(entry.getTitle());

                // Type "0" picks the shop flow, which opens DetailInfoActivity with the shop id.
                // Any other type opens ResultPartnerDetailActivity with the entry URL.
                boolean isPoiType = "0".equals(entry.getType());

                final String pingBackId = isPoiType ? "YP_B_ID@64" : "YP_B_URL@64";
                final String pingBackData = isPoiType ? entry.getShopId() : entry.getIconUrl();

                // FLAG_ACTIVITY_NEW_TASK is set because the intent is started from this view's
                // context, not from an activity's task.
                final Intent intent = new Intent(context, isPoiType ? DetailInfoActivity.class : ResultPartnerDetailActivity.class);

                if (isPoiType) {
                    intent.putExtra("key_is_from_tuijian", true);
                    intent.putExtra("key_should_turn_to_main_page", true);
                }

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // lat and lon stay empty unless the entry asks for location; the caller's number
                // is trimmed, and null becomes "".
                String lat = "", lon = "";
                String telOut = phoneInfo.getNumber();
                if (telOut == null) {
                    telOut = "";
                } else {
                    telOut = telOut.trim();
                }

                // The location is read only for entries that ask for it, and those entries get
                // lat, lon and tel_out added as extras or URL parameters.
                if (entry.needsLocation()) {
                    LocationInfo locationInfo = PhoneContext.getInstance().getLocation();
                    lat = String.valueOf(locationInfo.getLatitude());
                    lon = String.valueOf(locationInfo.getLongitude());
                }

                if (isPoiType) {
                    intent.putExtra("key_shop_id", entry.getShopId());
                    intent.putExtra("key_should_turn_to_main_page", true);
                    if (entry.needsLocation()) {
                        intent.putExtra("lat", lat);
                        intent.putExtra("lon", lon);
                        intent.putExtra("tel_out", telOut);
                    }
                } else {
                    // The parameters are added to the entry URL through RequestBuilder; the built
                    // string goes to the partner screen.
                    String url = entry.getUrl();
                    String urlWithParam;
                    try {
                        RequestBuilder rb = new RequestBuilder(new URI(url));

                        if (entry.needsLocation()) {
                            rb.appendParam("lat", lat);
                            rb.appendParam("lon", lon);
                            rb.appendParam("tel_out", telOut);
                        }

                        urlWithParam = rb.build().toString();
                    } catch (Exception e) {
                        // A URL that cannot be parsed skips the whole entry: no row, no show
                        // pingback, and no separator after it.
                        continue;
                    }

                    ResultPartnerDetailActivity.initIntent(intent, "", urlWithParam);
                }

                // Without an outer listener the rows are added with no touch handling at all, so
                // they cannot be tapped.
                if (touchListener != null) {
                    View.OnTouchListener itemTouchListener = new OnTouchListener() {
                        boolean moved;
                        long downTime;
                        float startX, startY;
                        View arrowView;

                        public boolean onTouch(final View v, MotionEvent event) {
                            final float y = event.getRawY();
                            final float x = event.getRawX();

                            if (v == bottomPanel) {
                            }
                            // The arrow is looked up once on the touched view and cached, so the
                            // first row and the bottom panel may each cache the arrow they find.
                            if (arrowView == null) {
                                View arrow = v.findViewById(R.id.call_show_item_arrow);
                                if (arrow != null) arrowView = arrow;
                            }

                            // A press, release or cancel within 500 ms and without moving counts
                            // as a tap and opens the row. Longer presses and drags are passed to
                            // the outer listener.
                            switch (event.getAction()) {
                                // Every press hides the finger hint, resets the tap state and is
                                // passed on, so the outer listener sees the start of each gesture.
                                case MotionEvent.ACTION_DOWN: {
                                    hideFinger();
                                    downTime = System.currentTimeMillis();
                                    moved = false;
                                    startY = y;
                                    startX = x;

                                    touchListener.onTouch(v, event);
                                    break;
                                }

                                case MotionEvent.ACTION_CANCEL:
                                // CANCEL is handled like UP, so a short cancel with no movement
                                // also counts as a tap.
                                case MotionEvent.ACTION_UP: {
                                    // Example: down at t=0 and up at t=300 with no movement is a
                                    // tap; up at t=600, or after a move, goes to the outer
                                    // listener instead.
                                    if (!moved && (System.currentTimeMillis() - downTime < 500)) {
                                        if (!isNetworkUnavailable()) {
                                            if (arrowView != null)
                                                arrowView.setBackgroundResource(R.drawable.call_record_list_item_arrow_pressed);

                                            // The click counter is keyed by the row index, and the
                                            // detail pingback encodes the caller number joined to
                                            // the shop id or icon URL with an underscore.
                                            PingbackService.getInst().increamentPingBackCount("YP_B_C" + index);
                                            if (callRecord != null) {
                                                PingbackService.getInst().addPingBackContent(pingBackId, new ByteTextCodec().encodeString(String.format("%s_%s", callRecord.getNumber(), pingBackData)), false);
                                            }
                                            clicked = true;

                                            // The overlay is dismissed and the activity started
                                            // 100 ms later, so the pressed arrow can be drawn
                                            // first.
                                            ViewUtil.postDelayed(v, 100, new Runnable() {
                                                @Override
                                                public void run() {
                                                    CallShowManager.getInstance().dismiss();

                                                    context.startActivity(intent);
                                                }
                                            });
                                        }
                                    } else
                                        touchListener.onTouch(v, event);
                                    break;
                                }

                                // Movement counts once the squared distance from the press passes
                                // 25, which is a little over 5 pixels. The move that crosses it is
                                // not passed on, but later moves are.
                                case MotionEvent.ACTION_MOVE:
                                    if (!moved) {
                                        // Example: a move of 3 px across and 4 px down gives 9 +
                                        // 16 = 25, which is not over 25, so it is still a tap; 4
                                        // and 4 gives 32 and counts as a drag.
                                        if ((Math.pow(x - startX, 2) + Math.pow(y - startY, 2)) > 25) {
                                            moved = true;
                                        }
                                    } else touchListener.onTouch(v, event);
                                    break;
                                default:
                                    break;
                            }

                            // Always returns true, so the row consumes the whole gesture and gets
                            // its UP even when the outer listener returns false.
                            return true;
                        }
                    };
                    child.setOnTouchListener(itemTouchListener);
                    // The first row's listener is also set on the bottom panel, made
                    // non-clickable, so touching the panel acts like touching the first row and
                    // opens its intent.
                    if (i == 0) {
                        bottomPanel.setClickable(false);
                        bottomPanel.setOnTouchListener(itemTouchListener);
                    }
                }

                // Each row shown adds a show counter keyed by its index and logs its shop id or
                // URL under an empty key.
                bottomPart.addView(child);
                PingbackService.getInst().increamentPingBackCount("YP_B_S" + i);
                if (isPoiType) {
                    PingbackService.getInst().addPingBackContent("", entry.getShopId(), false);
                } else {
                    PingbackService.getInst().addPingBackContent("", entry.getUrl(), false);
                }

                // Separators are added only between rows, so the list does not end with a line.
                if (i != items.size() - 1) {
                    inflater.inflate(R.layout.call_show_recomment_sep_line, bottomPart);
                }
            }
            // One summary pingback per build carries the encoded caller number, and only when a
            // caller record is bound.
            if (callRecord != null)
                PingbackService.getInst().addPingBackContent("YP_B_N@64", new ByteTextCodec().encodeString(callRecord.getNumber()), false);
            // The list slides down 40 pixels and fades in from 0.1 alpha. Only the slide has its
            // 250 ms duration and fill-after set.
            TranslateAnimation move = new TranslateAnimation(0, 0, -40, 0);
            AlphaAnimation fade = new AlphaAnimation(0.1f, 1f);
            AnimationSet set = new AnimationSet(true);
            AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
            set.addAnimation(move);
            set.addAnimation(fade);
            set.setInterpolator(interpolator);
            move.setDuration(250);
            move.setFillAfter(true);
            // setAnimation only attaches the set; it plays when bottomPart is next drawn, which
            // making it visible below brings about.
            bottomPart.setAnimation(set);
            Log.i("call_show", "trans");

            Log.i("call_show", "trans0");
            bottomPart.setVisibility(VISIBLE);
        } else {
            bottomPart.setVisibility(GONE);
        }
    }

    /**
     * Only the first-shown card hides its hint, using INVISIBLE so the layout keeps the space the
     * spacer was sized for.
     */
    public void hideFinger() {
        if (isFirstShow && finger.getVisibility() == View.VISIBLE) {
            finger.setVisibility(INVISIBLE);
        }
    }

    /**
     * Returns true and shows a long toast when the network monitor reports no connection, so a tap
     * while offline gives feedback and launches nothing.
     */
    private boolean isNetworkUnavailable() {
        NetworkMonitor networkMonitor = ServiceLocator.getInstance().getService(NetworkMonitor.class);

        if (!networkMonitor.getNetworkStatus().isConnected()) {
            Toast.makeText(context, "网络连接失败", Toast.LENGTH_LONG).show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Changes a label's text with a fade, but only when the text really changes; a null textView
     * does nothing.
     */
    private void setTextWithFade(final TextView textView, final String str) {
        if (textView != null) {
            String currentText = textView.getText().toString();

            // An empty or null string hides the view with GONE but leaves its old text, so a later
            // matching string is treated as unchanged.
            if (TextUtils.isEmpty(str)) {
                textView.setVisibility(View.GONE);
            } else if (!str.equals(currentText)) {
                textView.setVisibility(View.VISIBLE);

                // A label with text fades out over 250 ms, takes the new text at the end, then
                // fades in over 200 ms. An empty label gets the text at once with no animation.
                if (!"".equalsIgnoreCase(currentText)) {
                    AlphaAnimation fadeOut = new AlphaAnimation(1f, 0);
                    fadeOut.setDuration(250);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            textView.setText(str);

                            AlphaAnimation fadeIn = new AlphaAnimation(0, 1f);
                            fadeIn.setDuration(200);
                            textView.clearAnimation();
                            textView.startAnimation(fadeIn);
                        }
                    });
                    // Clearing first cancels an earlier fade-out still running on the same view,
                    // so only the newest text is set when the fade ends.
                    textView.clearAnimation();
                    textView.startAnimation(fadeOut);
                } else {
                    textView.setText(str);
                }
            }
        }
    }

}
