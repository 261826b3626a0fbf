package com.sg.valdatra.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.evrovan.valdatra.app.share.SharableData;
import com.evrovan.valdatra.app.share.ShareItemView;
import com.evrovan.valdatra.app.share.ShareClickListener;
import com.evrovan.valdatra.app.share.target.QQFriendShareTarget;
import com.evrovan.valdatra.app.share.target.QZoneShareTarget;
import com.evrovan.valdatra.app.share.target.ShareTarget;
import com.evrovan.valdatra.app.share.target.SinaWeiboShareTarget;
import com.evrovan.valdatra.app.share.target.WeChatShareTarget;
import com.evrovan.valdatra.app.share.target.WeChatTimelineShareTarget;
import com.evrovan.valdatra.app.share.wechat.ShareCallback;
import com.evrovan.valdatra.app.share.wechat.WeChatShare;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.network.NetworkMonitor;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.ArrayList;
import java.util.List;

public class WXEntryActivity extends Activity implements IWeiboHandler.Response, RequestListener, ShareClickListener, ShareCallback,IWXAPIEventHandler {
    
    public static final String SHARABLE_DATA_SOURCE = "SHARABLE_DATA_SOURCE";
    public static final int SHARABLE_DATA_SOURCE_RECOMMEND = 2;
    public static final int SHARABLE_DATA_SOURCE_BLACKLIST = 1;
    public static final int SHARABLE_DATA_SOURCE_INVALID = 0;
    
    private static final int TABLE_COLUMN_COUNT = 4;
    
    private int mSharableDataSource;
    
    private View mViewBottom;
    
    private boolean beAnimtion = false;
    
    /**
     * Buttons are placed row by row, four per row; index 5 goes to row 1, column 1. A new row is
     * created only when idx is a multiple of four, so indexes must arrive in order starting at 0.
     */
    private void appendToTableLayout(View v, TableLayout tableLayout, int idx) {
        TableRow matchingRow = null;

        if (idx % TABLE_COLUMN_COUNT == 0) {
            TableRow tr = new TableRow(this);
            tableLayout.addView(tr);
            // 0x9b has a zero alpha byte, so this color is fully transparent.
            tr.setBackgroundColor(0x9b);
            matchingRow = tr;
        } else {
            matchingRow = (TableRow) tableLayout.getChildAt(idx / TABLE_COLUMN_COUNT);
        }

        TableRow.LayoutParams tp = new TableRow.LayoutParams(
                TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT, 1);
        matchingRow.addView(v, tp);
    }
    
    /**
     * true makes the mask not clickable, letting touches reach the buttons; onClick sets it
     * clickable to block repeated taps while a share runs.
     */
    private void clickEventSwitch(boolean flag){
    	View shareContent = findViewById(R.id.share_container_mask);
    	shareContent.setClickable(!flag);
    }
    
    private Animation getAlphaAnimation(){
    	Animation alphaAnimation = new AlphaAnimation(0,1);
    	alphaAnimation.setDuration(300);
    	return alphaAnimation;
    }

    private Animation getBottomAnimation() {
        return AnimationUtils.loadAnimation(this, R.anim.translate_bottom_up);
    }
    
    /**
     * Falls back to the "SHARABLE_DATA" extra when the action's own tag is absent; may still
     * return null.
     */
    private SharableData getSharableData(String shareDataTag) {
        SharableData sharableData = getIntent().getParcelableExtra(shareDataTag);
        if (sharableData == null) {
            sharableData = getIntent().getParcelableExtra("SHARABLE_DATA");
        }
        return sharableData;
    }
    
    private boolean isCheckNet(){
    	return ServiceLocator.getInstance().getService(NetworkMonitor.class).getNetworkStatus().isConnected();
    }
    
    private static boolean isOPPO(){
    	return Build.PRODUCT.equals("OPPO");
    }

    
    private void showCenterToast(int strRescritId){
		Toast toast = Toast.makeText(this, strRescritId, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
    }
    
    private void showCenterToast(String str){
		Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
    }

    @Override
    public void OnShareCompleted(ShareStatus isSuccess, String result) {
        switch (isSuccess) {
            case OK :
            	showCenterToast("分享成功");
                // The statistics action is recorded only for shares started from the blacklist
                // source.
                if (mSharableDataSource == SHARABLE_DATA_SOURCE_BLACKLIST) {
                    PingbackService.getInst().increamentPingBackCount("BL_AC");
                }
                break;
            case Error :
                if (result != null && !result.equals("")) {
                	showCenterToast(result);
                } else {
                	showCenterToast("分享失败");
                }
                break;
            case Cancel :
        }
        finishActivty();
    }

    /**
     * beAnimtion guards against running the exit twice, because several callbacks can each call
     * this. It is never reset after being set here, so only the first call has any effect.
     */
    protected void finishActivty() {
    	if(beAnimtion){
    		return;
    	}
    	beAnimtion = true;
    	// On OPPO the activity finishes at once without the exit animation.
    	if(isOPPO()){
    		finish();
    	} else {
    		int anim = R.anim.translate_up_bottom;
    		if("MI-ONE Plus".equalsIgnoreCase(Build.MODEL)){
    			anim = R.anim.translate_up_bottom_xiaomione_special;
    		}
        	Animation animation = AnimationUtils.loadAnimation(this, anim);
        	animation.setAnimationListener(new AnimationListener() {
    			
    			@Override
    			public void onAnimationStart(Animation animation) {
    			}
    			
    			@Override
    			public void onAnimationRepeat(Animation animation) {
    			}
    			
    			@Override
    			public void onAnimationEnd(Animation animation) {
    				// finish waits for the slide-out to end; the view is hidden at once so the
    				// animation can play on it.
    				finish();
    			}
    		});
    		mViewBottom.setAnimation(animation);
    		mViewBottom.setVisibility(View.INVISIBLE);

    	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The share targets send through the apps' own intents, so no SDK waits for this result;
            // whatever comes back closes the chooser.
            finishActivty();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(ShareItemView shareButton, ShareTarget shareAction) {
    	findViewById(R.id.share_container_mask).setClickable(true);
        // Network-bound actions fail right away when offline and unblock the mask first.
        if (shareAction.isNetworkRequired() && !isCheckNet()) {
        	findViewById(R.id.share_container_mask).setClickable(false);
            OnShareCompleted(ShareStatus.Error, getString(R.string.errcode_un_link_net));
        } else {
            SharableData sharableData =  getSharableData(shareAction.getDataKey());
            if (sharableData != null) {
                shareAction.share(this, sharableData, this);
            } else {
                OnShareCompleted(ShareStatus.Error, "数据为空");
                // OnShareCompleted already calls finishActivty, so this second call is ignored by
                // the beAnimtion guard.
                finishActivty();
            }
        }
    }

    @Override
    public void onComplete(String response) {
    	showCenterToast("分享成功");
        finishActivty();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.send_share_layout);

        TableLayout tableLayout = (TableLayout) findViewById(R.id.share_container);

        Context ctx = getApplicationContext();

        List<ShareItemView> btnList = new ArrayList<ShareItemView>();
        List<ShareTarget> actList = new ArrayList<ShareTarget>();

        SinaWeiboShareTarget toSinaWb = new SinaWeiboShareTarget();
        QQFriendShareTarget toQQ = new QQFriendShareTarget();
        WeChatShareTarget toWxFriend = new WeChatShareTarget();
        WeChatTimelineShareTarget toWxTimeline = new WeChatTimelineShareTarget();
        CopyLinkShareTarget toCopyLink = new CopyLinkShareTarget();
        QZoneShareTarget toQZone = new QZoneShareTarget();

        actList.add(toSinaWb);
        actList.add(toQQ);
        actList.add(toWxFriend);
        actList.add(toWxTimeline);
        actList.add(toCopyLink);
        actList.add(toQZone);

        for (final ShareTarget act : actList) {
            ShareItemView btn = new ShareItemView(ctx, null, act);
            btnList.add(btn);
        }

        int idx = 0;
        for (ShareItemView btn : btnList) {
            btn.setOnShareClickListener(this);
            appendToTableLayout(btn, tableLayout, idx);
            ++idx;
        }

        // 用空按钮补齐最后一行
        int buttonPlaceCount = idx % TABLE_COLUMN_COUNT;
        while (buttonPlaceCount > 0) {
            ShareItemView btn = new ShareItemView(this, null, null);
            appendToTableLayout(btn, tableLayout, idx);
            --buttonPlaceCount;
            ++idx;
        }
        beAnimtion = false;
        Button cancleBtn = (Button) findViewById(R.id.btn_share_cancel);
        cancleBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishActivty();
			}
		});
        
        //点击周围透明区域,关闭activity
        View backgroundView = findViewById(R.id.v_share_bg);
        backgroundView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivty();
			}
		});
        backgroundView.setAnimation(getAlphaAnimation());
        backgroundView.setVisibility(View.VISIBLE);
        
        mViewBottom = findViewById(R.id.v_bottom);
        // The empty listener consumes taps on the panel so they do not reach the background, which
        // would close the activity.
        mViewBottom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
        mViewBottom.setAnimation(getBottomAnimation());
        mViewBottom.setVisibility(View.VISIBLE);
        //重置变量
        beAnimtion = false;
        // Read after the layout is built; a missing extra reads as SHARABLE_DATA_SOURCE_INVALID.
        mSharableDataSource = getIntent().getIntExtra(SHARABLE_DATA_SOURCE, SHARABLE_DATA_SOURCE_INVALID);
        clickEventSwitch(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivty();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getSharableData calls read the new intent rather than the one that
        // started the activity.
        setIntent(intent);
        try {
            final IWXAPI wxApi = WeChatShare.getInstance(getApplicationContext()).getApi();
            if (wxApi != null && intent != null) {
                wxApi.handleIntent(intent, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWeiboException(WeiboException e) {
        OnShareCompleted(ShareStatus.Error, "分享失败");
    }

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK :
            OnShareCompleted(ShareStatus.OK, "");
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL :
            OnShareCompleted(ShareStatus.Cancel, "");
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED :
            OnShareCompleted(ShareStatus.Error, resp.errStr);
            break;
        // Other error codes close the activity without a toast.
        default:
        	finishActivty();
            break;
    }

	}

	@Override
	public void onResponse(BaseResponse resp) {
        // 0: 成功, 1: 取消, 2: 失败
        switch (resp.errCode) {
            case 0:
            	OnShareCompleted(ShareStatus.OK, "");
                break;
            case 1:
            	OnShareCompleted(ShareStatus.Cancel, "");
                break;
            case 2:
            	OnShareCompleted(ShareStatus.Error, resp.errMsg);
                break;
            default:
            	finishActivty();
                break;
        }
	}

	@Override
	protected void onResume(){
    	super.onResume();
    	// Runs on every resume, so returning from an external share app unblocks the buttons
    	// again.
    	findViewById(R.id.share_container_mask).setClickable(false);
	}
}
