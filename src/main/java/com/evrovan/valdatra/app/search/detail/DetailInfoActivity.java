/*
 * Shows the detail page for one place. On its first resume it either fills the page from intent
 * extras or fetches a detail record over HTTP on the task executor, then binds it into rows.
 * bindDetail is the central step: it appends rows to contentLayout for phones, address, deals,
 * extras, coupons and three single links, each with a click handler that sends a pingback and then
 * opens a page, a map or an explicit intent. The shared pendingLoads counter tracks unfinished
 * binding and image work, and hideLoadingIfDone removes the loading overlay only when that counter
 * is zero. A connectivity check guards every fetch and page open; when offline, the page falls
 * back to an empty state or to the dial data from the intent.
 */
package com.evrovan.valdatra.app.search.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.recommendation.RecommendCacheFile;
import com.evrovan.valdatra.app.search.common.CallSearchHelper;
import com.evrovan.valdatra.app.search.detail.navigation.AmapApp;
import com.evrovan.valdatra.app.search.detail.navigation.BaiduMapApp;
import com.evrovan.valdatra.app.search.detail.navigation.MapApp;
import com.evrovan.valdatra.app.search.detail.navigation.SogouMapApp;
import com.evrovan.valdatra.app.security2.FeatureSwitch;
import com.evrovan.valdatra.app.share.SharableData;
import com.evrovan.valdatra.app.share.ShareItemsActivity;
import com.evrovan.valdatra.app.startup.RequestRegistry;
import com.evrovan.valdatra.app.tabhost.MainTabHostActivity;
import com.evrovan.valdatra.app.ui.ResultPartnerDetailActivity;
import com.evrovan.valdatra.app.ui.uiutil.DensityUtil;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.app.util.CoordinateConverter;
import com.evrovan.valdatra.app.util.DialUtil;
import com.evrovan.valdatra.app.util.ImageDownloader;
import com.evrovan.valdatra.app.util.NumberParser;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.SharedPrefs;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.task.BackgroundTask;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.core.util.codec.ByteTextCodec;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.framework.o.ValueLookup;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.evrovan.valdatra.framework.network.RequestBuilder;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DetailInfoActivity extends Activity {
    private ImageView picView;
    private TextView nameView;
    private TextView extroView;
    private ViewGroup ratingGroup;
    private RatingBar ratingBar;
    /**
     * Identifier of the record to fetch. When it is empty, loadDetailInfo makes no request and
     * shows only the name and phone extras from the intent.
     */
    private String shopId;
    /**
     * Coordinates arrive as strings and are sent only when lat, lon and telOut are all non-empty;
     * a partial set is dropped entirely.
     */
    private String lat;
    private String lon;
    private String telOut;
    private boolean fromRecommend;
    private TaskExecutor taskExecutor;
    private HttpClient2 httpClient;
    private LoadingEmptyTipView emptyView;
    private View entireView;
    /**
     * Counts resumes so that onResume starts the loaders once per instance, not again after
     * returning from a map, dialer or share screen.
     */
    private int resumeCount = 0;
    private AtomicInteger pendingLoads = new AtomicInteger(0); // 当前未完成的加载数量
    private boolean turnToMain; // 是否返回首页
    private ViewGroup contentLayout;
    private NetworkMonitor networkMonitor;
    /**
     * Set when the page is opened with a number to look up. It routes loadDialInfo to the number
     * endpoint and makes the null-detail path fall back to dialName and dialNumber.
     */
    private boolean fromDial;
    private String dialName;
    private String dialNumber;
    /**
     * When true, binding adds a 16dp separator before sharing, sharing counts an extra pingback,
     * and dialing reports through CallSearchHelper.
     */
    private boolean fromCommonNumberSearch;
    private View backBtn;
    private View shareBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The entry animation is set here; the finish override sets the matching exit animation.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_detail_info_layout);
        fromRecommend = getIntent().getBooleanExtra("key_is_from_tuijian", false);
        fromCommonNumberSearch = getIntent().getBooleanExtra("key_is_from_common_number_search", false);
        turnToMain = getIntent().getBooleanExtra("key_should_turn_to_main_page", false);
        entireView = findViewById(R.id.detail_info_entire);
        emptyView = (LoadingEmptyTipView) findViewById(R.id.detail_info_empty_view);
        contentLayout = (ViewGroup) findViewById(R.id.detail_info_content);
        picView = (ImageView) findViewById(R.id.detail_info_pic);
        nameView = (TextView) findViewById(R.id.detail_info_name);
        shareBtn = findViewById(R.id.detail_share_btn);
        // The share button stays invisible until bindDetail receives a detail with a non-empty
        // name.
        shareBtn.setVisibility(View.INVISIBLE);
        backBtn = findViewById(R.id.detail_info_back_btn);
        backBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                DetailInfoActivity.this.finish();
            }
        });
        extroView = (TextView) findViewById(R.id.detail_extro_info);
        ratingGroup = (ViewGroup) findViewById(R.id.detail_info_rating_group);
        ratingBar = (RatingBar) findViewById(R.id.detail_info_rating_bar);
        Intent prevIntent = getIntent();
        shopId = prevIntent.getStringExtra("key_shop_id");
        lat = prevIntent.getStringExtra("lat");
        lon = prevIntent.getStringExtra("lon");
        telOut = prevIntent.getStringExtra("tel_out");
        // These three services are fetched once and used by the loaders, network checks and image
        // downloads without further null checks.
        taskExecutor = ServiceLocator.getInstance().get(TaskExecutor.class);
        httpClient = ServiceLocator.getInstance().get(HttpClient2.class);
        networkMonitor = ServiceLocator.getInstance().get(NetworkMonitor.class);
        
        
        // The extra keys are read exactly as written, so a sender must use the same spellings for
        // them to be found.
        fromDial = prevIntent.getBooleanExtra("key_is_from_dail", false);
        dialName = prevIntent.getStringExtra("key_dail_huangye_name");
        dialNumber = prevIntent.getStringExtra("key_dail_huangye_number");
    }

    /**
     * Returns true when there is no connection, after showing a long toast. Callers therefore use
     * it negated as the "go ahead" guard before any network work.
     */
    private boolean checkNetworkError() {
        if (!networkMonitor.getNetworkStatus().isConnected()) {
            Toast.makeText(this, "网络连接失败", Toast.LENGTH_LONG).show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Every close path, including the back button and the back key handler, passes through here,
     * so the exit animation is applied consistently.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both loaders run. Each one appends its own rows, so when a shop id and dial data are
        // both present, the content list gets rows from both.
        if (++resumeCount == 1) { // load data only on the first resume
            loadDetailInfo();
            loadDialInfo();
        }
    }

    /**
     * Does nothing unless fromDial is set. Online, it fetches the record for dialNumber; offline,
     * it shows dialName and dialNumber directly without a request.
     */
    private void loadDialInfo() {
        if (fromDial) {
            if (!checkNetworkError()) {
                emptyView.showLoadingNoMessage();
                taskExecutor.submit(new BackgroundTask() {
                    @Override
                    protected Object doWork() throws Exception {
                        return fetch();
                    }

                    @Override
                    protected void onCompletion(Object result, Throwable error, boolean cancelled) {
                        complete((PoiDetail) result, error, cancelled);
                    }

                    // Sends only the "number" parameter. A null parse result goes on to
                    // bindDetail, which then uses the dial fallback.
                    protected PoiDetail fetch() throws Exception {
                        RequestRegistry registry = RequestRegistry.getInstance();
                        RequestBuilder builder = new RequestBuilder(registry.getItem(registry.numDetails).getUrl());
                        builder.appendParam("number", dialNumber);
                        return PoiDetailParser.parseDetail(httpClient.getJson(builder.build()));
                    }

                    protected void complete(PoiDetail poiDetail, Throwable exception, boolean cancelled) {
                        // The base completion runs first and binding follows. An error or
                        // cancellation leaves poiDetail null, so bindDetail takes its fallback
                        // branch.
                        super.onCompletion(poiDetail, exception, cancelled);
                        bindDetail(poiDetail);
                    }
                });
            } else {
                // When offline, the intent's name and number are shown at once instead of the
                // empty state the shop path uses.
                dial(dialName, new String[]{dialNumber});
            }
        }
    }

    /**
     * Fills the name and phone rows from the given values, sets the default picture and hides the
     * overlay right away, because nothing asynchronous is pending here.
     */
    private void dial(String name, String[] phones) {
        if (!TextUtils.isEmpty(name)) {
            nameView.setText(name);
        }
        if (phones != null && phones.length > 0) {
            appendPhones(phones);
        }
        picView.setImageResource(R.drawable.search_detail_default_icon);
        emptyView.hideAll();
        findViewById(R.id.detail_info_empty_mask).setVisibility(View.GONE);
    }

	private void loadDetailInfo() {
        // With no shop id, the page is built purely from the name and phone-array extras, and no
        // network check is done.
        if (TextUtils.isEmpty(shopId)) {
            String name = getIntent().getStringExtra("key_extra_data_name");
            String[] tels = getIntent().getStringArrayExtra("key_extra_data_tel_array");
            if (!TextUtils.isEmpty(name)) {
                nameView.setText(name);
            }
            if (tels != null && tels.length > 0) {
                appendPhones(tels);
            }
            picView.setImageResource(R.drawable.search_detail_default_icon);
            emptyView.hideAll();
            findViewById(R.id.detail_info_empty_mask).setVisibility(View.GONE);
        } else {
            if (!checkNetworkError()) {
                emptyView.showLoadingNoMessage();
                taskExecutor.submit(new BackgroundTask() {
                    @Override
                    protected Object doWork() throws Exception {
                        return fetch();
                    }

                    @Override
                    protected void onCompletion(Object result, Throwable error, boolean cancelled) {
                        complete((PoiDetail) result, error, cancelled);
                    }

                    protected PoiDetail fetch() throws Exception {
                        RequestRegistry registry = RequestRegistry.getInstance();
                        // A page opened from a recommendation uses the recommendDetail endpoint;
                        // any other page uses searchDetail. Either way, detail_id carries shopId.
                        RequestBuilder builder = new RequestBuilder(registry.getItem(fromRecommend ? registry.recommendDetail
                                : registry.searchDetail).getUrl());
                        builder.appendParam("detail_id", shopId);
                        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon) && !TextUtils.isEmpty(telOut)) {
                            builder.appendParam("lat", lat);
                            builder.appendParam("lon", lon);
                            builder.appendParam("tel_out", telOut);
                        }
                        return PoiDetailParser.parseDetail(httpClient.getJson(builder.build()));
                    }

                    protected void complete(PoiDetail poiDetail, Throwable exception, boolean cancelled) {
                        super.onCompletion(poiDetail, exception, cancelled);
                        bindDetail(poiDetail);
                    }
                });
            } else {
                // When offline with a shop id, only the empty state is shown; no cached or intent
                // data is used on this path.
                emptyView.showEmpty();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If turnToMain is set, tab index 2 is stored in preferences and the main tab host is
        // started as a new task before this page finishes. The key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (turnToMain) {
                Intent intent = new Intent(this, MainTabHostActivity.class);
                SharedPrefs.getInstance().putInt("init_tab_index", 2);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The overlay and the mask view are removed only when no binding or image load is outstanding.
     * An earlier call made while the counter is above zero leaves them visible.
     */
    private void hideLoadingIfDone() {
        if (pendingLoads.get() == 0) {
            entireView.postInvalidate();
            emptyView.hideAll();
            findViewById(R.id.detail_info_empty_mask).setVisibility(View.GONE);
        }
    }

    /**
     * A non-empty rating title always keeps the group visible and leaves the bar untouched.
     * Without a title, the bar shows only above 0.1; for example, 3.5 shows bar and group, while
     * 0.05 hides both.
     */
    private void setRatingVisibility(PoiDetail detail) {
        boolean reveal = true;
        if (TextUtils.isEmpty(detail.getRatingTitle())) {
            float rating = detail.getRatingNum();
            if (rating > 0.1f) {
                ratingBar.setRating(rating);
                ratingBar.setVisibility(View.VISIBLE);
            } else {
                ratingBar.setVisibility(View.GONE);
                reveal = false;
            }
        }

        ratingGroup.setVisibility(reveal ? View.VISIBLE : View.GONE);
    }

    /**
     * A null detail means the fetch failed or returned nothing. Dial pages then show the intent's
     * name and number; other pages show the empty state.
     */
    private void bindDetail(final PoiDetail detail) {
        if (detail == null) {
            if (fromDial) {
                dial(dialName, new String[]{dialNumber});
            } else {
                emptyView.showEmpty();
            }
            return;
        }
        // The counter is held above zero while rows are built, so a hideLoadingIfDone call from an
        // image completion cannot drop the overlay before binding ends. The decrement at the end
        // releases it.
        pendingLoads.incrementAndGet();
        if (!TextUtils.isEmpty(detail.getRatingTitle())) {
            extroView.setText(detail.getRatingTitle());
            extroView.setVisibility(View.VISIBLE);
        } else {
            extroView.setVisibility(View.GONE);
        }
        final String photoUrl = detail.getPhotoUrl();
        if (!TextUtils.isEmpty(photoUrl)) {
            // The photo loads in the background, and the default icon stays until a bitmap
            // decodes. When there is no URL, the default is set directly.
            loadImage(picView, photoUrl);
        } else {
            picView.setImageResource(R.drawable.search_detail_default_icon);
        }

        setRatingVisibility(detail);

        setTextIfPresent(nameView, detail.getName());

        // The joined numbers are also returned for the pingback below. For example, {"123","456"}
        // yields "123,456", and a null array yields "".
        String phoneNumber = appendPhones(detail.getPhones());

        // Records the name and phones as "name_phones", encoded with ByteTextCodec. An empty name
        // gives a leading underscore, as in "_123".
        PingbackService.getInst().addPingBackContent("YP_DE@64",
                new ByteTextCodec().encodeString(String.format("%s_%s", TextUtils.isEmpty(detail.getName()) ? "" : detail.getName(), phoneNumber)),
                false);

        // The address row has no icon URL and hides its divider line. addItem drops it when the
        // address is empty. Clicking it passes the record's coordinates and name to openMap.
        addItem(null, R.drawable.express_icon_address, detail.getAddress(), true, true, new OnClickListener() {
            public void onClick(View v) {
                openMap(detail.getLatitude(), detail.getLongitude(), detail.getName());
            }
        });

        List<PoiItem> entries = detail.getDeals();
        if (entries != null) {
            // Only entries with both a name and a URL become rows. The row built at the last index
            // gets lineOff set, which swaps its divider line for the separator.
            for (int i = 0; i < entries.size(); i++) {
                final PoiItem entry = entries.get(i);
                if (entry != null) {
                	String title = entry.getName();
                	final String link = entry.getUrl();
                	if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(link)) {
                		String pref = entry.getPrefix();
                		// The prefix and title are joined with a space, and the prefix alone is
                		// coloured. For example, prefix "New" and title "Set" give "New Set" with
                		// characters 0 to 3 orange. A null prefix leaves a leading space and no
                		// colour.
                		SpannableString str = new SpannableString( (pref == null ? "" : pref)  + " " + title );
                		if (pref != null) {
							str.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9500")), 0, pref.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						addItem(entry.getIconUrl(), NumberParser.resolveIcon(entry.getType()),
								str, true, i == entries.size() - 1,
								new OnClickListener() {
									public void onClick(View v) {
										// When the item has no id of its own, deals fall back to a
										// tag chosen by fromRecommend rather than to the type
										// mapping in resolvePingTag.
										reportPingback(resolvePingTag(entry, fromRecommend, fromRecommend ? "YP_BD_TG" : "YP_SD_TG"));
										openUrl(link, ResultPartnerDetailActivity.class);
									}
								});
                	}
                }
            }
        }

        entries = detail.getExtras();
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                final PoiItem entry = entries.get(i);
                if (entry != null) {
                    final String title = entry.getName();
                    final String link = entry.getUrl();
                    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(link)) {
                        addItem(entry.getIconUrl(), NumberParser.resolveIcon(entry.getType()), title, true, i == entries.size() - 1, new OnClickListener() {
                            public void onClick(View v) {
                        		reportPingback(resolvePingTag(entry, fromRecommend, ""));
                                openUrl(link, ResultPartnerDetailActivity.class);
                            }
                        });
                    }
                }
            }
        }

        entries = detail.getCoupons();
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                final PoiItem entry = entries.get(i);
                if (entry != null) {
                    final String title = entry.getName();
                    final String link = entry.getUrl();
                    if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(link)) {
                        // Coupons pass their extra text, which addItem shows beside the title;
                        // this also hides the arrow for that row.
                        addItem(entry.getIconUrl(), NumberParser.resolveIcon(entry.getType()), title, true, i == entries.size() - 1, entry.getExtra(), new OnClickListener() {
                            public void onClick(View v) {
                        		reportPingback(resolvePingTag(entry, fromRecommend, ""));
                                openUrl(link, ResultPartnerDetailActivity.class);
                            }
                        });
                    }
                }
            }
        }

        // Official site, social page and source rows each always show their divider line, and
        // addItem skips any whose name is empty.
        final PoiItem officialWeb = detail.getOfficialWeb();
        if (officialWeb != null) {
            addItem(officialWeb.getIconUrl(), NumberParser.resolveIcon(officialWeb.getType()), officialWeb.getName(), true, false, new OnClickListener() {
                public void onClick(View v) {
                	reportPingback(resolvePingTag(officialWeb, fromRecommend, ""));
                    openUrl(officialWeb.getUrl(), ResultPartnerDetailActivity.class);
                }
            });
        }

        final PoiItem weibo = detail.getWeibo();
        if (weibo != null) {
            addItem(weibo.getIconUrl(), NumberParser.resolveIcon(weibo.getType()), weibo.getName(), true, false, new OnClickListener() {
                public void onClick(View v) {
                	reportPingback(resolvePingTag(weibo, fromRecommend, ""));
                    openUrl(weibo.getUrl(), ResultPartnerDetailActivity.class);
                }
            });
        }

        final PoiItem source = detail.getSource();
        if (source != null) {
            addItem(source.getIconUrl(), NumberParser.resolveIcon(source.getType()), source.getName(), true, false, new OnClickListener() {
                public void onClick(View v) {
                	reportPingback(resolvePingTag(source, fromRecommend, ""));
                    openUrl(source.getUrl(), ResultPartnerDetailActivity.class);
                }
            });
        }

        // Sharing is offered only for a named place, and the share text is fixed at bind time.
        if (!TextUtils.isEmpty(detail.getName())) {
            String[] phones = detail.getPhones();
            String number = "";
            if (phones != null && phones.length>0 && !TextUtils.isEmpty(phones[0])) {
                // Only the first phone is included, preceded by a full-width comma, so a missing
                // first number leaves no stray separator.
                number = "，"+phones[0];
            }
            ValueLookup config = ServiceLocator.getInstance().get(ValueLookup.class);
            // The share suffix comes from ValueLookup, and the inline default is used when the key
            // is absent.
            String dlIdentifier = config.lookup("ShareAppendInfo", "分享自电话宝 http://share.example");
            // The result is name, optional number, address and suffix. For example, "Shop",
            // "，123", "Road 1" and a suffix give "Shop，123，Road 1，suffix". A null address is
            // formatted as the text "null".
            final String shareTxt = String.format("%s%s，%s，%s", detail.getName(), number, detail.getAddress(), dlIdentifier);
            
            // For common-number searches, a 16dp separator view is appended after the rows built
            // so far.
            if (fromCommonNumberSearch) {
                View decor = new View(this);
                decor.setVisibility(View.VISIBLE);
                decor.setBackgroundResource(R.drawable.classification_line);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(16.0f));
                contentLayout.addView(decor, params);
            }
            
            shareBtn.setVisibility(View.VISIBLE);
            shareBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each share counts YPD_SHARE; Share_all is counted as well only for
                    // common-number searches.
                    if (fromCommonNumberSearch) {
                        PingbackService.getInst().increamentPingBackCount("Share_all");
                    }
                    PingbackService.getInst().increamentPingBackCount("YPD_SHARE");
                    SharableData data = new SharableData("电话宝生活黄页", shareTxt, "", "http://share.example");
                    Intent intent = new Intent(DetailInfoActivity.this, ShareItemsActivity.class);
                    intent.putExtra("SHARABLE_DATA", data);
                    startActivity(intent);
                }
            });
        }
        // Releases the hold taken at the start of binding. If no image load has registered by now,
        // the overlay is hidden here.
        pendingLoads.decrementAndGet();
        hideLoadingIfDone();
    }
    
    /**
     * The tag is the item's detail id when the page came from a recommendation, and its page id
     * otherwise. If that tag is empty and so is defaultTag, types 3 and 6 map to fixed tags.
     * Otherwise defaultTag is returned; for example, type 2 with an empty default gives "", which
     * reportPingback ignores.
     */
    private String resolvePingTag(PoiItem item, boolean fromRecommend, String defaultTag) {
    	String tag = fromRecommend ? item.getDetailId() : item.getPageId();
    	if (TextUtils.isEmpty(tag)) {
    		if (TextUtils.isEmpty(defaultTag)) {
    			switch(item.getType()) {
    			case 3:
    				return "YP_BD_JDYD";
    			case 6:
    				return "YP_BD_JDMP";
    			}
    		}
    		return defaultTag;
    	}
    	return tag;
    }
    
    /**
     * An empty tag sends nothing, so items without any resolvable tag stay silent.
     */
    private void reportPingback(String tag) {
    	if (!TextUtils.isEmpty(tag)) {
    		PingbackService.getInst().increamentPingBackCount(tag);
    	}
    }

    /**
     * All numbers are shown in one row, but a click dials only phones[0]. With a null or empty
     * array, no row is added and "" is returned.
     */
    private String appendPhones(final String[] phones) {
        StringBuilder sb = new StringBuilder();
        if (phones != null && phones.length > 0) {
            for (int i = 0; i < phones.length; i++) {
                sb.append(phones[i] + ((i == phones.length - 1) ? "" : ","));
            }
            
            View item = addItem(null, R.drawable.search_detail_phone_icon, sb.toString(), false, false, new OnClickListener() {
                public void onClick(View v) {
                    PingbackService.getInst().increamentPingBackCount("DP_S_DAIL_CLICK");
                    dialPhone(phones[0], v);
                }
            });
            // addItem returns null when the joined text is empty, as it is for {""}, so there is
            // no row to recolour.
            if (item != null) { // phone numbers use the label title color
            	((TextView) item.findViewById(R.id.search_detail_info_item_title)).setTextColor(getResources().getColor(R.color.slg_search_lable_title_color));
            }
        }
        
        return sb.toString();
    }

    /**
     * The download increments pendingLoads and the completion decrements it, so the overlay stays
     * up until the picture has either loaded or failed.
     */
    private void loadImage(final ImageView imageView, final String url) {
        taskExecutor.submit(new BackgroundTask() {
            @Override
            protected Object doWork() throws Exception {
                return fetch();
            }

            @Override
            protected void onCompletion(Object result, Throwable error, boolean cancelled) {
                complete((Bitmap) result, error, cancelled);
            }

            protected Bitmap fetch() throws Exception {
                pendingLoads.incrementAndGet();
                URL imageUrl = null;
                Bitmap bitmap = null;
                URLConnection conn;
                InputStream input = null;
                try {
                    imageUrl = new URL(url);
                    conn = imageUrl.openConnection();
                    // Only the connect timeout of 20 seconds is set on the connection.
                    conn.setConnectTimeout(20000);
                    conn.connect();
                    input = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(input);
                } catch (Exception e) {
                } finally {
                    // Any failure while opening or decoding leaves bitmap null. The stream is
                    // closed in every case, and a close error is ignored.
                    if (input != null) {
                        try {
                            input.close();
                        } catch (Exception e2) {
                        }
                    }
                }
                return bitmap;
            }

            protected void complete(Bitmap bitmap, Throwable exception, boolean cancelled) {
                super.onCompletion(bitmap, exception, cancelled);
                // A null bitmap keeps whatever image the view already shows, but the counter is
                // still released so the overlay can close.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
                pendingLoads.decrementAndGet();
                hideLoadingIfDone();
            }
        });
    }

    /**
     * Convenience form with no extra text; the row keeps the arrow setting given by the caller.
     */
    private View addItem(String iconUrl, int iconRes, CharSequence title, boolean arrow, boolean lineOff,
            OnClickListener listener) {
        return addItem(iconUrl, iconRes, title, arrow, lineOff, "", listener);
    }

    /**
     * Returns null and adds nothing when the title is empty. Otherwise it inflates one row,
     * appends it to contentLayout and returns it for further styling.
     */
    private View addItem(String iconUrl, int iconRes, CharSequence title, boolean arrow, boolean lineOff, String extra,
            OnClickListener listener) {
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        LayoutInflater inflater = getLayoutInflater();
        View item = inflater.inflate(R.layout.search_detail_info_item, null);

        final ImageView iconView = (ImageView) item.findViewById(R.id.search_detail_info_item_icon);
        // A non-negative resource id takes priority over iconUrl. After that comes a decoded cache
        // file from RecommendCacheFile, and then a download into that cache path.
        if (iconRes >= 0) {
            iconView.setImageResource(iconRes);
        } else if (!TextUtils.isEmpty(iconUrl)) {

            String cacheFile = RecommendCacheFile.buildCacheFile(iconUrl);
            if (FileUtils.isFile(cacheFile)) {
                try {
                    iconView.setImageBitmap(BitmapFactory.decodeFile(cacheFile));
                } catch (Exception e) {
                    e.printStackTrace();
                    iconView.setImageResource(R.drawable.search_detail_default_item_icon);
                }
            } else {
                final TaskExecutor executor = ServiceLocator.getInstance().get(TaskExecutor.class);
                ImageDownloader.getInstance().downloadBitmap(executor, iconUrl, cacheFile, new ImageDownloader.ImageDownloadCallback() {

                    @Override
                    public void onSuccess(String fileName) {
                        try {
                            iconView.setImageBitmap(BitmapFactory.decodeFile(fileName));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(int errorCode) {
                    }
                });
                // The default icon is set immediately after starting the download, so the row has
                // an icon until onSuccess replaces it. On error the default stays.
                iconView.setImageResource(R.drawable.search_detail_default_item_icon);
            }

        } else {
            iconView.setImageResource(R.drawable.search_detail_default_item_icon);
        }
        View titleView = item.findViewById(R.id.search_detail_info_item_title);
        setTextIfPresent(titleView, title);

        // Rows with extra text show that text and hide the arrow, whatever arrow value was passed
        // in.
        if (!TextUtils.isEmpty(extra)) {
            arrow = false;
            TextView extraView = (TextView) item.findViewById(R.id.search_result_detail_info_extra);
            extraView.setVisibility(View.VISIBLE);
            extraView.setText(extra);
        }
        // lineOff switches between the two dividers: true hides the line and shows the separator,
        // false does the opposite.
        item.findViewById(R.id.search_detail_info_item_line).setVisibility(lineOff ? View.GONE : View.VISIBLE);
        item.findViewById(R.id.search_detail_info_item_arr).setVisibility(arrow ? View.VISIBLE : View.INVISIBLE);
        item.findViewById(R.id.search_detail_info_item_sep).setVisibility(lineOff ? View.VISIBLE : View.GONE);
        if (listener != null) {
            item.setOnClickListener(listener);
        }
        
        contentLayout.addView(item);
        return item;
    }

    /**
     * Does nothing for empty text or for a view that is not a TextView, so any text already in the
     * view is kept.
     */
    private void setTextIfPresent(View view, CharSequence text) {
        if ((!TextUtils.isEmpty(text)) && (view instanceof TextView)) {
            ((TextView) (view)).setText(text);
        }
    }

    private void openMap(double lat, double lon, String name) {
        // Returns early when either coordinate is zero or negative or the name is empty, and in
        // that case no pingback is sent.
        if (lat <= 0 || lon <= 0 || TextUtils.isEmpty(name)) {
            return;
        }

        PingbackService.getInst().increamentPingBackCount("YP_D_DZ");

        MapApp mapApp = null;
        // Three installed map apps are checked in a fixed order, and the first one found builds
        // the URI, sent as an intent aimed at that package.
        if (FeatureSwitch.isInstalled("com.autonavi.minimap")) {
            mapApp = new AmapApp(lat, lon, name);
        } else if (FeatureSwitch.isInstalled("com.baidu.BaiduMap")) {
            mapApp = new BaiduMapApp(lat, lon, name);
        } else if (FeatureSwitch.isInstalled("com.evrovan.map.android.maps")) {
            mapApp = new SogouMapApp(lat, lon, name);
        }
        if (mapApp != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapApp.buildUri()));
            intent.setPackage(mapApp.getPackageName());
            startActivity(intent);
        } else {
            // With no map app installed, the coordinates pass through CoordinateConverter and then
            // a Mercator projection. The result goes into a web map URL opened with ACTION_VIEW,
            // because the web activity is null.
            double[] gg = CoordinateConverter.transformCoordinates(lon, lat);
            double[] mm = CoordinateConverter.toMercator(gg[0], gg[1]);
            String url = String.format("http://map.sogou.com/map_api?what=@%f,%f(%s)&zoom=18&rc=0", mm[0], mm[1], name);
            Log.i("url", url);
            openPage(url, null);
        }
    }

    /**
     * http and https URLs open as pages. An "act" URL starts an intent whose package is the host,
     * whose action is the fragment and whose extras come from the query. Any other scheme, or an
     * unparsable URL, is ignored.
     */
    private void openUrl(String url, Class<?> webActivity) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Uri uri;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            return;
        }
        if (uri == null) {
            return;
        }

        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            openPage(uri.toString(), webActivity);
        } else if ("act".equalsIgnoreCase(scheme)) {
            startAction(uri.getHost(), uri.getFragment(), uri.getQuery());
        }
    }

    /**
     * When offline, the toast is shown and nothing opens. A null webActivity gives a generic view
     * intent; otherwise the given activity receives the URL through
     * ResultPartnerDetailActivity.initIntent. Launch failures are swallowed.
     */
    private void openPage(String url, Class<?> webActivity) {
        if (checkNetworkError() || TextUtils.isEmpty(url)) {
            return;
        }

        try {
            final Intent intent;
            if (webActivity == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else {
                intent = new Intent(this, webActivity);
                ResultPartnerDetailActivity.initIntent(intent, "", url);
            }
            startActivity(intent);
        } catch (Exception e) {
            return;
        }
    }

    private void startAction(String pkgName, String act, String extra) {
        Intent intent = new Intent(act);
        intent.setPackage(pkgName);
        if (extra != null) {
            // Pairs are split on "&" and then on the first "=" only, with both parts trimmed. For
            // example, "a=1&b=x=y&c" gives a→"1" and b→"x=y", and skips c.
            for (String entry : extra.split("&")) {
                String[] pair = entry.split("=", 2);
                if (pair.length < 2) {
                    continue;
                }
                intent.putExtra(pair[0].trim(), pair[1].trim());
            }
        }
        try {
            // A missing target activity or a refused launch is swallowed, so the click simply does
            // nothing.
            startActivity(intent);
        } catch (Exception e) {
            return;
        }
    }
    
	/**
	 * Empty numbers are ignored. Pingbacks are sent before dialing, then "-" and "," are stripped,
	 * so "010-1234,5" becomes "01012345". Any exception along the way is swallowed.
	 */
	private void dialPhone(String number, View v) {
		if (!TextUtils.isEmpty(number)) {
			try {
				if (fromCommonNumberSearch) {
	                CallSearchHelper.reportDialAll();
				}
		        PingbackService.getInst().increamentPingBackCount("YP_D_BO");
		        PingbackService.getInst().addPingBackContent("YP_BO", number, false);
		        String num = number.replace("-", "").replace(",", "");
		        DialUtil.dial(this, num, v);
			} catch (Exception e) {
			}
		}
	}
}
