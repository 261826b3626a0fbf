/*
 * Runs the share sheet: a grid of share buttons above a cancel button, a background that closes
 * the sheet when tapped, and the callbacks through which the share SDKs report back. onCreate
 * fills a four-column table with item views, each wired to this activity's onClick. onClick checks
 * the network, looks up SharableData in the intent and hands it to the chosen ShareTarget, with
 * this activity as the ShareCallback. Weibo responses, WeChat responses delivered through
 * onNewIntent, and activity results all lead to OnShareCompleted or finishActivty. The beAnimtion
 * flag lets finishActivty start its exit sequence only once.
 */
package com.evrovan.valdatra.app.share;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.evrovan.valdatra.app.share.target.ShareTarget;
import com.evrovan.valdatra.app.share.wechat.ShareCallback;
import com.evrovan.valdatra.app.share.wechat.WeChatShare;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class ShareItemsActivity extends Activity implements IWeiboHandler.Response, RequestListener,
        ShareClickListener, ShareCallback, IWXAPIEventHandler {
    /**
     * Intent extra that tells where the shared content came from; onCreate reads it into
     * mSharableDataSource, defaulting to SHARABLE_DATA_SOURCE_INVALID when it is absent.
     */
    public static final String SHARABLE_DATA_SOURCE = "SHARABLE_DATA_SOURCE";
    public static final int SHARABLE_DATA_SOURCE_INVALID = 0;
    public static final int SHARABLE_DATA_SOURCE_BLACKLIST = 1;
    public static final int SHARABLE_DATA_SOURCE_RECOMMEND = 2;

    private View mViewBg;
    private View mViewBottom;

    /**
     * Cells per table row; both appendToTableLayout and the padding loop in onCreate use it.
     */
    private static final int TABLE_COLUMN_COUNT = 4;
    private int mSharableDataSource;

    /**
     * Places the view at grid position index, so views must be appended in order starting from 0.
     * A multiple of 4 starts a new row; any other index goes to row index / 4, so index 5 joins
     * row 1 as its second cell. A weight of 1.0 on each cell divides the row width evenly.
     */
    private void appendToTableLayout(View v, TableLayout table, int index) {
        TableRow row = null;
        if (index % TABLE_COLUMN_COUNT == 0) {
            row = new TableRow(this);
            table.addView(row);
            row.setBackgroundColor(0x9b);
        } else {
            row = (TableRow) table.getChildAt(index / TABLE_COLUMN_COUNT);
        }

        row.addView(v, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
                1.0f));
    }

    /**
     * Note the inversion: true makes the share_container_mask view non-clickable, and false makes
     * it clickable.
     */
    private void clickEventSwitch(boolean bClickEnable) {
        findViewById(R.id.share_container_mask).setClickable(!bClickEnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Undoes the clickable mask that onClick sets before handing off to a share target.
        clickEventSwitch(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.send_share_layout);
        TableLayout table = (TableLayout) findViewById(R.id.share_container);

        ShareItemView shareItem = null;
        int i = 0;

        // i counts the cells appended so far and doubles as the next grid index.
        for (ShareItemView item : ShareItemViewFactory.createItemViews(getApplicationContext())) {
            item.setOnShareClickListener(this);
            appendToTableLayout(item, table, i++);
        }

        // 用空白项补齐表格
        int padCount = i % TABLE_COLUMN_COUNT;

        // padCount is i % 4, so 6 items give 2 blank cells at indices 6 and 7, filling the second
        // row. Blank cells are built with a null target.
        while (padCount-- > 0) {
            shareItem = new ShareItemView(this, null, null);
            appendToTableLayout(shareItem, table, i++);
        }

        beAnimtion = false;
        ((Button) findViewById(R.id.btn_share_cancel)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finishActivty();
            }
        });

        mViewBg = findViewById(R.id.v_share_bg);
        mViewBg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finishActivty();
            }
        });

        // Each view gets its entrance animation before it is made visible: the background fades in
        // over 300 ms, and the bottom panel uses translate_bottom_up.
        mViewBg.setAnimation(getAlphaAnimation());
        mViewBg.setVisibility(View.VISIBLE);

        mViewBottom = findViewById(R.id.v_bottom);
        // An empty click listener makes the panel clickable, so the panel consumes its own taps.
        mViewBottom.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        mViewBottom.setAnimation(getBottomAnimation());
        mViewBottom.setVisibility(View.VISIBLE);

        beAnimtion = false;

        // OnShareCompleted checks this to decide whether a successful share increments the
        // blacklist pingback counter.
        mSharableDataSource = getIntent().getIntExtra(SHARABLE_DATA_SOURCE,
                SHARABLE_DATA_SOURCE_INVALID);
        clickEventSwitch(true);
    }

    private Animation getAlphaAnimation() {
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(300);
        return animation;
    }

    @Override
    public void onClick(ShareItemView v, ShareTarget shareTarget) {
        // Makes the mask clickable for the duration of the share; it is set back only on the
        // no-network path below or in onResume.
        clickEventSwitch(false);
        // Targets that need the network fail at once when offline: clicks are re-enabled and the
        // error goes through OnShareCompleted, which shows the message and closes the sheet.
        if (shareTarget.isNetworkRequired()) {
            if (!isCheckNet()) {
                clickEventSwitch(true);
                OnShareCompleted(ShareStatus.Error, getString(R.string.errcode_un_link_net));
                return;
            }
        }

        SharableData sharableData = null;
        sharableData = getSharableData(shareTarget.getDataKey());

        // Share results arrive later through the ShareCallback and the SDK callbacks; when no data
        // is found, the sheet simply closes.
        if (sharableData != null) {
            shareTarget.share(this, sharableData, this);
        } else {
            finishActivty();
        }
    }

    /* 新的key查询不到时使用老的SHARABLE_DATA */
    private SharableData getSharableData(String key) {
        // Tries the target's own extra key first, then the common SHARABLE_DATA extra, and returns
        // null when neither is present.
        SharableData sharableData = (SharableData) getIntent().getParcelableExtra(key);
        if (sharableData == null) {
            sharableData = (SharableData) getIntent().getParcelableExtra("SHARABLE_DATA");
        }
        return sharableData;
    }

    private void showCenterToast(int resid) {
        Toast toast = Toast.makeText(this, resid, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private void showCenterToast(String str) {
        Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Guard for finishActivty: set on the first call and never cleared there, so later calls from
     * back, cancel, background taps or SDK callbacks do nothing.
     */
    private boolean beAnimtion = false;

    private static boolean isOPPO() {
        return Build.PRODUCT.equals("OPPO");
    }

    /**
     * Closes the sheet at most once. When Build.PRODUCT matches the string checked in isOPPO, it
     * finishes at once. Otherwise the bottom panel slides out with translate_up_bottom, or a
     * variant for one specific device model, and when that ends showBgAnimation fades the
     * background and finishes.
     */
    protected void finishActivty() {
        if (!beAnimtion) {
            beAnimtion = true;
            if (isOPPO()) {
                finish();
            } else {
                int resId = R.anim.translate_up_bottom;
                if ("MI-ONE Plus".equalsIgnoreCase(android.os.Build.MODEL)) {
                    resId = R.anim.translate_up_bottom_xiaomione_special;
                }
                Animation animation = AnimationUtils.loadAnimation(ShareItemsActivity.this, resId);
                animation.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        showBgAnimation();
                    }
                });
                mViewBottom.setAnimation(animation);
                mViewBottom.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Fades the background from opaque to transparent in 100 ms; finish() runs from
     * onAnimationEnd.
     */
    protected void showBgAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mViewBg, "alpha", new float[] {
                1.0f, 0f
        });
        animator.setDuration(100);
        animator.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animator.start();
    }

    private Animation getBottomAnimation() {
        return AnimationUtils.loadAnimation(this, R.anim.translate_bottom_up);
    }

    /**
     * Reads the connection state from the NetworkMonitor registered with ServiceLocator.
     */
    private boolean isCheckNet() {
        NetworkMonitor nm = ServiceLocator.getInstance().getService(NetworkMonitor.class);
        return nm.getNetworkStatus().isConnected();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (returns true) and routed through finishActivty so the exit animation
        // plays; other keys keep their default handling.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishActivty();
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as the one in getSharableData, read this new
        // intent. The WeChat API then parses the intent and calls back onReq or onResp on this
        // activity; any exception is only printed.
        setIntent(intent);
        try {
            IWXAPI api = WeChatShare.getInstance(this.getApplicationContext()).getApi();
            if (null != api && null != intent)
                api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any activity result, whatever its request or result code, closes the sheet.
        try {
            finishActivty();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // weibo impl
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Weibo codes 0, 1 and 2 map to OK, Cancel and Error (with the SDK's message); any other
        // code just closes the sheet, with no toast.
        switch (baseResp.errCode) {
            case 0:
                OnShareCompleted(ShareStatus.OK, "");
                break;
            case 1:
                OnShareCompleted(ShareStatus.Cancel, "");
                break;
            case 2:
                OnShareCompleted(ShareStatus.Error, baseResp.errMsg);
                break;
            default:
                finishActivty();
                break;
        }
    }

    // wechat impl
    @Override
    public void onReq(BaseReq req) {
        // A request from WeChat closes the activity at once, without the exit animation.
        Log.d("1024", "onReq");
        finish();
        Log.d("1024", "onReq finish");
    }

    // wechat impl
    @Override
    public void onResp(BaseResp resp) {
        Log.d("1024", "resp" + resp.errCode);
        // Only ERR_OK, ERR_USER_CANCEL and ERR_AUTH_DENIED are reported; any other code just
        // starts finishActivty.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                OnShareCompleted(ShareStatus.OK, "");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                OnShareCompleted(ShareStatus.Cancel, "");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                OnShareCompleted(ShareStatus.Error, resp.errStr);
                break;
            default:
                finishActivty();
        }
        // finish() follows every branch, so the activity ends right away even if finishActivty has
        // started the slide-out.
        finish();
        Log.d("1024", "resp finish");
    }

    @Override
    public void onComplete(String response) {
        // Shows the same toast as ShareStatus.OK but skips the pingback count.
        showCenterToast("分享成功");
        finishActivty();
    }

    @Override
    public void onWeiboException(WeiboException e) {
        OnShareCompleted(ShareStatus.Error, "分享失败");
    }

    @Override
    public void OnShareCompleted(ShareStatus status, String resason) {
        // OK shows a success toast and, for blacklist-sourced data, increments the BL_AC pingback
        // count. Error shows the given reason, or a generic failure text when the reason is null
        // or empty. Cancel and any other status show nothing. Every status then closes the sheet.
        switch (status) {
            case OK:
                showCenterToast("分享成功");
                if (mSharableDataSource == SHARABLE_DATA_SOURCE_BLACKLIST) {
                    PingbackService.getInst().increamentPingBackCount("BL_AC");
                }
                break;
            case Error:
                if (resason != null && !resason.equals("")) {
                    showCenterToast(resason);
                } else {
                    showCenterToast("分享失败");
                }
                break;
            default:
                break;
        }

        finishActivty();
    }
}
