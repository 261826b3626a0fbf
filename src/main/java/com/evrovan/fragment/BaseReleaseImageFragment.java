/*
 * Pauses, resumes and releases the animated images of a recycler-list fragment as it is selected,
 * hidden, paused or resumed. Selection and fragment visibility both lead to onShow or onHidden,
 * which switch playback through the interface's startOrstopPlay. onPause pauses playback at once
 * and schedules a stop two seconds later. If that stop runs, the images are cleared, and
 * isDoneStop makes the next onShow reload them instead of just resuming. The static helpers walk
 * lists of weak GifView references.
 */
package com.evrovan.fragment;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.evrovan.util.ActivityMonitor;
import com.lormetec.apt.service.imageloader.IImageLoader;
import com.lormetec.apt.service.imageloader.view.GifView;
import com.lormetec.util.Logger2;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @Description: Image cache cleaning and image playback
 * @ClasssName: BaseReleaseImageFragment
 */
public abstract class BaseReleaseImageFragment extends BaseRefreshRecyclerFragment implements ImagePlaybackControl {
    private static final String TAG = "BaseReleaseImageFragment";

    /**
     * Defaults to true, so a fragment that is never told otherwise counts as selected.
     */
    private boolean mSelected = true;

    /**
     * 当前页面是否隐藏
     */
    private boolean isHidden = false;

    /**
     * Runs two seconds after onPause. It clears images only when isActivityRunning() holds and the
     * top of a non-empty stack is another activity that is not finishing. If this fragment's own
     * activity is on top, nothing happens.
     */
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            if (isActivityRunning()) {
                if (!ActivityMonitor.isStackEmpty()) {
                    Activity topActivity = ActivityMonitor.getInstance().getTopActivity();
                    if (mContext == topActivity) {
                        return;
                    }
                    if (topActivity != null && !topActivity.isFinishing()) {
                        onDoStop();

                    }
                }
            }
        }
    };
    /**
     * Set once the delayed stop has cleared the images, so onShow reloads them instead of
     * resuming.
     */
    private boolean isDoneStop = false;

    protected boolean isSelected() {
        return mSelected;
    }

    /**
     * 适配器处于不可见时候，会不会有changeSelected导致图片播放一次？
     */
    public void setIsSelected(boolean isSelected) {
        // The adapter's hidden flag is the inverse of selection, and playback then follows it.
        Logger2.d(TAG, Logger2.DEBUG ? ("setIsSelected selected = " + isSelected) : "");
        mSelected = isSelected;
        if (null != mAdapter) {
            mAdapter.setHidden(!mSelected);
        }
        if (mSelected) {
            onShow();
        } else {
            onHidden();
        }
    }

    @Override
    protected void initAdapter(Context context) {
        super.initAdapter(context);
        mAdapter.setHidden(!mSelected);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
        if (isHidden) {
            onHidden();
        } else {
            onShow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only when the page is both visible and selected, so a background pager page
        // stays paused.
        if (!isHidden && mSelected) {
            onShow();
        }
    }

    protected void onShow() {
        Logger2.d(TAG, Logger2.DEBUG ? ("class = " + getClass().getSimpleName() + ", onShow isDoneStop = " + isDoneStop) : "");
        // Example: pause, stay away more than 2 s while another activity is on top, then return.
        // isDoneStop is true, so the images are reloaded.
        if (isDoneStop) {
            isDoneStop = false;
            updateImage();
        } else {
            // Returning within 2 s cancels the pending stop, so the images are never cleared.
            removeUiRunnable(stopRunnable);
            startOrstopPlay(false);
        }
    }

    private void onHidden() {
        Logger2.d(TAG, Logger2.DEBUG ? ("class = " + getClass().getSimpleName() + ", onHidden") : "");
        startOrstopPlay(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        onHidden();
        //Activity切换到后台2秒后
        runOnUi(stopRunnable, 2000);
    }

    private void onDoStop() {
        isDoneStop = true;
        setImageNull();
    }

    /**
     * The copy-on-write list iterates over a snapshot, so removal inside the loop is allowed.
     * Entries must be WeakReference or null, and null or collected entries are pruned. Each live
     * view has its load cancelled and its drawable dropped. With a loader, it then shows the
     * loading drawable, center-cropped.
     */
    public static void setImageNull(CopyOnWriteArrayList imageViewReferences,IImageLoader imageLoader) {
        if (null != imageViewReferences) {
            for (Object o : imageViewReferences) {
                WeakReference<GifView> reference = (WeakReference<GifView>) o;
                if (null != reference) {
                    GifView imageView = reference.get();
                    if (null != imageView) {
                        if (null != imageLoader) {
                            imageLoader.cancelLoadlWork(imageView);
                        }
                        imageView.setImageDrawable(null);
                        if (null != imageLoader) {
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                        if (null != imageLoader) {
                            imageView.setImageDrawable(imageLoader.getLoadingDrawable());
                        }
                    } else {
                        imageViewReferences.remove(reference);
                    }
                } else {
                    imageViewReferences.remove(reference);
                }
            }
        }
    }


    /**
     * Same traversal and pruning as setImageNull, but it only sets each live view's paused flag.
     */
    public static void startOrstopPlay(CopyOnWriteArrayList list, boolean isStop) {
        if (null != list) {
            for (Object o : list) {
                WeakReference<GifView> reference = (WeakReference<GifView>) o;
                if (null != reference) {
                    GifView imageView = reference.get();
                    if (null != imageView) {
                        imageView.setPaused(isStop);
                    } else {
                        list.remove(reference);
                    }
                } else {
                    list.remove(reference);
                }
            }
        }
    }

}
