/*
 * Contract each list screen implements to map data items to view types and build the holder for a
 * type. ListAdapter calls getType for each position and passes the result to createViewHolder.
 * TYPE_EMPTY is the fallback type for positions outside the data and is served by EmptyViewHolder.
 */
package com.evrovan.adapter;

import android.view.ViewGroup;

import com.evrovan.R;

/**
 * 描述:用来处理列表中类型的&holder创建(单个)
 */
public abstract class AdapterTypeFactory {
    /**
     * 空布局的Item
     */
    public static final int TYPE_EMPTY = R.layout.tgl_layout_empty_item;

    /**
     * 创建ViewHolder
     */

    public abstract BaseViewHolder<?> createViewHolder(ListAdapter adapter, int type, ViewGroup parent);

    /**
     * 解析根据数据获取type
     */

    public abstract <T> int getType(T bean, int position);

    /**
     * item为空
     */
    public static class EmptyViewHolder extends BaseViewHolder<Object> {
        public EmptyViewHolder(ListAdapter adapter, ViewGroup viewTemplate, int type) {
            super(adapter, viewTemplate, type);
            // Zero height makes the empty item take no space. ListAdapter.onCreateViewHolder sets
            // layout params on the group before the factory runs, so getLayoutParams is not null
            // on that path.
            viewTemplate.getLayoutParams().height = 0;
        }

        /**
         * Overridden so that no layout is inflated for the empty type.
         */
        @Override
        protected void initItemView(ViewGroup viewTemplate, int resId) {
            // do nothing
        }

        @Override
        public void onBindView(Object o, int position) {
            //do nothing
        }
    }


}
