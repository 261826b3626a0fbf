/*
 * Detail screen for one YellowPageEntry passed in as a serializable extra. bindData adds a row per
 * phone number, split from "number(location)" text, an address row from source, website and weibo
 * rows from tag and remark, a picture fetched from extra, and a banner. Tapping a number dials it
 * with its hyphens removed and records an event. onRestart closes the screen unless the user is
 * coming back from a link opened here. finish is overridden so every exit path plays the slide-out
 * animation.
 */
package com.evrovan.valdatra.app.yellownumber.category;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.achievement.RemoteBitmapLoader;
import com.evrovan.valdatra.app.bootstrap_ad.banner.AdType;
import com.evrovan.valdatra.app.bootstrap_ad.banner.BannerAdManager;
import com.evrovan.valdatra.app.flurry.FlurryReporter2;
import com.evrovan.valdatra.app.recommendation.RecommendCacheFile;
import com.evrovan.valdatra.app.util.DialUtil;
import com.evrovan.valdatra.app.util.ImageDownloader;
import com.evrovan.valdatra.app.util.NumberParser;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.task.TaskExecutor;
import com.evrovan.valdatra.core.util.io.FileUtils;
import com.evrovan.valdatra.framework.telephony.YellowPageEntry;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class YellowNumberItemDetailActivity extends Activity {
    /**
     * Intent extra key under which the adapter puts the entry.
     */
    public static String EXTRA_DATA = "yellow_number_data";

    private YellowPageEntry yellowNumberData;

    private View backButton;
    private View shareButton;
    private TextView nameView;
    private ImageView picView;
    private ViewGroup contentContainer;

    /**
     * Set just after a website or weibo link is launched and consumed by the next onRestart.
     */
    private boolean openedExternalLink = false;

    private static int MSG_IMAGE_LOADED = 1001;

    /**
     * Runs on the UI thread and puts the fetched picture into picView.
     */
    private Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_IMAGE_LOADED) {
                Bitmap bitmap = (Bitmap) msg.obj;
                picView.setImageBitmap(bitmap);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yellow_number_item_detail_layout);

        Serializable serializableExtra = getIntent().getSerializableExtra(EXTRA_DATA);
        // A missing or wrong-typed extra shows a toast and finishes before any view is bound.
        if (null == serializableExtra || !(serializableExtra instanceof YellowPageEntry)) {
            Toast.makeText(this, "数据错误！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Must run before bindData, which writes into these views.
        initViews();
        yellowNumberData = (YellowPageEntry) serializableExtra;
        bindData(yellowNumberData);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back after a link was opened here clears the flag and keeps the screen; any other
        // return to it finishes the activity.
        if(!openedExternalLink) {
            finish();
        } else {
            openedExternalLink = false;
        }
    }

    private void initViews() {
        nameView = (TextView) findViewById(R.id.detail_info_name);
        backButton = findViewById(R.id.detail_info_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareButton = findViewById(R.id.detail_share_btn);
        shareButton.setVisibility(View.INVISIBLE);
        picView = (ImageView) findViewById(R.id.detail_info_pic);
        contentContainer = (ViewGroup) findViewById(R.id.detail_info_content);
    }

    private void bindData(YellowPageEntry data) {
        nameView.setText(data.label);
        // The default picture stays until ImageFetchThread delivers a bitmap.
        picView.setImageResource(R.drawable.search_detail_default_icon);
        addPhoneItems(data.numbers);
        // addInfoItem adds nothing when source is empty. The listener does nothing, but it still
        // makes the row clickable.
        addInfoItem(null, R.drawable.express_icon_address, data.source, false, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nothing
            }
        });

        final String website = data.tag;
        if (!TextUtils.isEmpty(website)) {
            addInfoItem(null, NumberParser.resolveIcon(0), "官方网站", true, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWebsite(website);
                    // startActivity has already returned, so the flag is set before this activity
                    // stops and well before onRestart reads it.
                    openedExternalLink = true;
                }
            });
        }

        final String weibo = data.remark;
        if (!TextUtils.isEmpty(weibo)) {
            addInfoItem(null, NumberParser.resolveIcon(1), "官方微博", true, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWebsite(weibo);
                    openedExternalLink = true;
                }
            });
        }
        // extra holds the picture URL, which is fetched off the UI thread.
        if(!TextUtils.isEmpty(data.extra)) {
            new ImageFetchThread(data.extra).start();
        }

        BannerAdManager.showBanner(this, AdType.DETAIL);
    }

    private void openWebsite(String website) {
        if (!TextUtils.isEmpty(website)) {
            Uri uri = null;
            try {
                uri = Uri.parse(website);
                if (uri == null) {
                    return;
                }
            } catch (Exception e) {
                return;
            }

            String scheme = uri.getScheme();
            String fullpath = null;
            if (scheme == null) {
                fullpath = "http:" + "//" + uri.toString();
            } else {
                fullpath = uri.toString();
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri u = Uri.parse(fullpath);
            intent.setData(u);
            startActivity(intent);
        }

    }

    // flag 0: the text before "(", flag 1: the text inside the parentheses
    private String parseNumberPart(String raw, int flag) {
        // Example: "010-1234(East)" gives "010-1234" for flag 0 and "East" for flag 1. The last
        // character is always dropped as the closing parenthesis. Without "(", both flags return
        // the raw text, so the location then equals the number.
        String result = raw;
        if (!TextUtils.isEmpty(raw)) {
            if (flag == 0) {
                int index = raw.indexOf("(");
                if (index != -1) {
                    result = raw.substring(0, index);
                }
            } else {
                int index = raw.indexOf("(");
                if (index != -1) {
                    result = raw.substring(index + 1, raw.length() - 1);
                }
            }
        }
        return result;
    }

    private void addPhoneItems(String[] tels) {
        if (null == tels || tels.length == 0) {
            return;
        } else {
            for (int i = 0; i < tels.length; i++) {
                // first is tied to array index 0, not to the first row actually added.
                boolean first = (i == 0);
                final String number = parseNumberPart(tels[i], 0);
                // An entry whose number part equals this fixed value gets no row.
                if ("400-830-5555".equals(number))
                    continue;

                final  String location = parseNumberPart(tels[i], 1);
                addDetailItem(number, location, first, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialNumber(number, v);

                        Map<String, String> param = new HashMap<String, String>();
                        param.put("来源", yellowNumberData.areaCode);
                        param.put("名称", yellowNumberData.label);
                        param.put("拨号", number);

                        getStatisticsService().recordEvent("打开电话大全_详情页拨号", param);
                    }
                });
            }
        }
    }

    protected FlurryReporter2 getStatisticsService(){
        return ServiceLocator.getInstance()
                .get(FlurryReporter2.class);
    }

    protected void dialNumber(String number, View view) {
        if (!TextUtils.isEmpty(number)) {
            int index = number.indexOf("(");
            String pureNumber = number;
            if (index != -1) {
                pureNumber = number.substring(0, index);
            }
            // "010-1234" becomes "0101234". Numbers from addPhoneItems have already lost their
            // parenthesized part, so the cut above changes nothing for them.
            pureNumber = pureNumber.replace("-", "");
            DialUtil.dial(this, pureNumber, view);
        }
    }

    private View addDetailItem(String title, String location, boolean first, View.OnClickListener listener) {
        View v = getLayoutInflater().inflate(R.layout.yn_detail_number_view, null);
        TextView topText = (TextView)v.findViewById(R.id.search_detail_info_item_title);
        TextView bottomText = (TextView)v.findViewById(R.id.search_detail_info_item_sub_title);
        topText.setText(title);
        bottomText.setText(location);

        // INVISIBLE rather than GONE keeps the icon's space, so every row's text stays aligned
        // with the first row.
        if(! first) {
            v.findViewById(R.id.search_detail_info_item_icon).setVisibility(View.INVISIBLE);
        }

        if (null != listener) {
            v.setOnClickListener(listener);
        }

        contentContainer.addView(v);

        return v;
    }

    /**
     * number holds the picture URL passed in, not a phone number.
     */
    class ImageFetchThread extends Thread {
        public ImageFetchThread(String url) {
            this.number = url;
        }

        private String number;

        @Override
        public void run() {
            Bitmap bitmap = RemoteBitmapLoader.loadBitmap(number);
            if(null!=bitmap) {
                android.os.Message msg = imageHandler.obtainMessage(MSG_IMAGE_LOADED);
                msg.obj = bitmap;
                imageHandler.sendMessage(msg);
            }
        }
    }

    private View addInfoItem(String imageUrl, int iconresource, CharSequence title, boolean right, boolean noBottomLine,
                             View.OnClickListener l) {
        // Same as the full form, with an empty extra so no extra text is shown.
        return addInfoItem(imageUrl, iconresource, title, right, noBottomLine, "", l);
    }

    private View addInfoItem(String imageUrl, int iconresource, CharSequence title, boolean right, boolean noBottomLine, String extra,
            View.OnClickListener l) {
        View v = null;
        // An empty title adds no row and returns null.
        if (!TextUtils.isEmpty(title)) {
            v = getLayoutInflater().inflate(R.layout.search_detail_info_item, null);
            final ImageView icon = (ImageView) v.findViewById(R.id.search_detail_info_item_icon);
            // A non-negative resource id wins. Otherwise a cached file for imageUrl is decoded, or
            // the image is downloaded while the default icon shows. Callers in this class pass a
            // null imageUrl, so a negative id gives the default icon.
            if(iconresource >= 0) {
                icon.setImageResource(iconresource);
            } else if(!TextUtils.isEmpty(imageUrl)) {
                String cacheFile = RecommendCacheFile.buildCacheFile(imageUrl);
                if(FileUtils.isFile(cacheFile)) {
                    try {
                        icon.setImageBitmap(BitmapFactory.decodeFile(cacheFile));
                    } catch (Exception e) {
                        e.printStackTrace();
                        icon.setImageResource(R.drawable.search_detail_default_item_icon);
                    }
                } else {
                    TaskExecutor executor = ServiceLocator.getInstance().get(TaskExecutor.class);
                    // onSuccess replaces the default icon set just below; errors leave the default
                    // in place.
                    ImageDownloader.getInstance().downloadBitmap(executor, imageUrl, cacheFile, new ImageDownloader.ImageDownloadCallback() {
                        @Override
                        public void onSuccess(String path) {
                            try {
                                Bitmap bitmap = BitmapFactory.decodeFile(path);
                                icon.setImageBitmap(bitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onError(int errorCode) {

                        }
                    });
                    icon.setImageResource(R.drawable.search_detail_default_item_icon);
                }
            } else {
                icon.setImageResource(R.drawable.search_detail_default_item_icon);
            }
            setTextIfNotEmpty(v.findViewById(R.id.search_detail_info_item_title), title);
            // Extra text takes the arrow's place, so the arrow is turned off.
            if(!TextUtils.isEmpty(extra)) {
                right = false;
                final TextView extraView = (TextView)v.findViewById(R.id.search_result_detail_info_extra);
                extraView.setVisibility(View.VISIBLE);
                extraView.setText(extra);
            }
            // noBottomLine swaps the line for the separator: the line is gone and the separator
            // shows, or the reverse.
            v.findViewById(R.id.search_detail_info_item_line).setVisibility(noBottomLine ? View.GONE : View.VISIBLE);
            v.findViewById(R.id.search_detail_info_item_arr).setVisibility(right ? View.VISIBLE : View.INVISIBLE);
            v.findViewById(R.id.search_detail_info_item_sep).setVisibility(noBottomLine ? View.VISIBLE : View.GONE);

            if (null != l) {
                v.setOnClickListener(l);
            }

            contentContainer.addView(v);

        }

        return v;
    }

    /**
     * Only a non-empty value on a TextView is written; otherwise the layout's text stays.
     */
    private void setTextIfNotEmpty(View text, CharSequence value) {
        if (!TextUtils.isEmpty(value)) {
            if (text instanceof TextView) {
                ((TextView) text).setText(value);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
}
