/*
 * Drives a refreshable call-list screen on top of NormalRefreshRecyclerFragment, supplying
 * QuariRioListPresenter, the adapter factory, and the texts, colours and click handling for the
 * empty page. It registers with EventBus in onActivityCreated and unregisters in onDestroy. A
 * banner event reaches showBanner(EventObj), which decodes the image on the posting thread and
 * then adds a header on the UI thread. All six pull-down and pull-up outcome callbacks end in
 * showTopView, which adds or removes a red no-network strip above the list. onPause asks the
 * presenter to save its cache.
 */
package com.sg.quaririo.ui.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.quaririo.model.BannerInfo;
import com.sg.quaririo.ui.activity.AssistantSettingActivity;
import com.sg.quaririo.ui.activity.VerifyPhoneNumberActivity;
import com.sg.quaririo.ui.adapter.factory.QuariRioListAdapterTypeFactory;
import com.sg.quaririo.ui.presenter.QuariRioListPresenter;
import com.sg.quaririo.util.CommonUtils;
import com.evrovan.R;
import com.evrovan.adapter.AdapterTypeFactory;
import com.evrovan.adapter.ItemClickListener;
import com.evrovan.fragment.NormalRefreshRecyclerFragment;
import com.evrovan.presenter.BaseRefreshPresenter;
import com.evrovan.util.NoContentViews;
import com.lormetec.util.BitmapUtils;
import com.lormetec.util.Logger2;
import com.lormetec.util.NetworkUtil2;
import com.lormetec.util.ScreenUtils;
import com.lormetec.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class QuariRioListFragment extends NormalRefreshRecyclerFragment {
    private static final String TAG = "QuariRioListFragment";

    private FrameLayout mFLBanner;

    private TextView mNoNetworkView;

    /**
     * Puts "support_delete" = true into the arguments before returning the new instance.
     */
    public static QuariRioListFragment getInstance() {

        Bundle bundle = new Bundle();
        bundle.putBoolean("support_delete", true);
        QuariRioListFragment fragment = new QuariRioListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Exposes the base class's recycler view, the same one configRecyclerView sets up.
     */
    public RecyclerView getRV() {
        return mRVType;

    }

    @Override
    public void onResume() {
        super.onResume();
        // mAdapter can still be null if the base class has not built it yet; when it exists, all
        // rows are redrawn each time the screen comes back to the foreground.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        // The log text is only built when debugging is on; otherwise an empty string is passed.
        Logger2.debug(TAG,Logger2.debugEnabled? "onResume":"");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated, so banner events stop once the
        // fragment is gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated can run again for the same instance, and EventBus rejects a second
        // register call for the same subscriber, so the registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The banner result does not come back here; it arrives later as an EventObj in
        // showBanner.
        if (mPresenter != null) {
            ( (QuariRioListPresenter) mPresenter).requestBanner(getBaseActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lets the presenter save its list cache whenever the screen leaves the foreground.
        if (mPresenter != null) {
            ( (QuariRioListPresenter) mPresenter).saveCache();
        }
        Logger2.debug(TAG,Logger2.debugEnabled? "onPause":"");
    }

    @Override
    protected void configRecyclerView(RecyclerView recyclerView) {
        mRVType.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

    }

    @Override
    public BaseRefreshPresenter getPresenter() {
        // Builds a new presenter on every call, so callers of getPresenter get a fresh instance
        // rather than mPresenter.
        return new QuariRioListPresenter(this);
    }

    @Override
    protected AdapterTypeFactory createBaseAdapterTypeFactory() {
        return new QuariRioListAdapterTypeFactory();
    }

    @Override
    protected ItemClickListener createComplexItemClickListener() {
        // Returns null when no presenter exists yet, so list rows then get no click handling.
        return mPresenter != null ? mPresenter.createClicklistener() : null;
    }

    @Override
    protected String[] getExceptDes() {

        // Sends a pingback each time the empty-page texts are requested.
        CommonUtils.sendPingbackFlagged("call_list_pv", 2, mContext);

        // Returns two segments, a message and then an action text, chosen by whether a number is
        // bound. The click handler in getTextClickListener checks the same condition, so the
        // action matches the text.
        boolean isBinding = QuariRioListPresenter.isBingding(mContext);
        String[] strs = null;
        if (isBinding) {
            strs = new String[]{"助理还没有接到电话或您还未开通服务，", "点击开通"};
        } else {
            strs = new String[]{"您还没有绑定号码，", "点击绑定"};
        }
        return strs;
    }

    @Override
    protected int[] getExceptColors() {
        // Two colours, the same count as the segments from getExceptDes.
        int[] colors = new int[]{mContext.getResources().getColor(R.color.error_page_text_color),
                mContext.getResources().getColor(R.color.tgl_search_title_cancle_text_color)};
        return colors;
    }

    @Override
    protected NoContentViews.NoContentClickListener getTextClickListener() {
        return new NoContentViews.NoContentClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent();
                // If a number is bound, the user goes to the assistant settings. Otherwise a
                // pingback is sent and phone verification starts for a result with request code
                // 101, tagged with this fragment's name in "action". The position argument is not
                // used.
                if (QuariRioListPresenter.isBingding(mContext)) {
                    intent.setClass(mContext, AssistantSettingActivity.class);
                    startActivity(intent);
                } else {
                    CommonUtils.sendPingbackFlagged("call_list_str_ch", 1, mContext);
                    intent.setClass(mContext, VerifyPhoneNumberActivity.class);
                    intent.putExtra("action", "QuariRioListFragment");
                    startActivityForResult(intent, 101);
                }

            }
        };
    }

    @Override
    protected int getDefaultPic() {
        return com.sg.quaririo.R.drawable.phone_assistant_no_record_bg;
    }

    @Override
    public void onPulldownDataReceived(boolean hasServerFinished) {
        super.onPulldownDataReceived(hasServerFinished);
        // Each pull callback lets the base class finish first and then re-checks the network
        // strip.
        showTopView();
    }

    @Override
    public void onPulldownDataCancel() {
        super.onPulldownDataCancel();
        showTopView();
    }

    @Override
    public void onPulldownDataFail() {
        super.onPulldownDataFail();
        showTopView();
    }

    @Override
    public void onPullupDataReceived(boolean hasServerFinished) {
        super.onPullupDataReceived(hasServerFinished);
        showTopView();
    }

    @Override
    public void onPullupDataFail() {
        super.onPullupDataFail();
        showTopView();
    }

    @Override
    public void onPullupDataCancel() {
        // Ends the load-more state directly instead of calling super, and guards against the
        // refresh layout not existing yet.
        if (ptrClassicFrameLayout != null) {
            ptrClassicFrameLayout.loadMoreComplete(true);
        }
        showTopView();
    }

    /**
     * Shows the strip only when the device is offline and the list already has rows. Offline with
     * 3 rows gives a toast and the strip; offline with 0 rows removes the strip, leaving the empty
     * page to speak for itself.
     */
    private void showTopView() {
        boolean isNetworkAvailable = NetworkUtil2.isNetworkAvailable(mContext);
        if (!isNetworkAvailable && mAdapter.getItemCount() > 0) {
            ToastUtils.showToast(mContext, com.sg.quaririo.R.string.connect_network_todo);
            showNoNetworkView(true);
        } else {
            showNoNetworkView(false);
        }
    }

    private void showNoNetworkView(boolean isShow) {
        if (isShow) {
            // Adds the strip only if it is not already a child of mFLAll, so repeated calls do not
            // add it twice. The refresh layout is then pushed down by 24dp, the strip's height; at
            // density 3.0 that is 72px.
            if (mNoNetworkView == null || mNoNetworkView.getParent() != mFLAll) {
                initNoNetworkView();
                mFLAll.addView(mNoNetworkView);
                ( (FrameLayout.LayoutParams) ptrClassicFrameLayout.getLayoutParams()).topMargin = (int) (ScreenUtils.screenDensity * 24);
            }
        } else {
            // Removes the strip only while it is attached, and resets the top margin to 0 so the
            // list fills the space again.
            if (mNoNetworkView != null && mNoNetworkView.getParent() == mFLAll) {
                mFLAll.removeView(mNoNetworkView);
                ( (FrameLayout.LayoutParams) ptrClassicFrameLayout.getLayoutParams()).topMargin = 0;
            }
        }
    }

    private void initNoNetworkView() {
        // The strip is built once and reused on later shows.
        if (mNoNetworkView == null) {
            mNoNetworkView = new TextView(mContext);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    (int) (ScreenUtils.screenDensity * 24));
            // The background is a translucent form of the red used for the text.
            mNoNetworkView.setBackgroundColor(Color.parseColor("#26ff3b30"));
            mNoNetworkView.setText(com.sg.quaririo.R.string.no_network_note);
            mNoNetworkView.setGravity(Gravity.CENTER);
            mNoNetworkView.setLayoutParams(layoutParams);
            mNoNetworkView.setTextColor(Color.parseColor("#ff3b30"));
            mNoNetworkView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }
    }

    @Subscribe
    public void showBanner(EventObj msg) {
        // Every EventObj posted on the bus lands here whatever its type; msg.msg must be a
        // BannerInfo, or the cast throws.
        BannerInfo bannerInfo = (BannerInfo) msg.msg;

        // Decodes the image with sampling options sized to the screen, on the thread that posted
        // the event. Only the view work below is moved to the UI thread.
        BitmapFactory.Options options = BitmapUtils.decodeSampledOptions(bannerInfo.getImagePath(), ScreenUtils.screenWidth, ScreenUtils.screenHeight);
        final BitmapDrawable bitmapDrawable = new BitmapDrawable(BitmapUtils.decodeBitmapFile(bannerInfo.getImagePath(), options));
        if (mPresenter != null) {
            ( (QuariRioListPresenter) mPresenter).setBannerShow(true);
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                showBanner(bitmapDrawable);
            }
        });
    }

    private void showBanner(Drawable bannerDrawable) {
        if (bannerDrawable != null) {
            // Removes any earlier banner first, so at most one banner header is ever attached.
            closeBanner();
            mFLBanner = new FrameLayout(mContext);
            // The banner is 70dp tall and full width; the image fills it with centre-crop.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    (int) (ScreenUtils.screenDensity * 70));
            mFLBanner.setLayoutParams(layoutParams);

            ImageView ivBanner = new ImageView(mContext);
            FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            ivBanner.setLayoutParams(fparams);

            ivBanner.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ivBanner.setImageDrawable(bannerDrawable);

            mFLBanner.addView(ivBanner);

            ImageView ivBannerClose = new ImageView(mContext);
            // A 26dp close button pinned to the right, with 5dp padding on each side.
            fparams = new FrameLayout.LayoutParams((int) (ScreenUtils.screenDensity * 26), (int) (ScreenUtils.screenDensity * 26));
            fparams.gravity = Gravity.RIGHT;
            ivBannerClose.setLayoutParams(fparams);

            ivBannerClose.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ivBannerClose.setImageResource(com.sg.quaririo.R.drawable.banner_close_icon);
            final int padding = (int) (ScreenUtils.screenDensity * 5);
            ivBannerClose.setPadding(padding, padding, padding, padding);
            ivBannerClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing removes the header and clears the presenter's banner-shown flag that
                    // was set in showBanner(EventObj).
                    closeBanner();
                    if (mPresenter != null) {
                        ( (QuariRioListPresenter) mPresenter).setBannerShow(false);
                    }
                }
            });
            mFLBanner.addView(ivBannerClose);

            // The banner becomes a header of mFrameAdapter, so it scrolls with the list.
            mFrameAdapter.addHeaderView(mFLBanner);

        }
    }

    /**
     * Detaches the header only if the adapter still holds it. The reference is then cleared, so a
     * second call does nothing.
     */
    private void closeBanner() {
        if (mFLBanner != null) {
            if (mFrameAdapter.hasHeaderView(mFLBanner)) {
                mFrameAdapter.removeHeaderView(mFLBanner);
            }


            mFLBanner = null;
        }
    }

    /**
     * Carries a type and a payload. showBanner does not check type against SHOW_BANNER_INFO.
     */
    public static class EventObj {
        public static final int SHOW_BANNER_INFO = 1;
        public int type;
        public Object msg;
    }


    /**
     * Both hang-up methods go through getPresenter(), which creates a new presenter for each call.
     */
    public void hangUp(final String tel) {
        ( (QuariRioListPresenter) getPresenter()).hangUp(tel);
    }

    public void hangUp4Initiative(String tel) {
        ( (QuariRioListPresenter) getPresenter()).updateCallState(tel);
    }

    /**
     * Does nothing when there is no presenter yet.
     */
    @Override
    public void refreshData() {
        if (mPresenter != null){
            mPresenter.refreshData(getBaseActivity());
        }
    }

    /**
     * Empties and redraws the list, asks for fresh data, and then has the presenter remove its
     * cache.
     */
    public void unbind() {
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
            mPresenter.refreshData(getBaseActivity());
        }
        if (mPresenter != null) {
            ( (QuariRioListPresenter) mPresenter).removeCach();
        }
    }

}
