package com.chanven.commonpulltorefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chanven.commonpulltorefresh.recyclerview.RecyclerAdapterWithHF;

/**
 * Stand-in for the pull-to-refresh layout of the in-house fork of CommonPullToRefresh (not served).
 * It holds a RecyclerView: pulling it down from its top further than the header height times the
 * refresh ratio begins a refresh through the handler; with load-more enabled, a footer at slot 0 of
 * the RecyclerAdapterWithHF asks for more when tapped or when the list is scrolled to its end.
 */
public class PtrFrameLayout extends FrameLayout {

    /** The load-more handler: loadMore() loads the next page. */
    public interface OnLoadMoreListener {
        void loadMore();
    }

    private static final int HEADER_HEIGHT_DP = 60;

    private PtrDefaultHandler ptrHandler;
    private OnLoadMoreListener loadMoreHandler;
    private RecyclerView.OnScrollListener scrollListener;
    private RecyclerView content;
    private View loadMoreFooter;
    private boolean pullEnabled = true;
    private boolean loadMoreEnabled;
    private boolean refreshing;
    private boolean loadingMore;
    private float ratioOfHeaderHeightToRefresh = 1.2f;
    private float resistance = 1.7f;
    private float downY;
    private boolean pulling;

    private final RecyclerView.OnScrollListener contentScroll = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (scrollListener != null) {
                scrollListener.onScrolled(recyclerView, dx, dy);
            }
            if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                loadMore();
            }
        }
    };

    public PtrFrameLayout(Context context) {
        super(context);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDurationToClose(int duration) {
    }

    public void setDurationToCloseHeader(int duration) {
    }

    public void setKeepHeaderWhenRefresh(boolean keep) {
    }

    public void setPullToRefresh(boolean pullToRefresh) {
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        ratioOfHeaderHeightToRefresh = ratio;
    }

    public void setResistance(float resistance) {
        this.resistance = resistance;
    }

    public void setPtrHandler(PtrDefaultHandler handler) {
        ptrHandler = handler;
    }

    public void setLoadMoreHandler(OnLoadMoreListener handler) {
        loadMoreHandler = handler;
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        scrollListener = listener;
    }

    /** Takes the RecyclerView added last as the content, once it has been added. */
    public void attachContent() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof RecyclerView) {
                content = (RecyclerView) getChildAt(i);
                content.addOnScrollListener(contentScroll);
                return;
            }
        }
    }

    /** Releases the content and the handlers (the host is being destroyed). */
    public void destroy() {
        if (content != null) {
            content.removeOnScrollListener(contentScroll);
        }
        ptrHandler = null;
        loadMoreHandler = null;
        scrollListener = null;
    }

    /** Stops pulling down to refresh. */
    public void disablePullDown() {
        pullEnabled = false;
    }

    /** Allows pulling down to refresh again. */
    public void enablePullDown() {
        pullEnabled = true;
    }

    /** Begins a refresh without a pull (atOnce has no header to show here). */
    public void autoRefresh(boolean atOnce) {
        if (pullEnabled && !refreshing && ptrHandler != null) {
            refreshing = true;
            ptrHandler.onRefreshBegin(this);
        }
    }

    /** Ends the refresh in progress. */
    public void refreshComplete() {
        refreshing = false;
    }

    /** Ends the load-more in progress. */
    public void loadMoreComplete(boolean hasMore) {
        loadingMore = false;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnabled = enable;
        if (enable && loadMoreFooter == null && content != null
                && content.getAdapter() instanceof RecyclerAdapterWithHF) {
            TextView footer = new TextView(getContext());
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            footer.setPadding(padding, padding, padding, padding);
            footer.setGravity(android.view.Gravity.CENTER);
            footer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMore();
                }
            });
            loadMoreFooter = footer;
            ((RecyclerAdapterWithHF) content.getAdapter()).addFooter(footer);
        }
    }

    private void loadMore() {
        if (loadMoreEnabled && !loadingMore && !refreshing && loadMoreHandler != null) {
            loadingMore = true;
            loadMoreHandler.loadMore();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulling = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pullEnabled && !refreshing
                && content != null && !content.canScrollVertically(-1)
                && event.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            pulling = true;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling) {
            return super.onTouchEvent(event);
        }
        float offset = Math.max(0f, (event.getY() - downY) / resistance);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationY(offset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                content.setTranslationY(0f);
                pulling = false;
                float headerHeight = HEADER_HEIGHT_DP * getResources().getDisplayMetrics().density;
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && offset >= headerHeight * ratioOfHeaderHeightToRefresh) {
                    autoRefresh(true);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
