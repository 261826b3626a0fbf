/*
 * General RecyclerView adapter for lists that mix item types. An AdapterTypeFactory picks each
 * item's view type and builds its holder; this class wraps each holder in a new FrameLayout and
 * forwards binding and the attach and detach calls to BaseViewHolder. A String payload triggers a
 * partial rebind through the holder's extraHint overload, and any other case falls back to a full
 * bind. It also keeps a flag for playing GIFs, driven by scrolling and hidden state, and records
 * the highest position bound, which is reset on clear.
 */
package com.evrovan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lormetec.apt.service.imageloader.view.GifView;
import com.lormetec.util.Logger2;
import com.lormetec.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 多个界面均采用RecyclerView且type内容不同时使用的通用Adapter
 */
public class ListAdapter extends BaseRecyclerViewAdapter<Object> {
    private AdapterTypeFactory mViewHolderFactory;
    /**
     * Last writer wins between setScrolling and setHidden: setHidden(true) followed by
     * setScrolling(false) leaves it true.
     */
    protected AtomicBoolean mGifPlaying = new AtomicBoolean(false);
    protected List<WeakReference<GifView>> mGifViews;
    private int mMaxPosition;

    public ListAdapter(Context context, AdapterTypeFactory factory) {
        super(context);
        // A factory is required because every type lookup and holder creation goes through it.
        if (factory == null) {
            throw new RuntimeException("factory must not be null!");
        }
        mViewHolderFactory = factory;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the list map to TYPE_EMPTY without asking the factory.
        return position >= 0 && position < mDataList.size() ? mViewHolderFactory.getType(mDataList.get(position), position) : AdapterTypeFactory.TYPE_EMPTY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger2.debug("NormalMultiTypeAdapter", Logger2.DEBUG ? "onCreateViewHolder viewType = " + viewType : "");
        // Each holder gets a new FrameLayout that matches its parent's width and wraps its content
        // height. The factory inflates the layout for the type into it.
        FrameLayout base = new FrameLayout(mContext);
        base.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // The factory receives this adapter so each holder can store it as mAdapter.
        return mViewHolderFactory.createViewHolder(this, viewType, base);
    }

    @Override
    public void clear() {
        super.clear();
        mMaxPosition = 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Logger2.debug("NormalMultiTypeAdapter", Logger2.DEBUG ? "onBindViewHolder position = " + position : "");
        // Highest position bound since the last clear: binding 0 to 7 and then scrolling back to 2
        // leaves it at 7.
        if (position > mMaxPosition) {
            mMaxPosition = position;
        }
        if (holder instanceof BaseViewHolder) {
            BaseViewHolder viewHolder = ((BaseViewHolder) holder);
            // Raw type lets any item through; the holder's T must match the item the factory typed
            // it for.
            viewHolder.onBindView(mDataList.get(position), position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // No payloads means a full rebind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is read, and it is cast to String. An empty hint, or a holder
            // that is not a BaseViewHolder, falls back to a full bind.
            String extraHint = (String) payloads.get(0);
            if (!StringUtils.isEmpty(extraHint) && holder instanceof BaseViewHolder) {
                BaseViewHolder viewHolder = (BaseViewHolder) holder;
                viewHolder.onBindView(mDataList.get(position), position, extraHint);
            } else {
                onBindViewHolder(holder, position);
            }
        }
    }

    @Override
    public void onViewAttachedFromWindowHF(RecyclerView.ViewHolder holder, int position) {
        Logger2.debug("NormalMultiTypeAdapter", Logger2.DEBUG ? "onViewAttachedFromWindowHF position = " + position : "");
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).onViewAttachedToWindow(holder, position);
        }
    }

    @Override
    public void onViewDetachedFromWindowHF(RecyclerView.ViewHolder holder, int position) {
        Logger2.debug("NormalMultiTypeAdapter", Logger2.DEBUG ? "onViewDetachedFromWindowHF position = " + position : "");
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).onViewDetachedFromWindow(holder, position);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        Logger2.debug("NormalMultiTypeAdapter", Logger2.DEBUG ? "onViewAttachedToWindow position = " + holder.getAdapterPosition() : "");
        // getAdapterPosition returns RecyclerView.NO_POSITION when the position is unknown, and
        // that value is passed on as is.
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).onViewAttachedToWindow(holder, holder.getAdapterPosition());
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        Logger2.debug("NormalMultiTypeAdapter", Logger2.DEBUG ? "onViewDetachedFromWindow position = " + holder.getAdapterPosition() : "");
        if (holder instanceof BaseViewHolder) {
            ((BaseViewHolder) holder).onViewDetachedFromWindow(holder, holder.getAdapterPosition());
        }
    }

    public void setGifPlaying(boolean playing) {
        mGifPlaying.set(playing);
    }

    /** GIFs stop while the list is dragged. */
    public void setScrolling(boolean scrolling) {
        setGifPlaying(!scrolling);
    }

    /** GIFs stop while the page holding the list is hidden. */
    public void setHidden(boolean hidden) {
        setGifPlaying(!hidden);
    }

    public void setShowImageViewList(List<WeakReference<GifView>> views) {
        // Stores the given list reference as it is.
        mGifViews = views;
    }

}
