/*
 * Item holder whose itemView is the ViewGroup passed in. The constructor stores that group and the
 * adapter, then calls initItemView, which by default inflates the layout whose resource id equals
 * the view type into the group. This relies on view types being layout ids, as TYPE_EMPTY is.
 * Subclasses implement onBindView; the extraHint overload and the attach and detach hooks do
 * nothing by default.
 */
package com.evrovan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    protected ListAdapter mAdapter;

    /**
     * convertView的直接子节点
     */
    protected ViewGroup mBaseViewGroup;

    public BaseViewHolder(ListAdapter adapter, ViewGroup parent, int itemViewType) {
        super(parent);
        mBaseViewGroup = parent;
        mAdapter = adapter;
        // Runs inside the constructor, so a subclass override executes before the subclass's own
        // field initialisers.
        initItemView(parent, itemViewType);
    }

    /**
     * 初始化View
     *
     * @param base         创建的convertView
     * @param itemViewType
     */
    protected void initItemView(ViewGroup base, int itemViewType) {
        // attachToRoot true adds the inflated views as children of base, so itemView stays the
        // group passed to the constructor.
        LayoutInflater.from(base.getContext()).inflate(itemViewType, base, true);
    }

    public abstract void onBindView(T data, int position);


    public void onBindView(T data, int position, String extraHint) {
        // 默认不处理
    }

    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder, int pos) {
        //do nothing
    }

    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder, int pos) {
        //do nothing
    }
}
