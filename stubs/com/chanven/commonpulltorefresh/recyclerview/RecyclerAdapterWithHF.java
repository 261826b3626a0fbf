package com.chanven.commonpulltorefresh.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for RecyclerAdapterWithHF of the in-house fork of CommonPullToRefresh (not served):
 * shows header views, then the wrapped adapter's items, then footer views, and passes the wrapped
 * adapter's changes on.
 */
public class RecyclerAdapterWithHF extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEADER_TYPE = -1000000;
    private static final int FOOTER_TYPE = -2000000;

    private final RecyclerView.Adapter inner;
    private final List<View> headers = new ArrayList<View>();
    private final List<View> footers = new ArrayList<View>();

    public RecyclerAdapterWithHF(RecyclerView.Adapter adapter) {
        inner = adapter;
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                notifyDataSetChanged();
            }
        });
    }

    public void addHeaderView(View view) {
        headers.add(view);
        notifyDataSetChanged();
    }

    public boolean hasHeaderView(View view) {
        return headers.contains(view);
    }

    public void removeHeaderView(View view) {
        if (headers.remove(view)) {
            notifyDataSetChanged();
        }
    }

    /** The footer at index, or null. */
    public View getFooter(int index) {
        return index >= 0 && index < footers.size() ? footers.get(index) : null;
    }

    /** The number of footers. */
    public int getFootSize() {
        return footers.size();
    }

    /** Adds a footer after the others. */
    public void addFooter(View view) {
        if (!footers.contains(view)) {
            footers.add(view);
            notifyDataSetChanged();
        }
    }

    /** Removes a footer. */
    public void removeFooter(View view) {
        if (footers.remove(view)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return headers.size() + inner.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return HEADER_TYPE - position;
        }
        int item = position - headers.size();
        if (item < inner.getItemCount()) {
            return inner.getItemViewType(item);
        }
        return FOOTER_TYPE - (item - inner.getItemCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType <= HEADER_TYPE && viewType > FOOTER_TYPE) {
            view = headers.get(HEADER_TYPE - viewType);
        } else if (viewType <= FOOTER_TYPE && viewType > FOOTER_TYPE - footers.size()) {
            view = footers.get(FOOTER_TYPE - viewType);
        }
        if (view == null) {
            return inner.onCreateViewHolder(parent, viewType);
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int item = position - headers.size();
        if (item >= 0 && item < inner.getItemCount()) {
            inner.onBindViewHolder(holder, item);
        }
    }
}
