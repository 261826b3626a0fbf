/*
 * Hosts a tabbed ViewPager of child fragments and keeps image loading and playback in step with
 * paging. Subclasses fill titles and fragments in initData before onCreateView builds the adapter,
 * which takes its count from titles and serves fragments by index. During a drag, the listener
 * pauses the image loader and the current page's playback. Once scrolling is idle, it resumes
 * loading and marks only the settled page as selected. onPageSelected records the target index,
 * which getCurrentFragment reads.
 */
package com.evrovan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ImageLoader2;
import com.flyco.tablayout.SlidingTabLayout;
import com.evrovan.R;
import com.lormetec.util.Logger2;

import java.util.ArrayList;

/**
 * ViewPager的基类
 */
public abstract class BaseViewPagerFragment extends BaseFragment {
    private final String logTag = "BaseViewPagerFragment";
    /**
     * @Description: 顶部标签页
     */
    protected SlidingTabLayout tabLayout;
    /**
     * ViewPager，上层显示内容页面的容器，左右滑动切换不同的页面
     */
    protected ViewPager viewPager;

    /**
     * Built in onCreateView and set to null in onDestroy. Its currentPosition decides which page
     * is current.
     */
    protected SquareFragmentPagerAdapter pagerAdapter;
    /**
     * @Description: 初始位置
     */
    private int initialPosition = 0;

    /**
     * @Description: 页面切换监听
     */
    protected ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
            Logger2.d(logTag, Logger2.DEBUG ? ("onPageScrollStateChanged state = " + state) : "");
            // Subclass hook, called for every state before the built-in handling.
            onPageStateChanged(state);
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                //加载图片
                if (ImageLoader2.getInstance() != null) {
                    ImageLoader2.getInstance().setPauseWork(false);
                }
                // This is the index last set by onPageSelected, or the initial position if the
                // page never changed.
                int position = pagerAdapter.currentPosition;
                updateFragmentSelection(position);
            } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                //停止加载图片
                if (ImageLoader2.getInstance() != null) {
                    ImageLoader2.getInstance().setPauseWork(true);
                }
                // true stops playback on the current page during the drag.
                setCurrentFragmentPlayback(true);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Logger2.d(logTag, Logger2.DEBUG ? ("onPageSelected position = " + position) : "");
            // Only records the index; selection and playback are updated once the scroll state
            // returns to idle.
            pagerAdapter.currentPosition = position;
        }
    };

    /**
     * @Description: 主页面内容中不同的Fragment页面
     */
    protected ArrayList<String> titles = new ArrayList<>();
    /**
     * Should hold at least as many entries as titles, since getCount follows titles and getItem
     * returns null past the end of fragments.
     */
    protected ArrayList<BaseFragment> fragments = new ArrayList<>();
    protected FrameLayout contentLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.stl_type);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_fragment);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.ll_all);
        // initData runs before the adapter exists, so the lists filled there are the ones shown.
        // The container must be non-null here.
        initData(container.getContext());
        initViews();
        pagerAdapter = new SquareFragmentPagerAdapter(getChildFragmentManager());
        pagerAdapter.setTitles(titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        tabLayout.setViewPager(viewPager);
        return rootView;
    }

    protected abstract void initViews();

    protected abstract void initData(Context context);

    public BaseViewPagerFragment() {
    }

    protected int getLayoutId() {
        return R.layout.tgl_base_viewpager_fragment;
    }

    protected class SquareFragmentPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<String> titles;
        private int currentPosition = 0;

        public SquareFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            // Reads the outer initialPosition, which is 0 as shown.
            currentPosition = initialPosition;
        }

        public void setTitles(ArrayList<String> titles) {
            this.titles = titles;

        }

        public void setCurrentPosition(int position) {
            currentPosition = position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A missing or out-of-range title yields an empty string instead of throwing.
            return (titles != null && position < titles.size()) ? titles.get(position) : "";
        }

        @Override
        public int getCount() {
            return titles == null ? 0 : titles.size();
        }

        @SuppressWarnings("NullableProblems")
        @Override
        public Fragment getItem(int position) {
            return (fragments != null && position < fragments.size()) ? fragments.get(position) : null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the adapter and tabs exist. The initial page is marked
        // selected without waiting for a scroll.
        selectTab(initialPosition);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != titles) {
            titles.clear();
        }
        if (null != fragments) {
            fragments.clear();
        }
        if (pagerAdapter != null) {
            // Notifying after both lists are cleared lets the adapter see a count of zero before
            // it is dropped.
            pagerAdapter.notifyDataSetChanged();
            pagerAdapter = null;
        }
    }

    /**
     * 选择标签页
     */
    private void selectTab(int position) {
        pagerAdapter.setCurrentPosition(position);
        tabLayout.setCurrentTab(position);
        updateCurrentFragmentSelected(true);
    }

    protected BaseFragment getCurrentFragment() {
        // With no adapter, index 0 is used. Past the end of fragments, the result is null.
        int position = pagerAdapter == null ? 0 : pagerAdapter.currentPosition;
        return (fragments != null && position < fragments.size()) ? fragments.get(position) : null;
    }

    private void updateCurrentFragmentSelected(boolean selected) {
        BaseFragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof BaseReleaseImageFragment) {
            ((BaseReleaseImageFragment) currentFragment).setIsSelected(selected);
        }
    }

    protected void onPageStateChanged(int state) {
    }

    /**
     * 刷新适配器选择状态
     */
    protected void updateFragmentSelection(int position) {
        // Example: for position 1 of three pages, page 1 is selected and pages 0 and 2 are
        // unselected. Fragments of other types are skipped.
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                BaseFragment baseFragment = fragments.get(i);
                if (baseFragment instanceof BaseImageRefreshRecyclerFragment) {
                    if (i == position) {
                        ((BaseImageRefreshRecyclerFragment) baseFragment).setIsSelected(true);
                    } else {
                        ((BaseImageRefreshRecyclerFragment) baseFragment).setIsSelected(false);
                    }
                }
            }
        }
    }

    /**
     * @param pause 是否停止图片播放
     */
    public void setCurrentFragmentPlayback(boolean pause) {
        BaseFragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof BaseImageRefreshRecyclerFragment) {
            ((BaseImageRefreshRecyclerFragment) currentFragment).startOrstopPlay(pause);
        }
    }


    @Override
    public boolean onBackPressed() {
        BaseFragment baseFragment = getCurrentFragment();
        // The current page may consume the back press first; otherwise the base class decides.
        if (baseFragment != null && baseFragment.onBackPressed()) {
            return true;
        }
        return super.onBackPressed();
    }
}
