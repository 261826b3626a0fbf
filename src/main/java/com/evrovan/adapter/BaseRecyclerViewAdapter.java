/*
 * RecyclerView adapter base that owns a list of K and reports its size as the item count. The add
 * and remove methods change mDataList only and do not notify the RecyclerView, so callers must
 * call a notify method afterwards; clear is the only one that notifies by itself. It also holds
 * state for subclasses: a position, an item height, an edit flag and an ItemClickListener.
 */
package com.evrovan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.ImageLoader2;
import com.lormetec.apt.service.imageloader.IImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Function : 可以保存数据列表的一个adapter
 */
public abstract class BaseRecyclerViewAdapter<K> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "BaseRecyclerViewAdapter";

    /**
     * Only stored and returned through setPosition and getPosition here.
     */
    protected int mPosition = 0;

    protected int mItemHeight = 0;

    /**
     * 该adapter是否处于编辑状态
     */
    protected boolean isEdit;

    /**
     * 外部监听item被点中的事件
     */
    protected ItemClickListener mOnComplexItemClickListener;

    /**
     * Activity的上下文
     */
    protected Context mContext;

    /**
     * 列表
     */
    protected List<K> mDataList;

    public BaseRecyclerViewAdapter(Context context) {
        mContext = context;
        mDataList = new ArrayList<>();
    }

    public IImageLoader getImageLoader() {
        return ImageLoader2.getInstance();
    }

    /**
     * 是否存在数据
     *
     * @param k
     */
    public boolean containObject(K k) {
        return mDataList.contains(k);
    }

    /**
     * 添加单个数据
     *
     * @param object
     */
    public void addObject(K object) {
        // Null items and items already present by equals are skipped, so this path never adds a
        // duplicate.
        if (object != null && !mDataList.contains(object)) {
            mDataList.add(object);
        }
    }

    /**
     * 添加数据列表
     *
     * @param list
     */
    public boolean appendList(List<K> list) {
        boolean result = false;
        // The list is accepted if at least one of its elements is missing, and then all of it is
        // appended. Example: data [a,b] with list [b,c] gives [a,b,b,c] and returns true; list [a]
        // is rejected and returns false.
        if (list != null && !mDataList.containsAll(list) && list.size() > 0) {
            mDataList.addAll(list);
            result = true;
        }
        return result;
    }

    /**
     * Same acceptance rule as appendList, but the list is prepended in its own order: [a,b] with
     * [c,d] gives [c,d,a,b].
     */
    public boolean insertListAtFirst(List<K> list) {
        boolean result = false;
        if (list != null && !mDataList.containsAll(list) && list.size() > 0) {
            mDataList.addAll(0, list);
            result = true;
        }
        return result;
    }

    /**
     * 按位置移除数据
     *
     * @param position
     */
    public void removeAtPosition(int position) {
        // Out-of-range positions are ignored instead of throwing.
        if (mDataList != null && position >= 0 && position < mDataList.size()) {
            mDataList.remove(position);
        }
    }

    /**
     * 按位置移除数据，删除从startPosition开始的getCount个数据
     * @param startPosition
     */
    public void removeRange(int startPosition, int getCount) {
        // Walks from the start, skipping indices below startPosition, then removes up to getCount
        // elements and stops early at the end of the list. Example: [a,b,c,d,e] with
        // removeRange(1,2) gives [a,d,e]; removeRange(3,10) removes only d and e; a getCount of 0
        // or less removes nothing.
        if (mDataList != null && startPosition >= 0 && startPosition < mDataList.size()) {
            Iterator<K> each = mDataList.iterator();
            int index = 0;
            int newCount = 0;
            while (each.hasNext() && newCount < getCount) {
                each.next();
                if (index >= startPosition) {
                    each.remove();
                    newCount++;
                }
                index++;
            }
        }
    }

    /**
     * 获取数据列表
     *
     * @return
     */
    public List<K> getDataList() {
        // Returns the live list, not a copy; edits made through it also skip notification.
        return mDataList;
    }

    /**
     * 清除所有的数据
     */
    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    /**
     * 是否有记录
     *
     * @return
     */
    public boolean hasRecord() {
        return mDataList != null && mDataList.size() > 0;
    }

    public K getItemPosition(int position) {
        // Stays null for positions outside the list instead of throwing.
        K object = null;
        if (position >= 0 && position < mDataList.size()) {
            object = mDataList.get(position);
        }
        return object;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setItemHeight(int itemHeight) {
        mItemHeight = itemHeight;
    }

    public int getItemHeight() {
        return mItemHeight;
    }

    /**
     * Hooks with an explicit position, empty here; ListAdapter forwards them to its BaseViewHolder
     * instances.
     */
    public void onViewDetachedFromWindowHF(RecyclerView.ViewHolder holder, int position) {

    }

    public void onViewAttachedFromWindowHF(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * 设置多个条目的点击事件监听类ItemClickListener的实例
     *
     * @param mOnItemClickListener
     */
    public void setOnComplexItemClickListener(ItemClickListener mOnItemClickListener) {
        this.mOnComplexItemClickListener = mOnItemClickListener;
    }

    /**
     * 获取多个条目的点击事件监听类ItemClickListener的实例
     */
    public ItemClickListener getOnComplexItemClickListener() {
        return mOnComplexItemClickListener;
    }

    public Context getContext() {
        return mContext;
    }


    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }
}
